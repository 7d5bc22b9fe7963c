/*
 * Bundles a chat-home entry so it can travel through a Parcel. writeToParcel writes nine string
 * fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in
 * that same order. CreateDate, DeliveredTime and ReadTime are left out of the parcel, so they are
 * null on the receiving side unless set again.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Argumen_AddPaketChatHome implements Parcelable {

    public  String UserID;
    public  String Nama;
    public  String KodeChat;
    public  String Pesan;
    public  String SourceID;
    public  String DestinationID;
    public  String Status;
    public  String KodeCompany;
    public  String KodeGrup;
    public  Date CreateDate;
    public  Date DeliveredTime;
    public  Date ReadTime;
    /**
     * Protected, so code outside this package and its subclasses rebuilds instances only through
     * CREATOR. The nine reads mirror writeToParcel one for one.
     */
    protected Argumen_AddPaketChatHome(Parcel in) {
        UserID = in.readString();
        Nama = in.readString();
        KodeChat = in.readString();
        Pesan = in.readString();
        SourceID = in.readString();
        DestinationID = in.readString();
        Status = in.readString();
        KodeCompany = in.readString();
        KodeGrup = in.readString();
    }

    public Argumen_AddPaketChatHome() {

    }

    /**
     * The Android framework looks up this static CREATOR field to rebuild instances. newArray
     * returns an array of the requested size whose slots are all null.
     */
    public static final Creator<Argumen_AddPaketChatHome> CREATOR = new Creator<Argumen_AddPaketChatHome>() {
        @Override
        public Argumen_AddPaketChatHome createFromParcel(Parcel in) {
            return new Argumen_AddPaketChatHome(in);
        }

        @Override
        public Argumen_AddPaketChatHome[] newArray(int size) {
            return new Argumen_AddPaketChatHome[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(UserID);
        parcel.writeString(Nama);
        parcel.writeString(KodeChat);
        parcel.writeString(Pesan);
        parcel.writeString(SourceID);
        parcel.writeString(DestinationID);
        parcel.writeString(Status);
        parcel.writeString(KodeCompany);
        parcel.writeString(KodeGrup);
    }
}
