/*
 * Carries a single image code through a Parcel. writeToParcel writes it, and the Parcel
 * constructor reads it back with null preserved.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_GagalDownloadIMG implements Parcelable {
    public String KodeIMG;
    public Argumen_GagalDownloadIMG() {
    }

    protected Argumen_GagalDownloadIMG(Parcel in) {
        KodeIMG = in.readString();
    }

    /**
     * CREATOR is the static field the Android framework uses to rebuild this type from a Parcel.
     * newArray gives an array of null slots of the requested size.
     */
    public static final Creator<Argumen_GagalDownloadIMG> CREATOR = new Creator<Argumen_GagalDownloadIMG>() {
        @Override
        public Argumen_GagalDownloadIMG createFromParcel(Parcel in) {
            return new Argumen_GagalDownloadIMG(in);
        }

        @Override
        public Argumen_GagalDownloadIMG[] newArray(int size) {
            return new Argumen_GagalDownloadIMG[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(KodeIMG);
    }
}
