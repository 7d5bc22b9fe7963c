/*
 * Collects the downloaded pieces of one image under its code and joins them once the download is
 * marked finished.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model;

public class Model_Buffer_Gambar {
    public String KodeIMG;
    public int MaxIndex;
    public String[] Buffer;
    public boolean IsFinishDownload;
    public boolean IsFinishConvert = false;

    public String getKodeIMG() {
        return KodeIMG;
    }

    public int getMaxIndex() {
        return MaxIndex;
    }

    /**
     * Returns null while IsFinishDownload is false. Once it is true, Buffer must be non-null, and
     * its slots are concatenated in index order.
     */
    public String getBuffer() {
        String data = "";
        if (IsFinishDownload) {
            for (int i = 0; i < Buffer.length; i++) {
                data += Buffer[i];
            }
        } else {
            data = null;
        }
        return data;
    }

    public boolean getIsFinish() {
        return IsFinishDownload;
    }
}
