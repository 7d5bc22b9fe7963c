/*
 * Tracks an image for upload: its name, path, a status flag that starts false, and an image code
 * that defaults to empty.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model;

public class Model_Gambar_Upload {
    public String KodeIMG = "";
    public String Nama;
    public String Path;
    public boolean StatusUpload;

    public String getNama() {
        return Nama;
    }

    public String getPath() {
        return Path;
    }

    public boolean getStatusUpload() {
        return StatusUpload;
    }

    public String getKodeIMG() {
        return KodeIMG;
    }
}
