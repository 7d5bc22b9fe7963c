/*
 * Collects an owner ID, a group name and a description into a Parcelable, writing and reading the
 * three strings in that same order.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_InsertNewGrup implements Parcelable {
    public String OwnerID;
    public String NamaGrup;
    public String Deskripsi;
    public Argumen_InsertNewGrup() {
    }

    /**
     * The three reads must match writeToParcel's order, owner first. Swapping any two in one place
     * only would silently put the name into the description or the owner field, with no error
     * raised.
     */
    protected Argumen_InsertNewGrup(Parcel in) {
        OwnerID = in.readString();
        NamaGrup = in.readString();
        Deskripsi = in.readString();
    }

    public static final Creator<Argumen_InsertNewGrup> CREATOR = new Creator<Argumen_InsertNewGrup>() {
        @Override
        public Argumen_InsertNewGrup createFromParcel(Parcel in) {
            return new Argumen_InsertNewGrup(in);
        }

        @Override
        public Argumen_InsertNewGrup[] newArray(int size) {
            return new Argumen_InsertNewGrup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(OwnerID);
        parcel.writeString(NamaGrup);
        parcel.writeString(Deskripsi);
    }
}
