/*
 * Sends the IsSignout flag through a Parcel as one byte, 1 for true and 0 for false.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_PaketSignOut implements Parcelable {
    public boolean IsSignout;
    public Argumen_PaketSignOut() {
    }

    protected Argumen_PaketSignOut(Parcel in) {
        // Any nonzero byte reads back as true. The no-argument constructor leaves IsSignout false
        // until a caller sets it.
        IsSignout = in.readByte() != 0;
    }

    public static final Creator<Argumen_PaketSignOut> CREATOR = new Creator<Argumen_PaketSignOut>() {
        @Override
        public Argumen_PaketSignOut createFromParcel(Parcel in) {
            return new Argumen_PaketSignOut(in);
        }

        @Override
        public Argumen_PaketSignOut[] newArray(int size) {
            return new Argumen_PaketSignOut[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (IsSignout ? 1 : 0));
    }
}
