/*
 * One background task loads the group's logo, status and member IDs from the route server. On the
 * UI thread it then reads the group's owner from the local MasterGrup table and, only for the
 * owner, lists local friends who are not members yet. Pressing add sends one batch of guarded
 * inserts. On a non-blank reply each chosen friend gets an invitation packet through
 * Setting_variabel.mService, and the group is loaded again, which drops the new members from the
 * list.
 */
package tt.elsa.com.thumbstalk;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bluelinelabs.logansquare.LoganSquare;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter.Adapter_Add_Member_Grup;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom.Kolom_InfoGrup;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom.Kolom_Teman;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Teman;

/**
 * A group's profile: extras "KodeGrup" and "NamaGrup". Its logo and status come from the route
 * server; the owner ticks friends who are not members yet and adds them.
 */
public class ViewGrupProfileActivity extends AppCompatActivity {

    private String KodeGrup;
    private String NamaGrup;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place and then
     * notifyDataSetChanged is called; it is never replaced.
     */
    private final ArrayList<Model_Teman> list_teman = new ArrayList<Model_Teman>();
    private Adapter_Add_Member_Grup adapter_member;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_grup_profile);
        KodeGrup = getIntent().getStringExtra("KodeGrup");
        NamaGrup = getIntent().getStringExtra("NamaGrup");
        ((TextView) findViewById(R.id.textView_nama)).setText(NamaGrup);
        adapter_member = new Adapter_Add_Member_Grup(this, list_teman);
        ((ListView) findViewById(R.id.listView_member)).setAdapter(adapter_member);
        // Only ticked entries are sent, and pressing with nothing ticked does nothing.
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> dipilih = new ArrayList<String>();
                for (Model_Teman m : list_teman) {
                    if (m.IsChecked) {
                        dipilih.add(m.UserID);
                    }
                }
                if (!dipilih.isEmpty()) {
                    new Async_Tambah_Member(dipilih).executeOnExecutor(Setting_variabel.threadPoolExecutor);
                }
            }
        });
        new Async_Ambil_Grup().executeOnExecutor(Setting_variabel.threadPoolExecutor);
    }

    private String query(String sql) {
        return "declare @kodegrup as varchar(MAX) set @kodegrup='" + KodeGrup.replace("'", "''") + "' " + sql;
    }

    /** The group's logo and status, and the friends who can still be added (by its owner). */
    class Async_Ambil_Grup extends AsyncTask<String, String, String> {
        private Kolom_InfoGrup info;
        /**
         * A set of member IDs, so each friend is checked against it in constant time.
         */
        private final HashSet<String> member = new HashSet<String>();

        @Override
        protected String doInBackground(String... message) {
            try {
                List<Kolom_InfoGrup> daftar = LoganSquare.parseList(Setting_variabel.KirimRoute(Setting_variabel.getFormatSELECTPOST(
                        query("select Foto as Logo,Deskripsi as Status from MasterGrup where KodeGrup=@kodegrup"))), Kolom_InfoGrup.class);
                // Only the first row is used. An empty result, or an exception before this line,
                // leaves info null and the status and logo untouched.
                info = daftar.isEmpty() ? null : daftar.get(0);
                // If this second request throws, the set keeps only the IDs added before the
                // exception, while info may already be set.
                for (Kolom_Teman k : LoganSquare.parseList(Setting_variabel.KirimRoute(Setting_variabel.getFormatSELECTPOST(
                        query("select UserID from DetailGrup where KodeGrup=@kodegrup"))), Kolom_Teman.class)) {
                    member.add(k.UserID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            if (info != null) {
                ((TextView) findViewById(R.id.textView_status)).setText(info.Status);
                // Picasso is called only for a non-empty logo address; otherwise the picture from
                // the layout stays.
                if (info.Logo != null && !info.Logo.equals("")) {
                    Picasso.with(ViewGrupProfileActivity.this).load(info.Logo).error(R.drawable.grup).placeholder(R.drawable.grup)
                            .into((CircularImageView) findViewById(R.id.view_foto));
                }
            }
            list_teman.clear();
            // Runs on the UI thread against ChatActivity's static database, which must already be
            // open.
            Cursor cur = ChatActivity.datasource.mDb.rawQuery("select g.OwnerID from MasterGrup g where g.KodeGrup=?", new String[]{KodeGrup});
            // With no local row for the group, or with another user as owner, pemilik is false.
            boolean pemilik = cur.moveToFirst() && Setting_variabel.UserID.equals(cur.getString(0));
            cur.close();
            cur = ChatActivity.datasource.mDb.rawQuery("select UserID,Nama,StatusProfil,Foto from MasterTeman order by Nama", null);
            // pemilik is tested before moveToNext, so for a non-owner the cursor never moves and
            // the list stays empty.
            while (pemilik && cur.moveToNext()) {
                if (!member.contains(cur.getString(0))) {
                    Model_Teman m = new Model_Teman();
                    m.UserID = cur.getString(0);
                    m.NamaTeman = cur.getString(1);
                    // Null columns become empty strings before they reach the adapter.
                    m.StatusProfil = cur.getString(2) == null ? "" : cur.getString(2);
                    m.Foto = cur.getString(3) == null ? "" : cur.getString(3);
                    m.TipeAkun = "FRIEND";
                    list_teman.add(m);
                }
            }
            cur.close();
            // The add button is hidden when nothing can be added, both for non-owners and for
            // groups that already hold every friend.
            findViewById(R.id.btn_add).setVisibility(list_teman.isEmpty() ? View.GONE : View.VISIBLE);
            adapter_member.notifyDataSetChanged();
        }
    }

    /** Stores the new members on the route server (once each) and tells their apps. */
    class Async_Tambah_Member extends AsyncTask<String, String, String> {
        private final ArrayList<String> dipilih;
        private boolean ada = false;

        Async_Tambah_Member(ArrayList<String> dipilih) {
            this.dipilih = dipilih;
        }

        @Override
        protected String doInBackground(String... message) {
            // Builds one insert per chosen ID, each guarded by not exists, so an ID that is
            // already a member is skipped rather than added twice. Two chosen IDs give two
            // statements after the single @kodegrup declaration.
            StringBuilder sql = new StringBuilder();
            for (String userID : dipilih) {
                String id = userID.replace("'", "''");
                sql.append("insert into DetailGrup (KodeGrup,UserID) select @kodegrup,'").append(id)
                        .append("' where not exists (select * from DetailGrup where KodeGrup=@kodegrup and UserID='").append(id).append("'); ");
            }
            // A blank reply counts as failure and any other text as success; the reply is not
            // parsed.
            ada = !Setting_variabel.KirimRoute(Setting_variabel.getFormatINSERTUPDATEPOST(query(sql.toString()))).trim().equals("");
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            if (!ada) {
                Toast.makeText(ViewGrupProfileActivity.this, "Could not add the members, please try again", Toast.LENGTH_SHORT).show();
                return;
            }
            for (String userID : dipilih) {
                // Invitations go out only while the chat service is set; without it the members
                // are stored but their apps are not told.
                if (Setting_variabel.mService != null) {
                    Setting_variabel.mService.KirimPaketINVGRUP(userID, KodeGrup, NamaGrup, Setting_variabel.UserID);
                }
            }
            Toast.makeText(ViewGrupProfileActivity.this, "Members added", Toast.LENGTH_SHORT).show();
            // Loading again refreshes the member set, so the friends just added drop out of the
            // list.
            new Async_Ambil_Grup().executeOnExecutor(Setting_variabel.threadPoolExecutor);
        }
    }
}
