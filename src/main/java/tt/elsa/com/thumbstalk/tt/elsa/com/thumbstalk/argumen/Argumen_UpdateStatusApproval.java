/*
 * Bundles four strings (Status, KodeApproval, ApprovedBy and Nama) into one Parcelable.
 * writeToParcel writes them in that fixed order, and the Parcel constructor reads them back in the
 * same order. Any new field therefore has to be added at the same position on both sides.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_UpdateStatusApproval implements Parcelable {
    public String Status;
    public String KodeApproval;
    public String ApprovedBy;
    public String Nama;

    public Argumen_UpdateStatusApproval() {

    }

    /**
     * Because all four fields are strings, a mismatched order would not throw an error. The values
     * would simply land in the wrong fields.
     */
    protected Argumen_UpdateStatusApproval(Parcel in) {
        Status          = in.readString();
        KodeApproval    = in.readString();
        ApprovedBy      = in.readString();
        Nama            = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Status);
        dest.writeString(KodeApproval);
        dest.writeString(ApprovedBy);
        dest.writeString(Nama);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Argumen_UpdateStatusApproval> CREATOR = new Creator<Argumen_UpdateStatusApproval>() {
        @Override
        public Argumen_UpdateStatusApproval createFromParcel(Parcel in) { return new Argumen_UpdateStatusApproval(in); }

        @Override
        public Argumen_UpdateStatusApproval[] newArray(int size) {
            return new Argumen_UpdateStatusApproval[size];
        }
    };
}
