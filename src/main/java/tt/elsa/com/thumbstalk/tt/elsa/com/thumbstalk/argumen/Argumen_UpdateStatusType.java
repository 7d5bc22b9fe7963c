/*
 * Holds a single Enable flag in a Parcelable, stored in the parcel as one byte: 1 for true and 0
 * for false.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_UpdateStatusType implements Parcelable {
    public boolean Enable;

    public static final Creator<Argumen_UpdateStatusType> CREATOR = new Creator<Argumen_UpdateStatusType>() {
        @Override
        public Argumen_UpdateStatusType createFromParcel(Parcel in) {
            return new Argumen_UpdateStatusType(in);
        }

        @Override
        public Argumen_UpdateStatusType[] newArray(int size) {
            return new Argumen_UpdateStatusType[size];
        }
    };

    public Argumen_UpdateStatusType() {
    }

    protected Argumen_UpdateStatusType(Parcel in) {
        // Any non-zero byte reads as true, so a written 1 restores true and a written 0 restores
        // false.
        Enable = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (Enable ? 1 : 0));
    }
}
