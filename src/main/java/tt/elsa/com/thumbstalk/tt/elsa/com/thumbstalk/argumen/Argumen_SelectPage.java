/*
 * Carries a menu type string, a page number and a status flag through a Parcel, in the order
 * string, int, byte.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_SelectPage implements Parcelable {
    public String StrTipeMenu;
    public int Page;
    public boolean Status;
    public Argumen_SelectPage() {
    }

    /**
     * The reads mirror writeToParcel exactly: the string first, then the int Page, then Status as
     * a byte where nonzero means true. When never set, Page defaults to 0 and Status to false.
     */
    protected Argumen_SelectPage(Parcel in) {
        StrTipeMenu = in.readString();
        Page = in.readInt();
        Status = in.readByte() != 0;
    }

    public static final Creator<Argumen_SelectPage> CREATOR = new Creator<Argumen_SelectPage>() {
        @Override
        public Argumen_SelectPage createFromParcel(Parcel in) {
            return new Argumen_SelectPage(in);
        }

        @Override
        public Argumen_SelectPage[] newArray(int size) {
            return new Argumen_SelectPage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(StrTipeMenu);
        parcel.writeInt(Page);
        parcel.writeByte((byte) (Status ? 1 : 0));
    }
}
