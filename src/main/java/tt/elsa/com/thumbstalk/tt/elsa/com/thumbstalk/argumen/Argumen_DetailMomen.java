/*
 * Packs a feed item's fields into a Parcel and back: seven strings followed by the like and
 * comment counts as ints, read in the same order by the Parcel constructor. CreateDate is not
 * carried, so a rebuilt instance has it null.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Argumen_DetailMomen implements Parcelable {
    public  String KodeFeeds;
    public  String UserID;
    public  String Email;
    public  String Nama;
    public  String TipeFeeds;
    public  String TextFeeds;
    public  String Gambar;
    public  Date CreateDate;
    public  int JmlLike;
    public  int JmlKomen;

    public Argumen_DetailMomen() {

    }

    protected Argumen_DetailMomen(Parcel in) {
        KodeFeeds = in.readString();
        UserID = in.readString();
        Email = in.readString();
        Nama = in.readString();
        TipeFeeds = in.readString();
        TextFeeds = in.readString();
        Gambar = in.readString();
        // The two counts are read as ints only after all seven strings, matching writeToParcel.
        // Any new field must be inserted at the same position in both methods.
        JmlLike = in.readInt();
        JmlKomen = in.readInt();
    }

    public static final Creator<Argumen_DetailMomen> CREATOR = new Creator<Argumen_DetailMomen>() {
        @Override
        public Argumen_DetailMomen createFromParcel(Parcel in) {
            return new Argumen_DetailMomen(in);
        }

        @Override
        public Argumen_DetailMomen[] newArray(int size) {
            return new Argumen_DetailMomen[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(KodeFeeds);
        parcel.writeString(UserID);
        parcel.writeString(Email);
        parcel.writeString(Nama);
        parcel.writeString(TipeFeeds);
        parcel.writeString(TextFeeds);
        parcel.writeString(Gambar);
        // JmlLike and JmlKomen keep the int default of 0 when never set, and are then written as
        // 0.
        parcel.writeInt(JmlLike);
        parcel.writeInt(JmlKomen);
    }
}
