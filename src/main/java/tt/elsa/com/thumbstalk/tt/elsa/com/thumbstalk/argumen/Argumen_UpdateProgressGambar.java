/*
 * Sends a KodeIMG string together with an int Progress as a Parcelable, writing the string before
 * the int. CREATOR.createFromParcel passes the parcel to the protected constructor, which reads
 * the two values in that sequence. newArray only allocates a null-filled array of the requested
 * size.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_UpdateProgressGambar implements Parcelable{
    public String KodeIMG;
    public int Progress;

    public static final Creator<Argumen_UpdateProgressGambar> CREATOR = new Creator<Argumen_UpdateProgressGambar>() {
        @Override
        public Argumen_UpdateProgressGambar createFromParcel(Parcel in) {
            return new Argumen_UpdateProgressGambar(in);
        }

        @Override
        public Argumen_UpdateProgressGambar[] newArray(int size) {
            return new Argumen_UpdateProgressGambar[size];
        }
    };

    public Argumen_UpdateProgressGambar() {
    }

    protected Argumen_UpdateProgressGambar(Parcel in) {
        KodeIMG = in.readString();
        // Progress is restored as whatever int was written; nothing here checks its range.
        Progress = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(KodeIMG);
        parcel.writeInt(Progress);
    }
}
