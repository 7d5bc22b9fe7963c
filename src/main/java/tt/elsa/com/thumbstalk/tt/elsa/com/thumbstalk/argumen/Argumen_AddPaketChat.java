/*
 * Carries one chat message's data between Android components as a Parcelable. Callers fill the
 * public fields after using the no-argument constructor. writeToParcel flattens ten string fields,
 * and CREATOR rebuilds an instance through the Parcel constructor. SentTime, DeliveredTime and
 * CreateDate are never written, so a copy rebuilt from a parcel has them null.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Argumen_AddPaketChat implements Parcelable {

    public String KodePesan;
    public String IdUser;
    public String IdTujuan;
    public Date SentTime;
    public Date DeliveredTime;
    public String Pesan;
    public String Tipe;
    public String KodeCompany;
    public Date CreateDate;
    public String Path;
    public String KodeIMG;
    public String KodeGrup;
    public String KodePrivat;
    /**
     * Reads the strings in exactly the order writeToParcel writes them, which differs from the
     * declaration order. Adding or moving a field means changing both methods at the same
     * position; otherwise every later value lands in the wrong field.
     */
    public Argumen_AddPaketChat(Parcel in) {
        KodePesan = in.readString();
        IdUser = in.readString();
        IdTujuan = in.readString();
        Pesan = in.readString();
        KodeIMG = in.readString();
        KodeCompany = in.readString();
        KodeGrup = in.readString();
        Tipe = in.readString();
        KodePrivat = in.readString();
        Path = in.readString();
    }

    public Argumen_AddPaketChat() {

    }

    public static final Creator<Argumen_AddPaketChat> CREATOR = new Creator<Argumen_AddPaketChat>() {
        @Override
        public Argumen_AddPaketChat createFromParcel(Parcel in) {
            return new Argumen_AddPaketChat(in);
        }

        @Override
        public Argumen_AddPaketChat[] newArray(int size) {
            return new Argumen_AddPaketChat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(KodePesan);
        parcel.writeString(IdUser);
        parcel.writeString(IdTujuan);
        parcel.writeString(Pesan);
        parcel.writeString(KodeIMG);
        parcel.writeString(KodeCompany);
        parcel.writeString(KodeGrup);
        parcel.writeString(Tipe);
        parcel.writeString(KodePrivat);
        parcel.writeString(Path);
    }
}
