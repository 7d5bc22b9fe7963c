/*
 * Wraps a single query string in a Parcelable so it can be passed between components.
 * writeToParcel and the Parcel constructor each handle just that one string.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen;

import android.os.Parcel;
import android.os.Parcelable;

public class Argumen_EksekusiQuery implements Parcelable {
    public String query;
    protected Argumen_EksekusiQuery(Parcel in) {
        // A null query written by writeToParcel comes back as null here, so receivers must allow
        // for it.
        query = in.readString();
    }

    public Argumen_EksekusiQuery() {
    }

    public static final Creator<Argumen_EksekusiQuery> CREATOR = new Creator<Argumen_EksekusiQuery>() {
        @Override
        public Argumen_EksekusiQuery createFromParcel(Parcel in) {
            return new Argumen_EksekusiQuery(in);
        }

        @Override
        public Argumen_EksekusiQuery[] newArray(int size) {
            return new Argumen_EksekusiQuery[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(query);
    }
}
