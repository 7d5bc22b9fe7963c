/*
 * Carries a KodeApproval string and an int Aksi through a Parcel, string first and int second. The
 * CREATOR calls the Parcel constructor, which must read in exactly that order or the bytes would
 * be misread.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_UpdateAksiApproval implements Parcelable {
    public String KodeApproval;
    public int Aksi;

    public static final Creator<Argumen_UpdateAksiApproval> CREATOR = new Creator<Argumen_UpdateAksiApproval>() {
        @Override
        public Argumen_UpdateAksiApproval createFromParcel(Parcel in) {
            return new Argumen_UpdateAksiApproval(in);
        }

        @Override
        public Argumen_UpdateAksiApproval[] newArray(int size) {
            return new Argumen_UpdateAksiApproval[size];
        }
    };

    public Argumen_UpdateAksiApproval() {
    }

    /**
     * If an instance is built with the empty constructor and Aksi is never set, Aksi stays 0, and
     * that 0 is what gets parceled and read back here.
     */
    protected Argumen_UpdateAksiApproval(Parcel in) {
        KodeApproval = in.readString();
        Aksi = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(KodeApproval);
        parcel.writeInt(Aksi);
    }
}
