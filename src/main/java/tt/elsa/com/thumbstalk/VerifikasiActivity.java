/*
 * A one-second timer drives this screen. On page 2 it starts a server check unless one is still
 * running, and while _EnableTimer is set it passes a tick to the current fragment. Fragments
 * answer through handler_global, either with a page number or with a request to continue, which
 * stops the timer and finishes with RESULT_OK. resendEmail stores a fresh six-character code on
 * the server.
 */
package tt.elsa.com.thumbstalk;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.bluelinelabs.logansquare.LoganSquare;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_LanjutLogin;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_SelectPage;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.interfac.I_KomunikasiActivityToFragment;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom.Kolom_CekKodeVerifikasi;

/**
 * E-mail verification of an account that is not active yet (String extra "Email"): page 1 asks to
 * check the mail or resend it, page 2 waits while the route server is asked every second whether
 * the account has been verified, page 3 counts down and continues the sign-in (RESULT_OK).
 */
public class VerifikasiActivity extends AppCompatActivity {

    /**
     * Ticks reach the current fragment only while this is true; it starts false and this class
     * only ever clears it.
     */
    public boolean _EnableTimer = false;
    String Email;
    int page;
    /**
     * True from the start of a check until its onPostExecute, so at most one check is in flight
     * even when a reply takes longer than a second.
     */
    boolean sedangCek = false;
    Fragment halaman;
    final Handler handler_timer = new Handler();

    public Handler handler_global = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            // Each message carries one of two parcelables; a bundle holding neither key is
            // ignored.
            if (b.containsKey("Argumen_SelectPage")) {
                Argumen_SelectPage m = b.getParcelable("Argumen_SelectPage");
                TampilHalaman(m.Page);
            } else if (b.containsKey("Argumen_LanjutLogin")) {
                Argumen_LanjutLogin m = b.getParcelable("Argumen_LanjutLogin");
                // isFinishing stops a second continue message from setting the result and
                // finishing again.
                if (m.IsLanjut && !isFinishing()) {
                    _EnableTimer = false;
                    handler_timer.removeCallbacks(tick);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    };

    /**
     * The runnable reposts itself every 1000 ms for as long as the activity lives; onDestroy
     * removes it.
     */
    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (page == 2 && !sedangCek) {
                sedangCek = true;
                new Async_CekVerifikasi().executeOnExecutor(Setting_variabel.threadPoolExecutor);
            }
            if (_EnableTimer && halaman instanceof I_KomunikasiActivityToFragment) {
                ((I_KomunikasiActivityToFragment) halaman).AddPaketTimerTickToFragment(true);
            }
            handler_timer.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifikasi);
        Email = getIntent().getStringExtra("Email");
        TampilHalaman(1);
        handler_timer.postDelayed(tick, 1000);
    }

    void TampilHalaman(int nomor) {
        page = nomor;
        // Any number other than 1 or 2 shows the success page.
        halaman = nomor == 1 ? new Fragment_VERIFIKASI_email() : nomor == 2 ? new Fragment_VERIFIKASI_email_waiting() : new Fragment_VERIFIKASI_sukses();
        // commitNow attaches the fragment straight away, so on page 3 it is in place before the
        // call below reaches it.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_verifikasi, halaman).commitNow();
        if (nomor == 3) {
            ((I_KomunikasiActivityToFragment) halaman).AddPaketStartGetStatusDownloadToFragment(true);
        }
    }

    // Asks the route server to send the verification mail again, with a new code
    public void resendEmail() {
        final String kode = Setting_variabel.GetKodeUnik(6);
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Replaces the stored code and sets its expiry to one day after the server's
                // current time; only the e-mail has its quotes doubled.
                String query = "declare @email as varchar(MAX) set @email='" + Email.replace("'", "''") + "' " +
                        "update MasterPengguna set KodeVerifikasi='" + kode + "',KodeVerifikasiExpiryDate=dateadd(day,1,getdate()) where Email=@email";
                return Setting_variabel.KirimRoute(Setting_variabel.getFormatINSERTUPDATEPOST(query));
            }

            @Override
            protected void onPostExecute(String res) {
                // A blank reply is taken as a failed request; any other reply counts as the mail
                // being sent.
                Toast.makeText(VerifikasiActivity.this, res.trim().equals("") ? "Cannot reach the server, please try again"
                        : "Verification e-mail sent to " + Email, Toast.LENGTH_LONG).show();
            }
        }.executeOnExecutor(Setting_variabel.threadPoolExecutor);
    }

    class Async_CekVerifikasi extends AsyncTask<String, String, String> {
        boolean terverifikasi;

        @Override
        protected String doInBackground(String... params) {
            // A row comes back only once IsAktif is 1 on the server, so any row means verified;
            // the selected columns themselves are not read.
            String query = "declare @email as varchar(MAX) set @email='" + Email.replace("'", "''") + "' " +
                    "select NoHP,KodeVerifikasi,KodeVerifikasiExpiryDate from MasterPengguna where Email=@email and IsAktif=1";
            try {
                String response = Setting_variabel.KirimRoute(Setting_variabel.getFormatSELECTPOST(query));
                terverifikasi = !response.trim().equals("") && !LoganSquare.parseList(response, Kolom_CekKodeVerifikasi.class).isEmpty();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            sedangCek = false;
            // Checking page ignores a result that arrives after the screen has moved past page 2.
            if (terverifikasi && page == 2) {
                TampilHalaman(3);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler_timer.removeCallbacks(tick);
    }
}
