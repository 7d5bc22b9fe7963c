/*
 * The typed e-mail goes to the route server, and the typed password is compared with the password
 * in the MasterPengguna row that comes back. The login button is disabled while a request runs. An
 * inactive account opens VerifikasiActivity with request code 5, and only that screen's RESULT_OK
 * leads on to SimpanLogin. SimpanLogin replaces the local user row, fills the Setting_variabel
 * globals and writes the sign-in time to a file before finishing. The local database is opened in
 * onCreate and closed in onDestroy.
 */
package tt.elsa.com.thumbstalk;

import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.database.Database;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom.Kolom_Login;

/**
 * Sign in with e-mail and password against MasterPengguna on the route server. An account that is
 * not active yet goes through VerifikasiActivity first. On success the account becomes the local
 * user and RESULT_OK goes back to the caller; Back returns 123, which quits the app.
 */
public class LoginActivity extends AppCompatActivity {

    EditText edit_email, edit_password;
    FancyButton btn_login;
    Database datasource;
    Kolom_Login akun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        edit_email = (EditText) findViewById(R.id.editText_email);
        edit_password = (EditText) findViewById(R.id.editText_password);
        btn_login = (FancyButton) findViewById(R.id.btn_login);

        // The database stays open for the whole life of the activity, because SimpanLogin writes
        // to it after the network round trip.
        datasource = new Database(this);
        datasource.open();

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = edit_email.getText().toString().trim();
                String password = edit_password.getText().toString();
                // The e-mail is trimmed but the password is not, so a password made only of spaces
                // passes this check and is compared as typed.
                if (email.equals("") || password.equals("")) {
                    Toast.makeText(LoginActivity.this, "Please fill in your e-mail and password", Toast.LENGTH_LONG).show();
                } else {
                    new Async_Login(email, password).executeOnExecutor(Setting_variabel.threadPoolExecutor);
                }
            }
        });
    }

    /**
     * gagal marks a blank reply or a parse failure and tells it apart from an unknown e-mail. An
     * unknown e-mail parses to an empty list.
     */
    class Async_Login extends AsyncTask<String, String, String> {
        String email, password;
        boolean gagal;
        List<Kolom_Login> listdata = new ArrayList<>();

        Async_Login(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // Keeps a second attempt from starting while this one runs; onPostExecute enables the
            // button again whatever the outcome.
            btn_login.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... message) {
            // Quotes in the e-mail are doubled so it stays inside the string literal. NamaLengkap
            // is renamed NamaTeman to match the field Kolom_Login is read through.
            String query = "declare @email as varchar(MAX) set @email='" + email.replace("'", "''") + "' " +
                    "select UserID,Email,NamaLengkap as NamaTeman,Password,IsAktif,StatusProfil,Foto,Gender,Alamat," +
                    "Latitude,Longitude,Education,Work,Place,TipeAkun from MasterPengguna where Email=@email";
            String response = Setting_variabel.KirimRoute(Setting_variabel.getFormatSELECTPOST(query));
            // A blank reply means the server could not be reached. An empty JSON list is not
            // blank; it parses to zero rows and is reported as an unregistered e-mail.
            gagal = response.trim().equals("");
            try {
                if (!gagal) listdata = LoganSquare.parseList(response, Kolom_Login.class);
            } catch (Exception e) {
                e.printStackTrace();
                gagal = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            btn_login.setEnabled(true);
            if (gagal) {
                Toast.makeText(LoginActivity.this, "Cannot reach the server, please try again", Toast.LENGTH_LONG).show();
            } else if (listdata.isEmpty()) {
                Toast.makeText(LoginActivity.this, "E-mail is not registered", Toast.LENGTH_LONG).show();
            } else if (!password.equals(listdata.get(0).Password)) {
                Toast.makeText(LoginActivity.this, "Wrong password", Toast.LENGTH_LONG).show();
            } else {
                akun = listdata.get(0);
                if (akun.IsAktif) {
                    SimpanLogin();
                } else {
                    Intent win = new Intent(LoginActivity.this, VerifikasiActivity.class);
                    win.putExtra("Email", akun.Email);
                    // onActivityResult matches request code 5 and continues the sign-in only on
                    // RESULT_OK.
                    startActivityForResult(win, 5);
                }
            }
        }
    }

    // The account becomes the local user, as SplashScreenActivity reads it on the next start
    void SimpanLogin() {
        // Deleting every row first means the table holds at most one local user after the insert.
        datasource.mDb.delete("MasterPengguna", null, null);
        ContentValues v = new ContentValues();
        v.put(Database.MasterPengguna_UserID, akun.UserID);
        v.put(Database.MasterPengguna_Email, akun.Email);
        v.put(Database.MasterPengguna_Password, akun.Password);
        v.put(Database.MasterPengguna_Nama, akun.NamaTeman);
        v.put(Database.MasterPengguna_StatusProfil, akun.StatusProfil);
        v.put(Database.MasterPengguna_Foto, akun.Foto);
        v.put(Database.MasterPengguna_Gender, akun.Gender);
        v.put(Database.MasterPengguna_Alamat, akun.Alamat);
        v.put(Database.MasterPengguna_Latitude, akun.Latitude);
        v.put(Database.MasterPengguna_Longitude, akun.Longitude);
        v.put(Database.MasterPengguna_Pendidikan, akun.Education);
        v.put(Database.MasterPengguna_Pekerjaan, akun.Work);
        datasource.mDb.insert("MasterPengguna", null, v);

        Setting_variabel.UserID = akun.UserID;
        Setting_variabel.UserLogin = akun.Email;
        Setting_variabel.NamaPengguna = akun.NamaTeman;
        Setting_variabel.StatusProfil = akun.StatusProfil;
        // Local time with a four-digit year, two-digit month and day, and 24-hour hours, minutes
        // and seconds.
        Setting_variabel.TGL_LOGIN = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try {
            // The file goes in the ThumbsTalk folder of external storage. If the folder is missing
            // or the write is refused, the exception is only logged and the sign-in still
            // completes.
            FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "/ThumbsTalk/.login.date"));
            out.write(Setting_variabel.TGL_LOGIN.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user leaving verification with Back, keeps this screen
        // open for another attempt.
        if (requestCode == 5 && resultCode == RESULT_OK) {
            SimpanLogin();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(123);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        datasource.close();
    }
}
