package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * One feed row from the route server (MasterFeeds with its poster from MasterPengguna), as a
 * moment. Each field's name is its JSON key.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Kolom_Momen {
    public String KodeFeeds;
    public String UserID;
    public String Email;
    public String Nama;
    public String TipeFeeds;
    public String TextFeeds;
    public String Gambar;
    public String CreateDateText;
    public int JmlLike;
    public int JmlKomen;
}
