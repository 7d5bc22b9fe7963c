/*
 * Carries a KodePesan string and a Status string between components as a Parcelable. KodePesan is
 * written first and read first. The CREATOR rebuilds instances through the protected Parcel
 * constructor.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_UpdateStatusChat implements Parcelable {
    public String KodePesan;
    public String Status;

    protected Argumen_UpdateStatusChat(Parcel in) {
        KodePesan = in.readString();
        Status = in.readString();
    }

    /**
     * This no-argument constructor leaves both fields null until the sender assigns them. Null
     * strings are written and read back as null.
     */
    public Argumen_UpdateStatusChat() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(KodePesan);
        parcel.writeString(Status);
    }

    public static final Creator<Argumen_UpdateStatusChat> CREATOR = new Creator<Argumen_UpdateStatusChat>() {
        @Override
        public Argumen_UpdateStatusChat createFromParcel(Parcel in) {
            return new Argumen_UpdateStatusChat(in);
        }

        @Override
        public Argumen_UpdateStatusChat[] newArray(int size) {
            return new Argumen_UpdateStatusChat[size];
        }
    };
}
