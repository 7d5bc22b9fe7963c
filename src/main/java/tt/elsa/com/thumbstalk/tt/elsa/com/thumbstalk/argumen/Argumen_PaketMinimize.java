/*
 * Sends the IsMinimize flag through a Parcel as one byte, 1 for true and 0 for false.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_PaketMinimize implements Parcelable {
    public boolean IsMinimize;
    public Argumen_PaketMinimize() {
    }

    protected Argumen_PaketMinimize(Parcel in) {
        // Any nonzero byte reads back as true. A default-constructed instance has the flag false
        // until a caller sets it.
        IsMinimize = in.readByte() != 0;
    }

    public static final Creator<Argumen_PaketMinimize> CREATOR = new Creator<Argumen_PaketMinimize>() {
        @Override
        public Argumen_PaketMinimize createFromParcel(Parcel in) {
            return new Argumen_PaketMinimize(in);
        }

        @Override
        public Argumen_PaketMinimize[] newArray(int size) {
            return new Argumen_PaketMinimize[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (IsMinimize ? 1 : 0));
    }
}
