/*
 * Reports an image download result, made of an image code and a finished flag, flattened to a
 * Parcel as a string and then a single byte.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_DownloadIMGFinished implements Parcelable {
    public boolean IsFinish;
    public String KodeIMG;
    public Argumen_DownloadIMGFinished() {
    }

    protected Argumen_DownloadIMGFinished(Parcel in) {
        KodeIMG = in.readString();
        // The boolean travels as one byte: writeToParcel stores 1 for true and 0 for false, and
        // here any nonzero byte reads back as true.
        IsFinish = in.readByte() != 0;
    }

    public static final Creator<Argumen_DownloadIMGFinished> CREATOR = new Creator<Argumen_DownloadIMGFinished>() {
        @Override
        public Argumen_DownloadIMGFinished createFromParcel(Parcel in) {
            return new Argumen_DownloadIMGFinished(in);
        }

        @Override
        public Argumen_DownloadIMGFinished[] newArray(int size) {
            return new Argumen_DownloadIMGFinished[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(KodeIMG);
        parcel.writeByte((byte) (IsFinish ? 1 : 0));
    }
}
