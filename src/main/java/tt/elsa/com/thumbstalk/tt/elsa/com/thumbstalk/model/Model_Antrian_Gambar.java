/*
 * Holds one queued image and turns its full payload string into tagged packets. getPaketBuffer
 * cuts BufferAsli with Setting_variabel.splitStringkeArray, passing 10000. It then wraps each
 * piece in an IMG envelope that carries the last index, the piece index, the source and target
 * ids, the image code, the group and the company.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model;

import tt.elsa.com.thumbstalk.Setting_variabel;

public class Model_Antrian_Gambar {
    public String BufferAsli;
    public String KodeIMG;
    public String SourceID;
    public String TujuanID;
    public String KodeGrup;
    public String KodeCompany;

    /**
     * Returns the whole payload before any splitting.
     */
    public String getBufferTotal() {
        return BufferAsli;
    }

    public String getKodeIMG() {
        return KodeIMG;
    }

    public String getSourceID() {
        return SourceID;
    }

    public String getTujuanID() {
        return TujuanID;
    }

    public String getKodeGrup() {
        return KodeGrup;
    }

    public String getKodeCompany() {
        return KodeCompany;
    }

    public String[] getPaketBuffer() {
        String[] paket = Setting_variabel.splitStringkeArray(BufferAsli, 10000);

        for (int i = 0; i < paket.length; i++) {
            // The number right after the IMG tag is the last index, not the count. For example,
            // three pieces each carry 2 there, with in values 0, 1 and 2.
            paket[i] = "<STARTIMG><IMG>"+ (paket.length-1) +"<in>"+ i +"</in><id_asal>"+ SourceID +"</id_asal><id_tujuan>"+ TujuanID +"</id_tujuan><kode_img>"+ KodeIMG +"</kode_img><grup>"+ KodeGrup +"</grup><com>"+ KodeCompany +"</com><data>"+ paket[i] +"</data></IMG>";
        }
        return paket;
    }
}
