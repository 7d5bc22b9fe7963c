/*
 * Holds the app's process-wide state in static fields: server endpoints, JDBC connection strings,
 * login data, status flags, shared chat and contact lists, and one shared thread pool. Queries are
 * wrapped into compressed request strings by the getFormat methods, and KirimRoute posts them to
 * one route URL and then the other. A separate SQL Server connection for ELSA lives in
 * ListKoneksiSQLELSA. CekDisposedAndSTARTSQLELSA starts an AsyncTask that rebuilds that connection
 * when the last one is closed or unusable, broadcasts "ELSAOPEN" on success, and retries from
 * onPostExecute while a network is up and credentials are set. The remaining helpers build
 * message, feed and image codes, hash strings to ints, wrap text and format the device name.
 */
package tt.elsa.com.thumbstalk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter.Adapter_Chat_Home_Recycle;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter.Adapter_Teman_Recycle;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa.ELSA_MOD;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Chat_Home;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_MyWork;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Teman;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat_Grup;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat_PublicAccount;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat_PublicAccountV2;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p.Client;

public class Setting_variabel {
    /**
     * Fallback Context for IsConnectInternet, used only when chatactivity is null.
     */
    public static ChatService mService;

    /**
     * Context for publishResults and the first choice in IsConnectInternet; while null, no ELSA
     * broadcast is sent.
     */
    public static ChatActivity chatactivity;

    public static ELSA_MOD elsaService;
    public static boolean enable_debug = false;
    /**
     * When true, KirimRoute posts only to url_lokal and returns after a single attempt, whatever
     * the reply.
     */
    public static boolean IsTestLokal = false;

    public static String alamat_ip_lokal = "192.168.11.23";
    public static String PORT_WEB = "18083";

    /**
     * Built once when the class loads, so a later change to alamat_ip_lokal does not reach this
     * string.
     */
    public static String url_lokal = alamat_ip_lokal + "/smsbulk/thumbstalkroute2.php";

    public static String url_online = "route.example/download/thumbstalkroute2.php";

    public static String url_online2 = "backend.example/thumbstalkroute2.php";

    public static String ClientID = "";
    public static String ClientName = "";
    public static String ClientInternalIP = "";
    public static String ClientExternalIP = "";
    public static int ClientPort = 0;

    public static Client clientp2p;

    public static int jml_usaha_connecting_stopself = 0;

    public static int deviceWidth = 100;
    public static int deviceHeight = 100;



    /**
     * Pool sizing: 60 core threads, at most 80, and extra threads idle longer than keepAliveTime
     * seconds are stopped.
     */
    static int corePoolSize = 60;
    static int maximumPoolSize = 80;
    static int keepAliveTime = 10;

