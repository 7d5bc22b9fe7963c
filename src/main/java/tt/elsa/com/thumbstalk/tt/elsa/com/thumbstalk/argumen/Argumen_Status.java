/*
 * Carries two boolean flags between Android components as a Parcelable. Each flag is flattened to
 * one byte, so the pair travels as two bytes that are read back in the same order they were
 * written.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_Status implements Parcelable {
    public boolean IsStart;
    public boolean Status;

    public static final Creator<Argumen_Status> CREATOR = new Creator<Argumen_Status>() {
        @Override
        public Argumen_Status createFromParcel(Parcel in) {
            return new Argumen_Status(in);
        }

        @Override
        public Argumen_Status[] newArray(int size) {
            return new Argumen_Status[size];
        }
    };

    public Argumen_Status() {

    }

    /**
     * Reads the bytes in the order writeToParcel wrote them, IsStart first, and treats any
     * non-zero byte as true. Swapping the read order would silently swap the two flags.
     */
    protected Argumen_Status(Parcel in) {
        IsStart = in.readByte() != 0;
        Status = in.readByte() !=0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (IsStart ? 1 : 0));
        parcel.writeByte((byte) (Status ? 1 : 0));
    }
}
