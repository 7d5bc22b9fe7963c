/*
 * Carries the IsLanjut flag through a Parcel as one byte, 1 for true and 0 for false.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_LanjutLogin implements Parcelable {
    public boolean IsLanjut;
    public Argumen_LanjutLogin() {
    }

    protected Argumen_LanjutLogin(Parcel in) {
        // Any nonzero byte reads back as true, so only a 0 byte gives false. The no-argument
        // constructor leaves the flag false.
        IsLanjut = in.readByte() != 0;
    }

    public static final Creator<Argumen_LanjutLogin> CREATOR = new Creator<Argumen_LanjutLogin>() {
        @Override
        public Argumen_LanjutLogin createFromParcel(Parcel in) {
            return new Argumen_LanjutLogin(in);
        }

        @Override
        public Argumen_LanjutLogin[] newArray(int size) {
            return new Argumen_LanjutLogin[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (IsLanjut ? 1 : 0));
    }
}
