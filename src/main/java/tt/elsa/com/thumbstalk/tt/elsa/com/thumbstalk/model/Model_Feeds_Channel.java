/*
 * Holds a feed channel's name, picture and URL, all set by the constructor; the fields are public
 * and can still be reassigned later.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model;

public class Model_Feeds_Channel {
    public String Nama;
    public String Foto;
    public String URL;

    public Model_Feeds_Channel(String Nama, String Foto, String URL) {
        this.Nama = Nama;
        this.Foto = Foto;
        this.URL = URL;
    }

    public String getNama() {
        return Nama;
    }

    public String getFoto() {
        return Foto;
    }

    public String getURL() {
        return URL;
    }
}
