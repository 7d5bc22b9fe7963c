/*
 * Queue entry that pairs a topic with a packet string, plus a file code that defaults to empty and
 * a cancel flag that starts false.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model;

public class Model_Antrian_Paket {
    public String Topik;
    public String Paket;
    public String KodeFILE = "";
    public boolean IsCancel = false;

    public String getTopik() {
        return Topik;
    }

    public String getPaket() {
        return Paket;
    }

    public String getKodeFILE() {
        return KodeFILE;
    }

    public boolean getIsCancel() {
        return IsCancel;
    }
}
