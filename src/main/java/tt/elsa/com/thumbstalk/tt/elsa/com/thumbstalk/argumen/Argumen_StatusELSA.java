/*
 * Wraps a single Status string in a Parcelable so it can pass between Android components. The
 * CREATOR rebuilds an instance from a parcel by reading back that one string.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_StatusELSA implements Parcelable {
    public String Status;

    public static final Creator<Argumen_StatusELSA> CREATOR = new Creator<Argumen_StatusELSA>() {
        @Override
        public Argumen_StatusELSA createFromParcel(Parcel in) {
            return new Argumen_StatusELSA(in);
        }

        @Override
        public Argumen_StatusELSA[] newArray(int size) {
            return new Argumen_StatusELSA[size];
        }
    };

    protected Argumen_StatusELSA(Parcel in) {
        // A null Status written with writeString comes back here as null.
        Status = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Status);
    }
}
