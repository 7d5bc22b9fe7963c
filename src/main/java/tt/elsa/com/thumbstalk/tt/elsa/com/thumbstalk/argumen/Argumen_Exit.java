/*
 * Carries one exit flag through a Parcel as a single byte, 1 for true and 0 for false.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_Exit implements Parcelable {
    public boolean IsExit;
    public Argumen_Exit() {
    }

    protected Argumen_Exit(Parcel in) {
        // Any nonzero byte becomes true. An instance from the no-argument constructor has IsExit
        // false until it is set.
        IsExit = in.readByte() != 0;
    }

    public static final Creator<Argumen_Exit> CREATOR = new Creator<Argumen_Exit>() {
        @Override
        public Argumen_Exit createFromParcel(Parcel in) {
            return new Argumen_Exit(in);
        }

        @Override
        public Argumen_Exit[] newArray(int size) {
            return new Argumen_Exit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (IsExit ? 1 : 0));
    }
}
