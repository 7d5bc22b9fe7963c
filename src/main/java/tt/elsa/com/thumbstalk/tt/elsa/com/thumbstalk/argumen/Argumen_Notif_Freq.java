/*
 * Moves Nama, UserID and StatusFreq through a Parcel as three strings. writeToParcel writes them
 * and the Parcel constructor reads them back in the same order.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_Notif_Freq implements Parcelable{
    public String Nama;
    public String UserID;
    public String StatusFreq;
    public Argumen_Notif_Freq() {
    }

    /**
     * The order Nama, UserID, StatusFreq must stay identical to writeToParcel. A field added to
     * only one of the two methods shifts every later read.
     */
    protected Argumen_Notif_Freq(Parcel in) {
        Nama = in.readString();
        UserID = in.readString();
        StatusFreq = in.readString();
    }

    public static final Creator<Argumen_Notif_Freq> CREATOR = new Creator<Argumen_Notif_Freq>() {
        @Override
        public Argumen_Notif_Freq createFromParcel(Parcel in) {
            return new Argumen_Notif_Freq(in);
        }

        @Override
        public Argumen_Notif_Freq[] newArray(int size) {
            return new Argumen_Notif_Freq[size];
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
        parcel.writeString(StatusFreq);
    }
}
