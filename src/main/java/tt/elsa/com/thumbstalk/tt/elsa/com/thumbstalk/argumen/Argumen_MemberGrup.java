/*
 * Passes a list of member strings through a Parcel using Parcel's string-list helpers.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Argumen_MemberGrup implements Parcelable {
    public List<String> ListMember;
    public Argumen_MemberGrup() {
    }

    protected Argumen_MemberGrup(Parcel in) {
        // createStringArrayList builds a new ArrayList from the written entries, so the receiver
        // does not share the sender's list object. A null list written by writeStringList comes
        // back as null.
        ListMember = in.createStringArrayList();
    }

    public static final Creator<Argumen_MemberGrup> CREATOR = new Creator<Argumen_MemberGrup>() {
        @Override
        public Argumen_MemberGrup createFromParcel(Parcel in) {
            return new Argumen_MemberGrup(in);
        }

        @Override
        public Argumen_MemberGrup[] newArray(int size) {
            return new Argumen_MemberGrup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringList(ListMember);
    }
}
