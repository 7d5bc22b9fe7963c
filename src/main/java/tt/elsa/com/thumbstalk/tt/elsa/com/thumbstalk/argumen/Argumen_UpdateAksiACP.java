/*
 * Packs a KodeACP string and an int Aksi into a Parcelable. writeToParcel writes the string first
 * and the int second. The Parcel constructor, which the CREATOR calls to rebuild an instance, must
 * read them in that same order.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_UpdateAksiACP implements Parcelable {
    public String KodeACP;
    public int Aksi;

    public static final Creator<Argumen_UpdateAksiACP> CREATOR = new Creator<Argumen_UpdateAksiACP>() {
        @Override
        public Argumen_UpdateAksiACP createFromParcel(Parcel in) {
            return new Argumen_UpdateAksiACP(in);
        }

        @Override
        public Argumen_UpdateAksiACP[] newArray(int size) {
            return new Argumen_UpdateAksiACP[size];
        }
    };

    /**
     * The empty constructor lets a sender fill the public fields directly before the object is
     * parceled.
     */
    public Argumen_UpdateAksiACP() {
    }

    protected Argumen_UpdateAksiACP(Parcel in) {
        KodeACP = in.readString();
        Aksi = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(KodeACP);
        parcel.writeInt(Aksi);
    }
}
