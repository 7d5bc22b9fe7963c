/*
 * Holds an account record: its code and name, the company code it belongs to, an owner id, a
 * picture and a customer-service count, each returned unchanged by its getter.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model;

public class Model_Public_Account {
    public String KodeAccount;
    public String NamaAccount;
    public String KodeCompany;
    public String OwnerID;
    public String Foto;
    public int JumlahCustService;

    public String getKodeAccount() {
        return KodeAccount;
    }

    public String getNamaAccount() {
        return NamaAccount;
    }

    public String getKodeCompany() {
        return KodeCompany;
    }

    public String getOwnerID() {
        return OwnerID;
    }

    public String getFoto() {
        return Foto;
    }

    public int getJumlahCustService() {
        return JumlahCustService;
    }
}
