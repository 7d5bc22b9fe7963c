/*
 * Sends a user ID together with the IsDownload flag through a Parcel, written as a byte followed
 * by a string.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_DownloadTemanByID implements Parcelable {
    public boolean IsDownload;
    public String UserID;
    public Argumen_DownloadTemanByID() {
    }

    protected Argumen_DownloadTemanByID(Parcel in) {
        // The flag is read first because writeToParcel writes it first. Swapping the order in only
        // one method would make the string read start at the flag byte.
        IsDownload = in.readByte() != 0;
        UserID = in.readString();
    }

    public static final Creator<Argumen_DownloadTemanByID> CREATOR = new Creator<Argumen_DownloadTemanByID>() {
        @Override
        public Argumen_DownloadTemanByID createFromParcel(Parcel in) {
            return new Argumen_DownloadTemanByID(in);
        }

        @Override
        public Argumen_DownloadTemanByID[] newArray(int size) {
            return new Argumen_DownloadTemanByID[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (IsDownload ? 1 : 0));
        parcel.writeString(UserID);
    }
}
