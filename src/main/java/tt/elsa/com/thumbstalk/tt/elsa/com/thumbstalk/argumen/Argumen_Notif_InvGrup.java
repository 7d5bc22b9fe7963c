/*
 * Wraps a single group code in a Parcelable so it can be handed between components.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_Notif_InvGrup implements Parcelable{
    public String KodeGrup;
    public Argumen_Notif_InvGrup() {
    }

    protected Argumen_Notif_InvGrup(Parcel in) {
        // The parcel holds only this one string, so this read consumes all of it. A null KodeGrup
        // stays null on the receiving side.
        KodeGrup = in.readString();
    }

    public static final Creator<Argumen_Notif_InvGrup> CREATOR = new Creator<Argumen_Notif_InvGrup>() {
        @Override
        public Argumen_Notif_InvGrup createFromParcel(Parcel in) {
            return new Argumen_Notif_InvGrup(in);
        }

        @Override
        public Argumen_Notif_InvGrup[] newArray(int size) {
            return new Argumen_Notif_InvGrup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Anything added later must be written after or before this string in the same position
        // the constructor reads it.
        parcel.writeString(KodeGrup);
    }
}
