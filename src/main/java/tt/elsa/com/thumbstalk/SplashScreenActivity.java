/*
 * Starts the app by making sure connection settings are present, then sends the user to login or
 * chat. Once storage permission is granted, Async_Cek compares the Last-Modified time reported for
 * alamat with the local .root.tt copy. If the local copy exists and the server is not newer, the
 * copy is loaded; otherwise SplashTask downloads, decrypts, splits and saves fresh settings into
 * Setting_variabel static fields. EksekusiJalankan then reads the stored user from MasterPengguna
 * and opens LoginActivity (request 2) or ChatActivity (request 1). Their results can restart the
 * check or end the process.
 */
package tt.elsa.com.thumbstalk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import mehdi.sakout.fancybuttons.FancyButton;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.database.Database;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.MCrypt;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.MarshmallowPermission;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Base URL used both for the Last-Modified check in cekTanggalRoot and for the settings
     * download in AmbilIsiROOT.
     */
    String alamat = "http://www.settings-host.example/root.php";
    TextView textview_status;
    FancyButton btn_try, btn_cancel;
    private NotificationManager mNotificationManager;
    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Context context;
    private static String TAG = "PermissionDemo";


    /**
     * Opened in onCreate and closed in onDestroy; EksekusiJalankan and BacaDataSetting query its
     * mDb handle directly.
     */
    public Database datasource;


    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the external-storage request is handled. A grant starts the settings check with
        // result code 0. A denial, or an empty result array from an interrupted dialog, shows the
        // indefinite snackbar that leads to the app's system settings page.
        if(requestCode == MarshmallowPermission.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE){
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) ) {


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new Async_Cek(0).executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
                }else{
                    new Async_Cek(0).execute(new String[0]);
                }
            }else{
                _Snackbar.show();
            }
        }
    }


    /**
     * Created during field initialisation with this activity, before onCreate runs.
     */
    MarshmallowPermission marshMallowPermission = new MarshmallowPermission(this);


    Typeface font_roboto_light,font_roboto,font_roboto_thin;



    Snackbar _Snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_splash_screen);
        context = this;


        boolean IsCrash;

        //Jika ada ada intet crash
        try{

            Intent intent = getIntent();
            // The crash flag is only logged. The crash-file check at the end of onCreate is what
            // decides whether the task goes to the back.
            IsCrash = intent.getBooleanExtra("crash", false);
            Log.e("","####SPLASH IsCrash:"+IsCrash);

        }catch(Exception e){
            e.printStackTrace();
        }

        font_roboto_light = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        font_roboto = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        font_roboto_thin = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");


        btn_try = (FancyButton) findViewById(R.id.btn_try);
        btn_cancel = (FancyButton) findViewById(R.id.btn_cancel);
        textview_status = (TextView) findViewById(R.id.textView_status);


        // Built once here and shown only from onRequestPermissionsResult when storage permission
        // is denied. Its action opens this package's app-details settings screen in a new task
        // that is kept out of history and recents.
        _Snackbar = Snackbar
                .make(findViewById(android.R.id.content), "Enable Permissions from settings", Snackbar.LENGTH_INDEFINITE)
                .setAction("ENABLE", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                        intent.addCategory( Intent.CATEGORY_DEFAULT );
                        intent.setData( Uri.parse( "package:" + getPackageName() ) );
                        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
                        intent.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
                        startActivity( intent );
                    }
                });

        // Folders are created under the external storage root, parents included; the boolean
        // results are ignored.
        createDirIfNotExists("/ThumbsTalk/");
        createDirIfNotExists("/ThumbsTalk/Profile Picture/");
        createDirIfNotExists("/ThumbsTalk/TMP Image/");






        //untuk database
        datasource = new Database(this);
        datasource.open();

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears all of the app's notifications, finishes the activity and then
                // kills its own process.
                cancelNotification();
                finish();
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess( pid );
            }
        });

        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes through the same permission gate as startup: it requests the
                // permission if it is missing, otherwise it reruns the check with result code 0.
                if(!marshMallowPermission.checkPermissionForExternalStorage()){
                    marshMallowPermission.requestPermissionForExternalStorage();
                }else{
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new Async_Cek(0).executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
                    }else{
                        new Async_Cek(0).execute(new String[0]);
                    }


                }
            }
        });




        // First run of the check. When the permission must be requested, the check starts later
        // from onRequestPermissionsResult instead.
        if(!marshMallowPermission.checkPermissionForExternalStorage()){
            marshMallowPermission.requestPermissionForExternalStorage();
        }else{
            // On API 11 and later the task runs on Setting_variabel.threadPoolExecutor; older
            // versions fall back to execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new Async_Cek(0).executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
            }else{
                new Async_Cek(0).execute(new String[0]);
            }

        }

        textview_status.setTypeface(font_roboto_light);

        // If a .crash marker file exists, the task is moved to the background while the check
        // keeps running.
        if(cekAdaFileCrash()){
            moveTaskToBack(true);
        }

    }

    /**
     * True only when .crash exists in the external ThumbsTalk folder; any exception leaves the
     * result false.
     */
    private boolean cekAdaFileCrash() {
        Log.e("", "cekAdaFileCrash");
        boolean ada = false;
        try {
           String filename  =".crash";
            File dest = new File(Environment.getExternalStorageDirectory(), "/ThumbsTalk/"+filename);
            try{
                if(dest.exists()){
                    ada = true;
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            Log.e("","ada="+ada);

        } catch (Exception ex) {

        }
        return ada;
    }

    public void EksekusiJalankan(int resultkode){
        // Decides the next screen from the stored user, passing resultkode on to the login screen.
        String email="";
        String userid="";
        try{

            Cursor cur=datasource.mDb.rawQuery("select UserID,Email,Password from MasterPengguna", null);
            if (cur!=null)
            {
                // With several rows, the UserID and Email of the last row win, trimmed. An
                // exception while reading is swallowed, so a failed query before any row leaves
                // both empty and leads to login.
                while (cur.moveToNext())
                {
                    userid=cur.getString(0).trim();
                    email=cur.getString(1).trim();
                }
                if (!cur.isClosed()) {
                    cur.close();
                }

            }
        }catch(Exception e){

        }
        // An empty value or the literal text "null" in either field counts as no stored user.
        // LoginActivity then opens for request 2 with ResultKode. Otherwise user settings and the
        // login date are loaded before ChatActivity opens for request 1.
        if(email.equals("") || userid.equals("") || email.equals(null) || userid.equals(null) || email.equalsIgnoreCase("null") || userid.equalsIgnoreCase("null") ){
            Intent win = new Intent(SplashScreenActivity.this, LoginActivity.class);
            Bundle myBundle1 =new Bundle();
            myBundle1.putInt("ResultKode" , resultkode);
            win.putExtras(myBundle1);
            startActivityForResult(win, 2);
        }else{
            BacaDataSetting();
            Setting_variabel.TGL_LOGIN = BacaTglLogin();
            Intent win = new Intent(SplashScreenActivity.this, ChatActivity.class);
            startActivityForResult(win, 1);
        }
    }



    /**
     * Removes every notification posted by this app; an exception here is ignored.
     */
    public void cancelNotification(){
        try{
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();
        }catch(Exception ee){

        }
    }

    /**
     * Reads .login.date from the external ThumbsTalk folder, joins all lines without separators
     * and trims the result. A missing file or a read error gives an empty string.
     */
    public String BacaTglLogin(){
        String tgl = "";

        String filename = ".login.date";
        File file = new File(Environment.getExternalStorageDirectory(), "/ThumbsTalk/"+filename);

        if(file.exists()){
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                br.close();
                tgl = text.toString();
                tgl = tgl.trim();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            tgl = "";
        }
        return tgl.trim();
    }

    /**
     * Request 1 is ChatActivity and request 2 is LoginActivity, matching the
     * startActivityForResult calls in this class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(Setting_variabel.enable_debug){
            System.out.println("ONACTIVIRESULT SPLASH: requestCode:"+requestCode+" resultCode:"+resultCode);
        }

        // Result codes 1234 and 4321 from ChatActivity reset tmp_wis_dialog, clear notifications
        // and rerun the whole settings check. The code is carried to EksekusiJalankan, so a
        // following login screen receives it as ResultKode.
        if (resultCode == 1234 && requestCode == 1) {

            Setting_variabel.tmp_wis_dialog = false;
            cancelNotification();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new Async_Cek(resultCode).executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
            }else{
                new Async_Cek(resultCode).execute(new String[0]);
            }

        }
        if (resultCode == 4321 && requestCode == 1) {
            Setting_variabel.tmp_wis_dialog = false;
            cancelNotification();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new Async_Cek(resultCode).executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
            }else{
                new Async_Cek(resultCode).execute(new String[0]);
            }


        }

        //return dri loginactivity.java
        if (resultCode == 123 && requestCode == 2) {
            cancelNotification();
            finish();
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess( pid );
        }
        // A successful login opens ChatActivity for request 1, forwarding namaAPPLauncher only
        // when the login result carried one.
        if (resultCode == RESULT_OK && requestCode == 2) {
            String namaapps= data.getStringExtra("namaAPPLauncher");
            if(namaapps!=null){
                Intent win = new Intent(SplashScreenActivity.this, ChatActivity.class);
                Bundle myBundle1 =new Bundle();
                myBundle1.putString("namaAPPLauncher" , namaapps);
                win.putExtras(myBundle1);
                startActivityForResult(win, 1);
            }else{
                Intent win = new Intent(SplashScreenActivity.this, ChatActivity.class);
                startActivityForResult(win, 1);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts a session-closed notification that opens ChatActivity when tapped. Default sound and
     * vibration are added to the built notification.
     */
    public void TampilNotif_Signout(){
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setContentTitle("ThumbsTalk")
                        .setContentText("Your session has been closed")
                        .setSmallIcon(R.mipmap.logobaru)
                        .setAutoCancel(true)
                        .setTicker("Your session has been closed");


        // membuat object intent yang akan membuka sebuah activity

        Intent intent = new Intent(this, ChatActivity.class);

        // The fixed id means a repeated call replaces the earlier notification instead of adding
        // another.
        int IdUnik = -2;

        // Menambahkan Intent ke PendingIntent
        // Setingan pending intent supaya, apabila di panggil secara berulang - ulang
        // maka hanya message atau intent baru, yang menggantikan intent yang sudah di
        // panggil sebelumnya.

        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);

        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Mendapatkan object notifikasi yang baru dibuat
        Notification notif = builder.build();
        // Kode untuk membuat notifikasi timbul di systembar.
        notif.defaults |= Notification.DEFAULT_SOUND;
        // Kode untuk membuat notifikasi bergetar pada systembar.
        notif.defaults |= Notification.DEFAULT_VIBRATE;


        // Notifikasi dieksekusi, untuk tampil
        mNotificationManager.notify(IdUnik, notif);

    }


    /**
     * Copies UserID, Email, Nama and StatusProfil from MasterPengguna into Setting_variabel. With
     * several rows the last one wins, with none the fields keep their previous values, and any
     * exception is ignored.
     */
    public void BacaDataSetting() {

        try {

            Cursor cur=datasource.mDb.rawQuery("select UserID,Email,Nama,StatusProfil from MasterPengguna", null);
            if (cur!=null) {
                while (cur.moveToNext()) {
                    Setting_variabel.UserID = cur.getString(0);
                    Setting_variabel.UserLogin =  cur.getString(1);
                    Setting_variabel.NamaPengguna = cur.getString(2);
                    Setting_variabel.StatusProfil =  cur.getString(3);
                }
                if (!cur.isClosed()) {
                    cur.close();
                }
            }


        } catch (Exception ex) {

        }
    }


    /**
     * Loads cached settings from the app-private .root.tt file, read as Cp1252 with lines joined.
     * The text is split on the escaped literal delimiter <ttx#$%> into userdb, passdb, alamat_ip,
     * instance, nama_db and port, in the order simpan_userlogin_ke_txt writes them. A missing
     * field or a non-numeric port throws, is printed, and stops the remaining assignments.
     */
    public boolean getdata(){
        boolean ada = false;

        String filename = ".root.tt";
        File file = new File(getFilesDir(), filename);

        if(file.exists()){
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "Cp1252"));
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                br.close();
                String s = text.toString();

                try {
                    String[] sp = s.split("\\<ttx\\#\\$\\%\\>");

                    if(sp.length>0){
                        Setting_variabel.userdb = sp[0];
                        Setting_variabel.passdb = sp[1];
                        Setting_variabel.alamat_ip = sp[2];
                        Setting_variabel.instance = sp[3];
                        Setting_variabel.nama_db = sp[4];
                        Setting_variabel.port = Integer.parseInt(sp[5]);

                        Setting_variabel.updateConstring();

                    }

                }catch(Exception e){
                    e.printStackTrace();
                }

            }catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ada;
    }

    //Buat Direktori beserta parent nya, jika belum ada
    public boolean createDirIfNotExists(String path) {
        // Stays true unless the folder is missing and mkdirs fails; the path is resolved against
        // the external storage root.
        boolean ret = true;

        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Writes the six values joined by <ttx#$%>, encoded as Cp1252, to .root.tt in app-private
     * storage, replacing earlier content. Afterwards a file of the same name in the external
     * ThumbsTalk folder is deleted if present. I/O errors are only printed.
     */
    public void simpan_userlogin_ke_txt(String user, String pass,String ip,String instance,String namadb,String port){
        createDirIfNotExists("/ThumbsTalk/");
        String filename = ".root.tt";
        File dest = new File(getFilesDir(), filename);
        try {

            FileOutputStream out = new FileOutputStream(dest);
            OutputStreamWriter myOutWriter =new OutputStreamWriter(out, "Cp1252");
            myOutWriter.append(user+ "<ttx#$%>" + pass+ "<ttx#$%>" + ip + "<ttx#$%>" +instance+ "<ttx#$%>" +namadb+ "<ttx#$%>" +port);
            myOutWriter.close();

            out.flush();
            out.close();

            File lama = new File(Environment.getExternalStorageDirectory(), "/ThumbsTalk/"+filename);
            if (lama.exists()) {
                lama.delete();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the server settings should be downloaded instead of using .root.tt. Remote
     * and local times are compared only when both are known. For example, a remote time of 10:05
     * against a local time of 10:00 gives true, and equal times give false.
     */
    public boolean cekTanggalRoot(String alamat){
        boolean lebihbesar = false;
        String tanggalon="";
        String tanggalof="";
        String filename;
        File file;
        java.text.DateFormat formatter;

        formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS");

        try {
            URL url = new URL(alamat);
            URLConnection urlConnection=url.openConnection();
            // Short timeouts (1 s connect, 4 s read) keep the check quick; a failure leaves
            // tanggalon empty.
            urlConnection.setConnectTimeout(1000);
            urlConnection.setReadTimeout(4000);
            tanggalon = formatter.format(new Date(urlConnection.getLastModified()));
            ((HttpURLConnection) urlConnection).disconnect();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        filename = ".root.tt";
        file = new File(getFilesDir(), filename);
        if(file.exists()) {
            // With no local file, tanggalof stays empty.
            tanggalof = formatter.format(new Date(file.lastModified()));
        }
        try
        {
            // Formatting and parsing with the same millisecond pattern turns both times back into
            // Dates. An empty string from a failed connection or a missing file throws
            // ParseException, which is handled below by forcing a download.
            Date dateon = formatter.parse(tanggalon);
            Date dateoff = formatter.parse(tanggalof);

            //cek klo tgl on lebih besar dr off
            if(dateon.after(dateoff)){
                lebihbesar = true;
                if(Setting_variabel.enable_debug){
                    System.out.println("Tanggal ON lebih besar dr OFFLINE");
                }
                if(Setting_variabel.enable_debug) {
                    System.out.println("date on:" + dateon.toString());
                }
                if(Setting_variabel.enable_debug) {
                    System.out.println("date off:" + dateoff.toString());
                }
            }


        }catch (ParseException p){
            p.printStackTrace();
            lebihbesar = true;
        }

        return lebihbesar;
    }


    /**
     * True when the cached .root.tt exists in app-private storage; its content is not checked.
     */
    public boolean cekdataRoot(){
        boolean ada = false;

        String filename = ".root.tt";
        File file = new File(getFilesDir(), filename);
        if(file.exists()){
            ada = true;
        }
        Log.e("data root", "ada="+ada);

        return ada;
    }

    /**
     * Sends a POST with an empty form body to alamat plus a fixed query string and returns the
     * trimmed response body. Each line gets a carriage return appended, so only the final one is
     * removed by trim. On any exception the text read so far, possibly empty, is returned. The
     * connection is disconnected in finally either way.
     */
    public String AmbilIsiROOT(String alamat){
        StringBuffer response = new StringBuffer();
        String dataUrl = alamat+"?gbs4si4TT";
        String dataUrlParameters = "";
        URL url;
        HttpURLConnection connection = null;
        try {
            //Create connection
            url = new URL(dataUrl);
            connection = (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(5000);
            connection.setReadTimeout(6000);

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length is 0 because dataUrlParameters is empty.
            connection.setRequestProperty("Content-Length", "" + Integer.toString(dataUrlParameters.getBytes().length));
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setUseCaches (false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream (connection.getOutputStream ());
            wr.writeBytes (dataUrlParameters);
            wr.flush ();
            wr.close ();

            //Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;

            while((line = rd.readLine()) != null) {
                response.append(line);
                response.append('\r');
            }
            rd.close();
            String responseStr = response.toString();

            if(Setting_variabel.enable_debug){
                System.out.println("Server response:"+responseStr);
            }
        } catch (Exception e) {

            e.printStackTrace();

            if(Setting_variabel.enable_debug){
                System.out.println("response:"+e.getMessage());
            }

        } finally {

            if(connection != null) {
                connection.disconnect();
            }
        }
        if(Setting_variabel.enable_debug){
            System.out.println("IKI RESPON"+response.toString());
        }


        return response.toString().trim();
    }
    /**
     * Closes the database opened in onCreate; the null check covers a destroy before it was
     * assigned.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(datasource!=null){
            datasource.close();
        }
    }



    /**
     * Downloads and applies fresh settings, then hands off to EksekusiJalankan. On failure it
     * loads the cached file and shows the retry and cancel buttons. The outcome lives in sukses
     * because doInBackground always returns true.
     */
    public class SplashTask extends AsyncTask<Void, Void, Boolean> {

        private boolean sukses;
        private String email="";
        private String userid="";
        /**
         * Result code passed through to EksekusiJalankan; it is 0 on a normal start.
         */
        int resultkode = 0;

        public SplashTask(int kode){
            resultkode = kode;
        }
        String str = "";
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            sukses = false;
            btn_try.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            textview_status.setText("Downloading newest settings...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Looper.prepare throws on a thread that already has a Looper, and pool threads are
            // reused, hence the check.
            if (Looper.myLooper()==null) Looper.prepare();

            {
                if(!isCancelled()) {

                    try {
                        str  = AmbilIsiROOT(alamat);
                        // An empty reply is treated as a failed download, and the cached file is
                        // loaded instead.
                        if(!str.equals("")){
                            Log.e("", "str length:" + str.length());
                            MCrypt mcrypt = new MCrypt();




                            // The decrypted value becomes a String and is split on the same
                            // delimiter used by the cache file.
                            str = new String(
                                    mcrypt.decrypt(str)
                            );

                            try {
                                String[] sp = str.split("\\<ttx\\#\\$\\%\\>");

                                // Fields are assigned in cache-file order, and the same six values
                                // are then saved to .root.tt so a later start can skip the
                                // download. A missing field or a bad port throws and falls back to
                                // getdata.
                                if (sp.length > 0) {
                                    Setting_variabel.userdb = sp[0];
                                    Setting_variabel.passdb = sp[1];
                                    Setting_variabel.alamat_ip = sp[2];
                                    Setting_variabel.instance = sp[3];
                                    Setting_variabel.nama_db = sp[4];
                                    Setting_variabel.port = Integer.parseInt(sp[5]);

                                    Setting_variabel.updateConstring();


                                    Log.e("", "UPDATE FILE ndul");
                                    simpan_userlogin_ke_txt(sp[0], sp[1], sp[2], sp[3], sp[4], sp[5]);
                                    sukses = true;


                                }


                            }catch (Exception e){
                                sukses = false;
                                getdata();
                            }
                        }else{
                            sukses = false;
                            getdata();
                        }
                    }catch (Exception e){
                        sukses = false;
                        getdata();
                    }



                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // When sukses is false, the cached settings were loaded if present, but no screen
            // opens; the user must retry or cancel.
            if(sukses){
                EksekusiJalankan(resultkode);
            }else{
                textview_status.setText("Failed to download new settings.");
                btn_try.setVisibility(View.VISIBLE);
                btn_cancel.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected void onCancelled() {

        }
    }

    /**
     * Chooses between the cached settings and a download. The background step records whether
     * .root.tt exists and whether the server copy is newer. onPostExecute then either loads the
     * cache and continues, or starts SplashTask with the same result code.
     */
    class Async_Cek extends AsyncTask<String, String, String> {
        private boolean gagal;
        boolean ada;
        boolean IsDataRoot =false,IsAlamatRoot=false;
        int resultkode = 0;

        public Async_Cek(int kode){
            resultkode = kode;
        }
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            gagal = true;
            ada = false;
            btn_try.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            textview_status.setText("Checking default settings...");
        }

        @Override
        protected String doInBackground(String... message) {


            if (Looper.myLooper()==null) Looper.prepare();
            Setting_variabel.CekDisposedAndSTARTSQLELSA();

                    try {
                        if(!isCancelled()){

                            // If an exception occurs here, IsDataRoot stays false, which sends the
                            // flow to SplashTask.
                            IsDataRoot = cekdataRoot();
                            IsAlamatRoot = cekTanggalRoot(alamat);

                        }

                    }catch (Exception ee){
                        ee.printStackTrace();
                    }




            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String res) {
            if(Setting_variabel.enable_debug){
                System.out.println("IsDataRoot="+IsDataRoot);
            }
            if(Setting_variabel.enable_debug){
                System.out.println("IsAlamatRoot="+IsAlamatRoot);
            }

            // Only a present cache that the server does not supersede avoids the download. A
            // missing cache, a newer server file or a failed date check all lead to SplashTask.
            // The cache is loaded before EksekusiJalankan so Setting_variabel is filled first.
            if(IsDataRoot && !IsAlamatRoot){
                Log.e("","GET OFFLINE FILE");
                getdata();
                EksekusiJalankan(resultkode);
            }else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new SplashTask(resultkode).executeOnExecutor(Setting_variabel.threadPoolExecutor, new Void[0]);
                }else{
                    new SplashTask(resultkode).execute(new Void[0]);
                }
            }


        }
    }

}