    /**
     * Bounded at maximumPoolSize (80) waiting tasks; once the queue is full and 80 threads are
     * busy, ThreadPoolExecutor's default policy rejects new tasks with RejectedExecutionException.
     */
    static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);


    /**
     * Shared pool that the ELSA connect task runs on through executeOnExecutor.
     */
    public static Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);


    public static boolean Enable_Foreground = true;



    public static Adapter_Chat_Home_Recycle adapter_chat_home = null;
    public static Adapter_Teman_Recycle adapter_teman = null;

    public static String TAG = "ChatActivity";
    public static String APP = "TT_AND";
    public static boolean tmp_wis_dialog = false;

    public static boolean IS_SIGNOUT = false;

    public static String TGL_LOGIN = "";

    public static String StrStatusELSA = "Disconnected";
    public static String StrStatusCHAT = "Disconnected";
    public static boolean StatusELSA_1 = false;
    public static boolean StatusELSA_2 = false;
    public static boolean StatusELSA_3 = false;
    public static int ProgresELSA = 0;

    public static boolean IsVisibleNoItemContact = true;
    public static boolean IsVisibleNoItemChat = true;
    public static boolean IsVisibleNoItemMomen = true;


    /**
     * Host and port for both main connection strings; after changing them, call updateConstring,
     * because the strings below are built only once when the class loads.
     */
    public static String alamat_ip = "203.0.113.10";
    public static int port = 1500;


    public static String nama_db = "AltiusChat";
    public static String instance = "SQLExpress";
    public static String userdb = "db_user";
    public static String passdb = "YOUR_DB_PASSWORD";


    public static boolean ELSA_LOGOUT = false;

    /**
     * Main database URL with a 4 s login timeout and a 10 s socket timeout; the login/register
     * variant below allows longer waits.
     */
    public static String mykoneksi_sql = "jdbc:jtds:sqlserver://" + alamat_ip + ":" + port
            + "/" + nama_db + ";instanceName=" + instance + ";loginTimeout=4;socketTimeout=10;";

    public static String mykoneksi_sql_login_register = "jdbc:jtds:sqlserver://" + alamat_ip + ":" + port
            + "/" + nama_db + ";instanceName=" + instance + ";loginTimeout=10;socketTimeout=15;";

    public static String ftp_url = "media.example";
    public static String momen_directory = "/images";
    public static String profpic_directory = "/images/profpic";
    public static String gruppic_directory = "/images/grouppic";

    /**
     * Derived from ftp_url when the class loads, so it does not follow later changes to ftp_url.
     */
    public static String profpic_url = "http://" + ftp_url + "/images/profpic/";


    public static String gruppic_url = "http://" + ftp_url + "/images/grouppic/";

    public static String ftp_user = "ftp_user";
    public static String ftp_password = "YOUR_FTP_PASSWORD";


    public static boolean dapatKodeUnik = true;
    public static boolean keluar = false;
    public static boolean udaPernahjalan = false;

    public static boolean activitychatAktif = false;
    public static boolean activitychatAktifTC = false;
    public static boolean activitychatAktifGrup = false;

    public static boolean s1 = false;
    public static boolean s2 = false;
    public static boolean s3 = false;
    public static boolean s4 = false;


    public static boolean ELSA_ON = false;

    static int counterElsa = 0;

    /**
     * ELSA database settings; ELSA_SQLuserdb and ELSA_SQLpassdb below must both be non-empty
     * before any ELSA connect attempt starts.
     */
    public static String ELSA_enable = "0";
    public static String ELSA_alamat_ip = "127.0.0.1";
    public static String ELSA_OS = "2";
    public static String ELSA_user = "";
    public static String ELSA_network = "";
    public static int ELSA_port = 1433;
    public static String ELSA_nama_db = "";
    public static String ELSA_instance = "";
    public static String ELSA_userdb = "";
    public static String ELSA_passdb = "";

    public static String ELSA_SQLuserdb = "";
    public static String ELSA_SQLpassdb = "";


    /**
     * Built from the default ELSA values when the class loads; updateELSAConstring rebuilds it,
     * and the connect task calls that before each attempt.
     */
    public static String ELSA_connString =
            "jdbc:jtds:sqlserver://" + ELSA_alamat_ip + ":" + ELSA_port + "/" + ELSA_nama_db + ";instance=" + ELSA_instance +
                    ";loginTimeout=10;socketTimeout=10;";


    public static boolean sudahPernahKonekELSA = false;

    public static boolean UDPPernahKonek = false;
    public static boolean UdaDapatUDP = false;

    public static boolean KonekInternet = false;
    public static boolean sudahKonekKoneksiku = false;

    public static String UserID = "";
    public static String UserLogin = "";
    public static String PassLogin = "";
    public static String StatusProfil = "";
    public static String NamaPengguna = "";
    public static String Pekerjaan = "";
    public static String Pendidikan = "";
    public static String Alamat = "";


    /**
     * The field shares its name with its element class; the connect task treats only the last
     * entry as the current ELSA connection.
     */
    public static ArrayList<ListKoneksiSQLELSA> ListKoneksiSQLELSA = new ArrayList<ListKoneksiSQLELSA>();

    public static ArrayList<Model_Window_Chat> list_window_chat = new ArrayList<Model_Window_Chat>();
    public static ArrayList<Model_Window_Chat_PublicAccount> list_window_chat_public = new ArrayList<Model_Window_Chat_PublicAccount>();
    public static ArrayList<Model_Window_Chat_PublicAccountV2> list_window_chat_publicV2 = new ArrayList<Model_Window_Chat_PublicAccountV2>();
    public static ArrayList<Model_Window_Chat_Grup> list_window_chat_grup = new ArrayList<Model_Window_Chat_Grup>();
    public static ArrayList<Model_Teman> list_model_teman = new ArrayList<Model_Teman>();
    public static ArrayList<Model_Chat_Home> list_model_chat_home = new ArrayList<Model_Chat_Home>();
    public static ArrayList<Model_MyWork> list_daftar_mywork = new ArrayList<Model_MyWork>();


    /**
     * IsSQLTerkoneksiELSA becomes true only after an ELSA open succeeds; IsUsahaKonekSQLELSA stays
     * true from onPreExecute until an attempt ends without starting a retry.
     */
    static boolean IsSQLTerkoneksi = false;
    static boolean IsUsahaKonekSQL = false;

    static boolean IsSQLTerkoneksiELSA = false;
    public static boolean IsUsahaKonekSQLELSA = false;


    public static List<AsyncTask<String, String, String>> Antrian_Task_Query = new ArrayList<AsyncTask<String, String, String>>();


    // The query is wrapped in a tag, compressed to Base64, and '=' / '+' are escaped for the URL
    public static String getFormatSELECT(String query) {
        // Worked example: if the Base64 text were "ab+c==", the result would carry
        // "ab/PLUS/c/SAMADENGAN//SAMADENGAN/", followed by "&mode=0". The leading "?" makes this
        // form ready to append to a URL.
        return "?data=/data/" + CompressString.compressBase64("<select>" + query + "</select>").replaceAll("=", "/SAMADENGAN/").replaceAll("\\+", "/PLUS/") + "" +
                "&mode=0";
    }

    /**
     * Same encoding as getFormatSELECT, but the query is wrapped in an insertupdate tag for write
     * statements.
     */
    public static String getFormatINSERTUPDATE(String query) {
        return "?data=/data/" + CompressString.compressBase64("<insertupdate>" + query + "</insertupdate>").replaceAll("=", "/SAMADENGAN/").replaceAll("\\+", "/PLUS/") + "" +
                "&mode=0";
    }

    /**
     * Same as getFormatSELECT without the leading "?", so the string can be used as the form body
     * that KirimRoute posts.
     */
    public static String getFormatSELECTPOST(String query) {
        return "data=/data/" + CompressString.compressBase64("<select>" + query + "</select>").replaceAll("=", "/SAMADENGAN/").replaceAll("\\+", "/PLUS/") + "" +
                "&mode=0";
    }

    /**
     * POST-body form of getFormatINSERTUPDATE, for KirimRoute.
     */
    public static String getFormatINSERTUPDATEPOST(String query) {
        return "data=/data/" + CompressString.compressBase64("<insertupdate>" + query + "</insertupdate>").replaceAll("=", "/SAMADENGAN/").replaceAll("\\+", "/PLUS/") + "" +
                "&mode=0";
    }


    /**
     * Posts a getFormat*POST body to the route server: url_online, then url_online2 (the local server
     * once), until a reply with content arrives; "" when none gives one.
     */
    public static String KirimRoute(String dataUrlParameters) {
        // The toggle picks the endpoint: 0 means url_online and 1 means url_online2. It is flipped
        // right after the choice, so it is back to 0 once the second endpoint has been tried.
        int toggle = 0;
        while (true) {
            String dataUrl = "http://" + (IsTestLokal ? url_lokal : (toggle == 0 ? url_online : url_online2));
            toggle = 1 - toggle;
            StringBuilder response = new StringBuilder();
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(dataUrl).openConnection();
                // Only the connect wait is capped here, at 5 seconds.
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setUseCaches(false);
                connection.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                // writeBytes keeps only the low byte of each char; the getFormat bodies are ASCII
                // (tags, Base64 and fixed text), so nothing is lost.
                wr.writeBytes(dataUrlParameters);
                wr.close();
                // An HTTP error status makes getInputStream throw, which lands in the catch and
                // counts as an empty reply.
                BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = rd.readLine()) != null) {
                    // Each line is followed by '\r', so a non-empty reply ends with a carriage
                    // return; the emptiness test below trims before comparing.
                    response.append(line).append('\r');
                }
                rd.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any partial text read before a failure is dropped, so the attempt counts as
                // empty and the other endpoint gets its turn.
                response.setLength(0);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Trace: the first pass uses url_online and toggle becomes 1; an empty reply loops
            // again. The second pass uses url_online2 and toggle becomes 0, so that reply is
            // returned even when it is empty. A non-empty reply ends the loop on either pass.
            if (!response.toString().trim().equals("") || toggle == 0 || IsTestLokal) {
                return response.toString();
            }
        }
    }


    /**
     * Call after changing ELSA_alamat_ip, ELSA_port, ELSA_nama_db or ELSA_instance. This string
     * names the instance with "instance=", while the main strings use "instanceName=".
     */
    public static void updateELSAConstring() {
        ELSA_connString =
                "jdbc:jtds:sqlserver://" + ELSA_alamat_ip + ":" + ELSA_port + "/" + ELSA_nama_db + ";instance=" + ELSA_instance +
                        ";loginTimeout=10;socketTimeout=10;";
    }

    /**
     * Profile picture URL for the signed-in user, built from UserID; the host is fixed in the
     * literal rather than taken from ftp_url.
     */
    public static String getFoto() {
        return "http://media.example/images/profpic/" + UserID + ".jpg";
    }


    /**
     * Same URL pattern as getFoto, but for any user id.
     */
    public static String getFotobyID(String userID) {
        return "http://media.example/images/profpic/" + userID + ".jpg";
    }


    /**
     * Rebuilds both main connection strings from the current alamat_ip, port, nama_db and
     * instance. The login/register string gets a 12 s socket timeout here.
     */
    public static void updateConstring() {
        mykoneksi_sql = "jdbc:jtds:sqlserver://" + alamat_ip + ":" + port
                + "/" + nama_db + ";instanceName=" + instance + ";loginTimeout=4;socketTimeout=10;";

        mykoneksi_sql_login_register = "jdbc:jtds:sqlserver://" + alamat_ip + ":" + port
                + "/" + nama_db + ";instanceName=" + instance + ";loginTimeout=10;socketTimeout=12;";
    }


    /**
     * Closes every ELSA connection and empties the list. Errors are caught per entry, so a null or
     * already-broken connection does not stop the others from closing. IsSQLTerkoneksiELSA and
     * IsUsahaKonekSQLELSA are left as they are.
     */
    public static void setSIGN_OUT_ELSA() {
        try {

            for (ListKoneksiSQLELSA con : ListKoneksiSQLELSA) {
                try {
                    con.getKoneksiSQL().close();
                    con.koneksiSQL = null;
                } catch (Exception es) {

                }
            }
        } catch (Exception es) {

        }

        try {
            // Removing the list from itself empties it.
            ListKoneksiSQLELSA.removeAll(ListKoneksiSQLELSA);
        } catch (Exception es) {

        }


    }


    /**
     * A single check-and-reopen attempt on the ELSA connection. The boolean fields record which
     * error text a failure carried so onPostExecute can choose between retrying, showing a message
     * or stopping. Each run uses a new instance, so stat_instanceerror starts false even though
     * onPreExecute does not reset it.
     */
    static class Async_CekDisposedAndSTARTSQLELSA extends AsyncTask<String, String, String> {
        private boolean login_user_failed;
        private boolean cannot_open_database;
        private boolean stat_instanceerror;
        private boolean gagal;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            gagal = true;
            login_user_failed = false;
            cannot_open_database = false;

            // Set on the UI thread before the background work starts, so
            // CekDisposedAndSTARTSQLELSA will not launch a second attempt while this one runs.
            Setting_variabel.IsUsahaKonekSQLELSA = true;
        }

        @Override
        protected String doInBackground(String... message) {
            // Pool threads are reused, and Looper.prepare throws if the thread already has a
            // Looper, so it is prepared only once per thread.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            try {
                if (!isCancelled()) {
                    boolean alldispose = true;

                    // Each pass overwrites alldispose, so after the loop it reflects only the last
                    // entry; for example, [open, closed] gives true. An empty list leaves it true.
                    for (int i = 0; i < ListKoneksiSQLELSA.size(); i++) {
                        try {
                            if (ListKoneksiSQLELSA.get(i).koneksiSQL != null) {
                                if (!ListKoneksiSQLELSA.get(i).koneksiSQL.isClosed()) {
                                    alldispose = false;
                                } else {
                                    alldispose = true;
                                }
                            } else {
                                alldispose = true;
                            }
                        } catch (Exception es) {

                        }
                    }


                    Statement stmt = null;
                    try {

                        // Probes the last connection by creating a statement. An empty list (index
                        // -1) or a null connection throws, and both set alldispose. In that case
                        // stmt is still null, and the NPE from its close is swallowed.
                        stmt = ListKoneksiSQLELSA.get(ListKoneksiSQLELSA.size() - 1).getKoneksiSQL().createStatement();
                        stmt.close();
                    } catch (Exception e) {
                        alldispose = true;

                        try {
                            stmt.close();
                        } catch (Exception es) {

                        }
                    }


                    // When alldispose is false, nothing is torn down or reopened, and
                    // IsSQLTerkoneksiELSA keeps its previous value.
                    if (alldispose) {
                        Log.e(Setting_variabel.TAG, "ALL DISPOSE . START KONEKSI ELSA SQL LAGI");
                        try {
                            for (ListKoneksiSQLELSA con : ListKoneksiSQLELSA) {
                                try {
                                    con.getKoneksiSQL().close();
                                    con.koneksiSQL = null;
                                } catch (Exception es) {

                                }
                            }
                        } catch (Exception es) {

                        }

                        try {
                            ListKoneksiSQLELSA.removeAll(ListKoneksiSQLELSA);
                        } catch (Exception es) {

                        }


                        // Cleared before the attempt, so onPostExecute sees false unless the open
                        // below succeeds.
                        IsSQLTerkoneksiELSA = false;

                        Connection koneksiSQL = null;
                        try {
                            updateELSAConstring();
                            // Allows network and disk access on this worker thread only; the
                            // policy is per thread.
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy);
                            Log.e(TAG, "Mulai");
                            String driver = "net.sourceforge.jtds.jdbc.Driver";
                            // Loads the jTDS driver class so that it registers with DriverManager
                            // before getConnection runs.
                            Class.forName(driver).newInstance();

                            // An entry with a null connection is added first and then filled in.
                            // If getConnection throws, the catch removes this last entry, so no
                            // dead placeholder is left behind.
                            ListKoneksiSQLELSA.add(new ListKoneksiSQLELSA(koneksiSQL));
                            ListKoneksiSQLELSA.get(ListKoneksiSQLELSA.size() - 1).koneksiSQL = DriverManager.getConnection(ELSA_connString,
                                    ELSA_SQLuserdb, ELSA_SQLpassdb);

                            Log.e(TAG, "Berhasil Konek ELSA - OPEN");

                            // Tells listeners through a local broadcast whose datanyaELSA extra is
                            // "ELSAOPEN"; the broadcast is sent only when chatactivity is set.
                            publishResults("ELSAOPEN");


                            IsSQLTerkoneksiELSA = true;

                        } catch (Exception e) {
                            try {
                                // If getConnection itself threw, the connection is still null, so
                                // only the removal below applies.
                                if (ListKoneksiSQLELSA.get(ListKoneksiSQLELSA.size() - 1).koneksiSQL != null) {
                                    ListKoneksiSQLELSA.get(ListKoneksiSQLELSA.size() - 1).koneksiSQL.close();
                                }

                            } catch (Exception es) {

                            }

                            try {
                                ListKoneksiSQLELSA.remove(ListKoneksiSQLELSA.size() - 1);
                            } catch (Exception es) {
                                es.printStackTrace();
                            }

                            Log.e(TAG, e.getStackTrace().toString() + " " + e.getMessage());
                            e.printStackTrace();


                            try {
                                // The failure is classified by message text. [\w\W\s]* matches any
                                // characters including line breaks, so the phrase may appear
                                // anywhere in the message.
                                if (e.getMessage().toString().matches("[\\w\\W\\s]*(Login failed for)[\\w\\W\\s]*")) {
                                    login_user_failed = true;
                                }
                            } catch (java.util.regex.PatternSyntaxException es) {

                            }
                            try {
                                if (e.getMessage().toString().matches("[\\w\\W\\s]*(Cannot open database)[\\w\\W\\s]*")) {
                                    cannot_open_database = true;
                                }
                            } catch (java.util.regex.PatternSyntaxException es) {

                            }

                            try {
                                if (e.getMessage().toString().matches("[\\w\\W\\s]*(has no instance)[\\w\\W\\s]*")) {
                                    stat_instanceerror = true;
                                }
                            } catch (java.util.regex.PatternSyntaxException es) {

                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();


            }
            return null;
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String res) {
            // Outcome: a success, a recognized instance error, no network or missing credentials
            // all clear the in-progress flag. A login failure or unopenable database shows a Toast
            // and clears it. Any other failure while online starts a new attempt at once, with the
            // flag still true.
            if (!IsSQLTerkoneksiELSA) {
                if (!login_user_failed) {
                    if (!cannot_open_database) {


                        if (!stat_instanceerror) {
                            if (IsConnectInternet()) {

                                if (!ELSA_SQLuserdb.equals("") && !ELSA_SQLpassdb.equals("")) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        // From Honeycomb on, the task runs on the shared pool
                                        // rather than the default executor; older versions use
                                        // plain execute.
                                        new Async_CekDisposedAndSTARTSQLELSA().executeOnExecutor(threadPoolExecutor);
                                    } else {
                                        new Async_CekDisposedAndSTARTSQLELSA().execute("");
                                    }
                                } else {
                                    Setting_variabel.IsUsahaKonekSQLELSA = false;
                                }


                            } else {

                                Setting_variabel.IsUsahaKonekSQLELSA = false;
                            }

                        } else {
                            Setting_variabel.IsUsahaKonekSQLELSA = false;
                        }


                    } else {

                        // The Toast needs ChatActivity.context and is skipped when it is null; the
                        // flag is cleared either way.
                        if (ChatActivity.context != null)
                            Toast.makeText(ChatActivity.context, "Cannot open database, please contact ELSA administrator", Toast.LENGTH_LONG).show();
                        Setting_variabel.IsUsahaKonekSQLELSA = false;

                    }

                } else {

                    if (ChatActivity.context != null)
                        Toast.makeText(ChatActivity.context, "ELSA login failed, username and password incorrect", Toast.LENGTH_LONG).show();
                    Setting_variabel.IsUsahaKonekSQLELSA = false;

                }

            } else {

                Setting_variabel.IsUsahaKonekSQLELSA = false;
            }


        }


    }


    /**
     * Mutable holder for one JDBC Connection; the field is public, so callers can also assign it
     * directly.
     */
    public static class ListKoneksiSQL {
        public Connection koneksiSQL;


        public ListKoneksiSQL(Connection sql) {
            this.koneksiSQL = sql;
        }

        public void setKoneksiSQL(Connection sql) {
            this.koneksiSQL = sql;
        }

        public Connection getKoneksiSQL() {
            return this.koneksiSQL;
        }

    }


    /**
     * Holder for one ELSA connection. The connect task reads and assigns koneksiSQL directly, and
     * entries may hold null.
     */
    public static class ListKoneksiSQLELSA {
        public Connection koneksiSQL;


        public ListKoneksiSQLELSA(Connection sql) {
            this.koneksiSQL = sql;
        }

        public void setKoneksiSQL(Connection sql) {
            this.koneksiSQL = sql;
        }

        public Connection getKoneksiSQL() {
            return this.koneksiSQL;
        }

    }


    /**
     * Sends a local broadcast with action "local-broadcast" and the extra datanyaELSA; when
     * chatactivity is null the message is dropped.
     */
    private static void publishResults(String data) {
        if (chatactivity != null) {
            Intent intent = new Intent();
            intent.setAction("local-broadcast");
            intent.putExtra("datanyaELSA", data);
            LocalBroadcastManager.getInstance(chatactivity).sendBroadcast(intent);
        }
    }


    /**
     * Uses chatactivity's ConnectivityManager if it is set, otherwise mService's, and returns
     * false when neither is set. A network that is still connecting counts as connected.
     */
    public static boolean IsConnectInternet() {
        boolean connected = false;
        if (chatactivity != null) {

            ConnectivityManager conMgr = (ConnectivityManager) chatactivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                connected = true;
            } else {
                connected = false;
            }
        } else if (mService != null) {

            ConnectivityManager conMgr = (ConnectivityManager) mService.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                connected = true;
            } else {
                connected = false;
            }
        } else connected = false;
        return connected;
    }


    /**
     * Entry point for the ELSA connection. It does nothing unless both SQL credentials are
     * non-empty, or while IsUsahaKonekSQLELSA shows an attempt in progress.
     */
    public static void CekDisposedAndSTARTSQLELSA() {
        if (!ELSA_SQLuserdb.equals("") && !ELSA_SQLpassdb.equals("")) {
            System.out.println("CekDisposedAndSTARTSQLELSA IsUsahaKonekSQLELSA:" + IsUsahaKonekSQLELSA);
            if (!IsUsahaKonekSQLELSA) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new Async_CekDisposedAndSTARTSQLELSA().executeOnExecutor(threadPoolExecutor);
                } else {
                    new Async_CekDisposedAndSTARTSQLELSA().execute("");
                }
            }
        }

    }


    /**
     * Opens one connection to the main database and closes it at once, which loads the driver and
     * tests the login. All failures are swallowed, and nothing reports the outcome.
     */
    public static void deklarasi_conn_global() {
        try {
            String driver = "net.sourceforge.jtds.jdbc.Driver";
            Class.forName(driver).newInstance();
            DriverManager.getConnection(mykoneksi_sql, userdb, passdb).close();

        } catch (Exception e) {

        }

    }


    /**
     * Each of the size rounds picks an index from 0 to 61 with Math.random and appends that piece
     * of the split alphabet. A size of 0 or less gives "".
     */
    public static String GetKodeUnik(int size) {
        String ret = "";
        String ch = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int length = ch.length();
        String chars[] = null;
        chars = ch.split("");
        for (int i = 0; i < size; i++) {
            ret += chars[(int) (Math.random() * length)];
        }
        return ret;
    }


    public static String generate_kodepesan(String idasal, String idtujuan) {

        Date today = Calendar.getInstance().getTime();

        // "kk" is the 1–24 hour, so midnight prints as 24. The stamp is 17 digits: year, month,
        // day, hour, minute, second and milliseconds.
        SimpleDateFormat formatterx = new SimpleDateFormat("yyyyMMddkkmmssSSS");

        String tanggal = formatterx.format(today);


        String kodeunik = GetKodeUnik(15);
        // Example: idasal "12" and idtujuan "34" give "S12/D34/" followed by the 17-digit stamp,
        // "/" and 15 random characters.
        return "S" + idasal + "/D" + idtujuan + "/" + tanggal + "/" + kodeunik;
    }


    public static String generate_kodeACP(String nouser) {

        Date today = Calendar.getInstance().getTime();

        SimpleDateFormat formatterx = new SimpleDateFormat("yyyyMMddkkmmssSSS");

        String tanggal = formatterx.format(today);


        String kodeunik = GetKodeUnik(15);
        // Same layout as generate_kodepesan, but with an "R" prefix and a single user id.
        return "R" + nouser + "/" + tanggal + "/" + kodeunik;
    }


    public static String generate_kodeFeeds(String nouser, Date today) {

        // "hh" is the 12-hour clock (01–12) with no AM/PM marker, so a morning and an evening time
        // print the same hour. "SSSS" pads milliseconds to four digits, making an 18-digit stamp.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmssSSSS");
        String tgl = formatter.format(today);
        String kodeunik = GetKodeUnik(15);
        return "R" + nouser + "/" + tgl + "/" + kodeunik;
    }


    public static String generate_kodeImage(String nouser, Date today) {

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddhhmmssSSSS");
        String tgl = formatter.format(today);
        String kodeunik = GetKodeUnik(15);
        // Same stamp as generate_kodeFeeds, but the parts are joined with hyphens and there is no
        // prefix.
        return nouser + "-" + tgl + "-" + kodeunik;
    }


    /**
     * Adds String.hashCode to the sum of the character codes of the MD5 digest written in decimal.
     * A 128-bit value has at most 39 digits, and after padding there are 32 to 39 digits worth 48
     * to 57 each, so the sum lies between 1536 and 2223. If MD5 is unavailable, the plain hashCode
     * is returned.
     */
    public static int getUniqueInteger(String name) {
        String plaintext = name;
        final MessageDigest m;
        int hash = plaintext.hashCode();


        try {
            m = MessageDigest.getInstance("MD5");
            m.reset();
            m.update(plaintext.getBytes());
            byte[] digest = m.digest();
            BigInteger bigInt = new BigInteger(1, digest);
            String hashtext = bigInt.toString(10);

            // Left-pads with '0' to 32 digits; this only matters for digests whose decimal form is
            // shorter.
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }

            int jumlah = 0;

            for (int i = 0; i < hashtext.length(); i++) {
                char character = hashtext.charAt(i);
                jumlah = jumlah + character;

            }

            // Plain int addition, so a hashCode near Integer.MAX_VALUE wraps to a negative value.
            hash = (hash + jumlah);
            //plaintext based on unique string may return positive/negative value based on its length
            //on comparison you should refer its absolute value

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();
        }
        return hash;
    }


    /**
     * Greedy word wrap on spaces. Trace with "ab cd ef" and max 5: "ab " makes lineLen 3, "cd"
     * fits (2+3=5), making lineLen 6, and "ef" (2+6>5) starts a new line, giving ["ab cd ", "ef
     * "]. Trailing spaces stay on each line.
     */
    public static String[] splitStringkeArray(String input, int maxCharInLine) {
        StringTokenizer tok = new StringTokenizer(input, " ");
        StringBuilder output = new StringBuilder(input.length());
        int lineLen = 0;

        while (tok.hasMoreTokens()) {
            String word = tok.nextToken();
            // A word longer than the limit is cut into slices. Starting from lineLen 0 with max 3,
            // "abcdefgh" gives "abc", "def" and then "gh " on the current line.
            while (word.length() > maxCharInLine) {
                output.append(word.substring(0, maxCharInLine - lineLen) + "\n");
                word = word.substring(maxCharInLine - lineLen);
                lineLen = 0;
            }
            if (word.length() + lineLen > maxCharInLine) {
                output.append("\n");
                lineLen = 0;
            }
            output.append(word + " ");
            lineLen += word.length() + 1;
        }

        // split drops trailing empty strings, so there is no empty last line.
        return output.toString().split("\n");
    }


    /**
     * Avoids repeating the maker when the model already starts with it; the comparison is
     * case-sensitive. Example: manufacturer "abc" with model "XY-1" gives "Abc XY-1".
     */
    public static String getDeviceKodeName() {
        String str = "";
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            str = capitalize(model);
        } else {
            str = capitalize(manufacturer) + " " + model;
        }

        return str;
    }

    /**
     * Upper-cases the first letter at the start and the first letter after each whitespace;
     * non-letters in between do not reset the flag. Example: "x 2go" becomes "X 2Go". Null or
     * empty input is returned unchanged.
     */
    private static String capitalize(String text) {
        String str = text;
        if (!TextUtils.isEmpty(str)) {
            char[] arr = str.toCharArray();
            boolean capitalizeNext = true;
            String phrase = "";
            for (char c : arr) {
                if (capitalizeNext && Character.isLetter(c)) {
                    phrase += Character.toUpperCase(c);
                    capitalizeNext = false;
                    continue;
                } else if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                phrase += c;
            }
            str = phrase;
        }
        return str;
    }


}
