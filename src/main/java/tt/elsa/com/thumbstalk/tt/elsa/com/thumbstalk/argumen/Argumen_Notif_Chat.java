/*
 * Carries Nama, UserID, KodeCompany and KodeGrup through a Parcel as four strings, written and
 * read in that order.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_Notif_Chat implements Parcelable{

    public String Nama;
    public String UserID;
    public String KodeCompany;
    public String KodeGrup;
    public Argumen_Notif_Chat() {
    }

    /**
     * Reads the four strings in writeToParcel's order. Fields left unset were written as null and
     * read back as null, so receivers should expect any of them to be missing.
     */
    protected Argumen_Notif_Chat(Parcel in) {
        Nama = in.readString();
        UserID = in.readString();
        KodeCompany = in.readString();
        KodeGrup = in.readString();
    }

    /**
     * CREATOR is how the framework rebuilds instances; it only delegates to the Parcel
     * constructor.
     */
    public static final Creator<Argumen_Notif_Chat> CREATOR = new Creator<Argumen_Notif_Chat>() {
        @Override
        public Argumen_Notif_Chat createFromParcel(Parcel in) {
            return new Argumen_Notif_Chat(in);
        }

        @Override
        public Argumen_Notif_Chat[] newArray(int size) {
            return new Argumen_Notif_Chat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Nama);
        parcel.writeString(UserID);
        parcel.writeString(KodeCompany);
        parcel.writeString(KodeGrup);
    }
}
