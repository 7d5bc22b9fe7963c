/*
 * Holds the parameters of an image download so they can be sent through a Parcel, as four strings
 * written and read in the same order. TargetSimpan is a File and is not parceled, so a receiver
 * gets it as null and has to set it itself.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class Argumen_DownloadIMG implements Parcelable {
    public String KodeIMG, UserIDTujuan, KodeGrup, KodeCompany;
    public File TargetSimpan;
    public Argumen_DownloadIMG() {
    }

    /**
     * The read order must stay aligned with writeToParcel. Any of the four strings comes back null
     * if it was null when written.
     */
    protected Argumen_DownloadIMG(Parcel in) {
        KodeIMG = in.readString();
        UserIDTujuan = in.readString();
        KodeGrup = in.readString();
        KodeCompany = in.readString();
    }

    public static final Creator<Argumen_DownloadIMG> CREATOR = new Creator<Argumen_DownloadIMG>() {
        @Override
        public Argumen_DownloadIMG createFromParcel(Parcel in) {
            return new Argumen_DownloadIMG(in);
        }

        @Override
        public Argumen_DownloadIMG[] newArray(int size) {
            return new Argumen_DownloadIMG[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(KodeIMG);
        parcel.writeString(UserIDTujuan);
        parcel.writeString(KodeGrup);
        parcel.writeString(KodeCompany);
    }
}
