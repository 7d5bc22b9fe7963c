/*
 * Shows the friend's name from the starting intent at once and loads the photo through Picasso
 * from an address built from the user ID. It then fetches status, place, education and work in one
 * background query, and fills the four text views when that query returns. If the query fails or
 * finds no row, those views keep the text they have in the layout.
 */
package tt.elsa.com.thumbstalk;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom.Kolom_InfoProfil;

/**
 * A friend's profile: extras "UserID" and "NamaTeman"; status, place, education and work come from
 * the route server.
 */
public class FriendProfileActivity extends AppCompatActivity {

    private String UserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_profile);
        // UserID must be present, because the photo address is built from it and the query calls
        // replace on it.
        UserID = getIntent().getStringExtra("UserID");
        ((TextView) findViewById(R.id.textView_nama)).setText(getIntent().getStringExtra("NamaTeman"));
        // The default user picture is shown while the photo loads and stays if the download fails.
        Picasso.with(this)
                .load(Setting_variabel.getFotobyID(UserID))
                .error(R.drawable.user)
                .placeholder(R.drawable.user)
                .into((CircularImageView) findViewById(R.id.view_foto));
        // Runs on the shared pool from Setting_variabel instead of AsyncTask's default serial
        // executor, so it does not wait behind other tasks.
        new Async_Ambil_Profil().executeOnExecutor(Setting_variabel.threadPoolExecutor);
    }

    class Async_Ambil_Profil extends AsyncTask<String, String, String> {
        private Kolom_InfoProfil profil;

        @Override
        protected String doInBackground(String... message) {
            // Single quotes are doubled so the ID stays inside the SQL string literal; for example
            // ab'c becomes ab''c. StatusProfil is renamed Status to match the field read in
            // onPostExecute.
            String query = "declare @userid as varchar(MAX) set @userid='" + UserID.replace("'", "''") + "' "
                    + "select StatusProfil as Status,Place,Education,Work from MasterPengguna where UserID=@userid";
            try {
                List<Kolom_InfoProfil> daftar = LoganSquare.parseList(Setting_variabel.KirimRoute(Setting_variabel.getFormatSELECTPOST(query)), Kolom_InfoProfil.class);
                // Only the first row is used. An empty list leaves profil null, and so does an
                // exception, because profil is assigned only after parsing succeeds.
                profil = daftar.isEmpty() ? null : daftar.get(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            // profil is written in doInBackground and read here; AsyncTask runs onPostExecute
            // afterwards on the UI thread.
            if (profil != null) {
                ((TextView) findViewById(R.id.textView_status)).setText(profil.Status);
                ((TextView) findViewById(R.id.textView_place)).setText(profil.Place);
                ((TextView) findViewById(R.id.textView_education)).setText(profil.Education);
                ((TextView) findViewById(R.id.textView_work)).setText(profil.Work);
            }
        }
    }
}
