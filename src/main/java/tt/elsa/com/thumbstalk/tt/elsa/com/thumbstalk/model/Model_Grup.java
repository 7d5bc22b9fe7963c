/*
 * Plain holder for a group's code, name, description, picture and owner id, with one getter per
 * field and no derived values.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model;

public class Model_Grup {
    public String KodeGrup;
    public String NamaGrup;
    public String Deskripsi;
    public String Foto;
    public String OwnerID;

    public String getKodeGrup() {
        return KodeGrup;
    }

    public String getNamaGrup() {
        return NamaGrup;
    }

    public String getDeskripsi() {
        return Deskripsi;
    }

    public String getFoto() {
        return Foto;
    }

    public String getOwnerID() {
        return OwnerID;
    }
}
