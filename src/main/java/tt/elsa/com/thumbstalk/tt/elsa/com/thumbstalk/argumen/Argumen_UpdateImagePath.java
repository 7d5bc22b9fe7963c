/*
 * Moves two strings, KodeIMG and Path, through a Parcel as a Parcelable. writeToParcel writes
 * KodeIMG and then Path, and the protected constructor reads them back in that order.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_UpdateImagePath implements Parcelable {
    public String KodeIMG;
    public String Path;

    public static final Creator<Argumen_UpdateImagePath> CREATOR = new Creator<Argumen_UpdateImagePath>() {
        @Override
        public Argumen_UpdateImagePath createFromParcel(Parcel in) {
            return new Argumen_UpdateImagePath(in);
        }

        @Override
        public Argumen_UpdateImagePath[] newArray(int size) {
            return new Argumen_UpdateImagePath[size];
        }
    };

    public Argumen_UpdateImagePath() {
    }

    /**
     * Both fields are strings, so reordering these reads would not fail. It would instead silently
     * swap KodeIMG and Path.
     */
    protected Argumen_UpdateImagePath(Parcel in) {
        KodeIMG = in.readString();
        Path = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(KodeIMG);
        parcel.writeString(Path);
    }
}
