/*
 * Holds one feed post and derives its display values from TipeFeeds. getGambar, getFoto and
 * getNamaTipeFeeds each treat NEWS separately from user posts. compareTo orders posts by comparing
 * CreateDateText strings in reverse.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model;

import java.util.Date;

public class Model_Momen implements Comparable {
    public String KodeFeeds;
    public String UserID;
    public String Email;
    public String Nama;

    public String TipeFeeds;
    public String TextFeeds;

    public String Gambar;
    public String GambarBlur;

    public Date CreateDate;
    public String CreateDateText;

    public int JmlLike;
    public int JmlKomen;

    public String URLBerita;
    public String FotoBerita;

    public String getKodeFeeds() {
        return KodeFeeds;
    }

    public String getUserID() {
        return UserID;
    }

    public String getEmail() {
        return Email;
    }

    public String getNama() {
        return Nama;
    }

    public String getTipeFeeds() {
        return TipeFeeds;
    }

    public String getTextFeeds() {
        return TextFeeds;
    }

    public String getGambarBlur() {
        return GambarBlur;
    }

    /**
     * Each call rewrites GambarBlur. For NEWS it copies Gambar, and for other types with a
     * non-empty Gambar it becomes the poster's profile URL. getGambarBlur therefore returns
     * whatever the last call set, unless the field was assigned directly. TipeFeeds and Gambar
     * must be non-null.
     */
    public String getGambar() {
        if (TipeFeeds.equals("NEWS"))
            GambarBlur = Gambar;
        else
        {
            if (!Gambar.equals(""))
                GambarBlur = "http://media-host.example/images/profpic/" + UserID + ".jpg";
            else
                Gambar = "";
        }
        return Gambar;
    }

    public Date getCreateDate() {
        return CreateDate;
    }

    public String getCreateDateText() {
        return CreateDateText;
    }

    public int getJmlLike() {
        return JmlLike;
    }

    public int getJmlKomen() {
        return JmlKomen;
    }

    public String getNamaTipeFeeds() {
        // Any unknown type code falls back to Write a moment, the same label as FMOMEN.
        return (TipeFeeds.equals("FMOMEN") ? "Write a moment" : (TipeFeeds.equals("FSTATS") ? "Change a status" : (TipeFeeds.equals("FPROFP") ? "Change a profile picture" : (TipeFeeds.equals("FEDUCA") ? "Change an education" : (TipeFeeds.equals("FPLACE") ? "Change an address" : (TipeFeeds.equals("FCOMPY") ? "Change a company" : (TipeFeeds.equals("NEWS") ? "Post a news" : "Write a moment")))))));
    }

    public String getFoto() {
        // NEWS posts use the article picture, and all other types use a profile URL built from
        // UserID.
        return (TipeFeeds.equals("NEWS")) ? FotoBerita : "http://media-host.example/images/profpic/" + UserID + ".jpg";
    }

    public String getFotoBerita() {
        return FotoBerita;
    }

    public String getURLBerita() {
        return URLBerita;
    }


    @Override
    public int compareTo(Object o) {
        // The negated string compare puts the greater text first. For example, 10:00 sorts before
        // 09:00. The argument must be a Model_Momen, or the cast throws, and a null CreateDateText
        // on either side also throws.
        return -getCreateDateText().compareTo(((Model_Momen) o).getCreateDateText());
    }
}
