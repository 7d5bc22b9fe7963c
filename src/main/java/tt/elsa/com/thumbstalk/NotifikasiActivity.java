/*
 * Shows the current user's incoming friend requests. onCreate reads Nama, UserID and StatusFreq
 * from the launching intent, clears the matching system notification, then starts
 * Async_Ambil_Notifikasi_JSON. That task posts a SQL query to the server on a worker thread and
 * parses the JSON reply into list_tmp. Its onPostExecute then merges those rows into
 * list_model_notifikasi, the list behind the adapter of the list view. The list and the adapter
 * are built in onCreate before the task starts, so they already exist when the task finishes on
 * the main thread.
 */
package tt.elsa.com.thumbstalk;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.bluelinelabs.logansquare.LoganSquare;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter.Adapter_Friend_Request;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom.Kolom_Friendreq;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Friend_Request;

public class NotifikasiActivity extends AppCompatActivity {

    /**
     * Shared with adapter_notifikasi as the same instance. It is only changed on the main thread
     * in onPostExecute, which then calls notifyDataSetChanged so the list view redraws.
     */
    private ArrayList<Model_Friend_Request> list_model_notifikasi = new ArrayList<>();
    private Adapter_Friend_Request adapter_notifikasi;
    ObservableListView listview_notifikasi;

    private Thread.UncaughtExceptionHandler defaultUEH;
    String Nama;
    String UserID;
    String StatusFreq;

    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.d("", "Uncaught exception start!!!!!!");
            ex.printStackTrace();
            Intent restartServiceIntent = new Intent(getApplicationContext(), ChatService.class);

            restartServiceIntent.putExtra("crash", true);

            restartServiceIntent.setPackage(getPackageName());
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);

            System.exit(2);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifikasi);
        listview_notifikasi = (ObservableListView) findViewById(R.id.listview);
        adapter_notifikasi = new Adapter_Friend_Request(this, list_model_notifikasi);
        listview_notifikasi.setAdapter(adapter_notifikasi);

        // If the intent carries no extras, getExtras returns null and the first getString throws.
        // The empty catch then leaves Nama, UserID and StatusFreq null instead of stopping the
        // activity.
        try {
            Bundle myBundle = getIntent().getExtras();
            Nama = myBundle.getString("Nama");
            UserID = myBundle.getString("UserID");
            StatusFreq = myBundle.getString("StatusFreq");
        } catch (Exception e) {
        }
        // The id is derived from the sender's name and the status text, so it must be built the
        // same way wherever the notification was posted. With missing extras, Java concatenates
        // two nulls as "nullnull", which still yields an id to cancel.
        int IdUnik = Setting_variabel.getUniqueInteger(Nama + StatusFreq);
        cancelNotification(IdUnik);

        //ambil dari server

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, plain execute runs tasks one at a time on a single shared thread,
            // so the task goes to the app's shared pool instead. Older releases fall back to
            // execute.
            new Async_Ambil_Notifikasi_JSON().executeOnExecutor(Setting_variabel.threadPoolExecutor);
        } else {
            new Async_Ambil_Notifikasi_JSON().execute("");
        }
    }

    /**
     * Catches any exception from the notification manager, so a failed cancel never stops
     * onCreate.
     */
    public void cancelNotification(int notifyId) {
        try {
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(notifyId);
        } catch (Exception e) {

        }
    }
    /**
     * Downloads pending friend requests on a worker thread. gagal, ada and list_tmp are written in
     * doInBackground and read only in onPostExecute, which AsyncTask runs after doInBackground
     * returns, so they need no locking.
     */
    class Async_Ambil_Notifikasi_JSON extends AsyncTask<String, String, String> {


        private boolean gagal;

        boolean ada;
        ArrayList<Model_Friend_Request> list_tmp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts from the failing state: gagal stays true unless a request completes, and ada
            // stays false unless at least one row is parsed.
            gagal = true;
            ada = false;
            list_tmp = new ArrayList<>();
        }

        @Override
        protected String doInBackground(String... message) {


            // Pool threads are reused, and Looper.prepare throws if the thread already has a
            // looper. It is therefore only called when none exists, so code on this thread that
            // needs a looper can run.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            try {
                String query = "";

                // Returns UserID, Email and Nama of every user with a pending REQ request
                // addressed to the current user. The inner select finds the sender in the current
                // user's DetailTeman rows, and the outer where keeps only senders for whom it is
                // null, meaning they are not friends yet.
                query = "select a.UserID as UserID,a.Email as Email,a.NamaLengkap as Nama from(select mp.UserID,mp.Email,mp.NamaLengkap,(select dt.TemanID from DetailTeman dt where dt.userid='" + Setting_variabel.UserID + "' and dt.TemanID=pr.SourceID) tmpcak from PendingRequest pr, MasterPengguna mp " +
                        "where mp.UserID=pr.SourceID and pr.DestinationID='" + Setting_variabel.UserID + "' and pr.StatusRequest='REQ') as a where a.tmpcak is null";

                // try the two online servers in turn (the local one once) until a non-empty response
                boolean suksesA = false;
                String responseStrA = "";
                int TOGGLE = 0;
                String dataUrl = "";
                // Trace with IsTestLokal false: the first pass posts to url_online and sets TOGGLE
                // to 1. A failure or an empty body there leaves suksesA false, so a second pass
                // posts to url_online2 and sets TOGGLE back to 0, after which the loop ends
                // whatever the outcome. A non-empty first body ends it at once. In local mode
                // TOGGLE never leaves 0, so one pass ends it.
                while (suksesA == false) {
                    // A fresh buffer on each pass, so a failed first attempt leaves nothing in the
                    // second reply.
                    final StringBuffer response = new StringBuffer();
                    if (Setting_variabel.IsTestLokal == false) {
                        if (TOGGLE == 0) {
                            dataUrl = "http://" + Setting_variabel.url_online;
                            TOGGLE = 1;
                        } else {
                            dataUrl = "http://" + Setting_variabel.url_online2;
                            TOGGLE = 0;
                        }
                    } else {
                        dataUrl = "http://" + Setting_variabel.url_lokal;
                    }
                    if (Setting_variabel.enable_debug) {
                        System.out.println("POST: " + dataUrl);
                    }
                    String dataUrlParameters = "";
                    dataUrlParameters += Setting_variabel.getFormatSELECTPOST(query);

                    HttpURLConnection connection = null;
                    try {
                        //Create connection
                        URL url;
                        url = new URL(dataUrl);
                        connection = (HttpURLConnection) url.openConnection();

                        // Only connecting is bounded, at 5000 ms. Reading uses the connection's
                        // default timeout.
                        connection.setConnectTimeout(5000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded");

                        connection.setRequestProperty("Content-Length", "" +
                                Integer.toString(dataUrlParameters.getBytes().length));
                        connection.setRequestProperty("Content-Language", "en-US");

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        // setDoOutput(true) is what lets getOutputStream below send the form body
                        // with the POST.
                        connection.setDoOutput(true);

                        //Send request
                        DataOutputStream wr = new DataOutputStream(
                                connection.getOutputStream());
                        wr.writeBytes(dataUrlParameters);
                        wr.flush();
                        wr.close();

                        //Get Response
                        InputStream is = connection.getInputStream();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;

                        // Each line is followed by '\r', so a body of the two lines "[" and "]"
                        // becomes "[\r]\r". The later trim() drops the separators, and a body of
                        // only blank lines counts as empty.
                        while ((line = rd.readLine()) != null) {
                            response.append(line);
                            response.append('\r');

                        }
                        // Reached only after the whole body was read. Any exception on the way
                        // jumps to the catch, which marks this attempt as failed.
                        gagal = false;
                        rd.close();
                        is.close();
                    } catch (Exception e) {
                        gagal = true;
                        e.printStackTrace();
                        System.out.println("response:" + e.getMessage());
                    } finally {

                        if (connection != null) {
                            // Runs after success and failure alike, so each pass releases its
                            // connection before the next one opens another.
                            connection.disconnect();
                        }
                    }
                    responseStrA = response.toString();
                    if (gagal) {
                        suksesA = TOGGLE == 0;
                    } else {
                        if (!responseStrA.trim().equals("") || TOGGLE == 0) {
                            suksesA = true;
                        }
                    }
                }
                System.out.println("SERVER RESPONSE A:" + responseStrA);

                // An empty reply after the loop also sets gagal, so onPostExecute shows the error
                // toast even when the last request itself completed.
                if (!responseStrA.trim().equals("")) {
                    try {
                        // LoganSquare maps each JSON object to a Kolom_Friendreq. Each row becomes
                        // a model with StatusRequest fixed to "REQ", matching the query's filter,
                        // and ada turns true on the first row. Malformed JSON raises IOException,
                        // which sets gagal instead.
                        List<Kolom_Friendreq> parsed = LoganSquare.parseList(responseStrA, Kolom_Friendreq.class);
                        for (Kolom_Friendreq kolom : parsed) {
                            Model_Friend_Request item = new Model_Friend_Request();
                            item.UserID = kolom.UserID;
                            item.Email = kolom.Email;
                            item.Nama = kolom.Nama;
                            item.StatusRequest="REQ";
                            list_tmp.add(item);
                            ada = true;
                        }
                    } catch (IOException e) {
                        gagal = true;
                        e.printStackTrace();
                    }


                } else {
                    gagal = true;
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
            if (gagal) {
                Toast.makeText(NotifikasiActivity.this, "Cannot reach the server, please try again", Toast.LENGTH_LONG).show();
            }
            // Merges by UserID. For each downloaded row, Collections2.filter gives a live view of
            // the listed entries with the same id. A match leaves the existing entry untouched,
            // and only unlisted ids get a copied model appended. Example: listed {A} plus
            // downloaded {A, B, B} gives {A, B}, because the second B already finds the first one
            // just added.
            if (ada) {
                for (int i = 0; i < list_tmp.size(); i++) {
                    // Copies the loop index into a final variable so the anonymous Predicate can
                    // capture it. The predicate is only evaluated by the size calls within this
                    // same iteration.
                    final int finalI = i;
                    Predicate<Model_Friend_Request> predicate = new Predicate<Model_Friend_Request>() {
                        @Override
                        public boolean apply(Model_Friend_Request input) {
                            return input.getUserID().equals(list_tmp.get(finalI).getUserID());
                        }
                    };
                    Collection<Model_Friend_Request> result = Collections2.filter(list_model_notifikasi, predicate);
                    // The null branch and the empty-match branch append the same copied fields, so
                    // a row is added whenever no listed entry shares its UserID.
                    if (result != null) {
                        Log.e("", "ADA");
                        if (result.size() > 0) {
                            Log.e("", ">0");
                            for (int j = 0; j < result.size(); j++) {
                                Log.e("", "COBA");
                            }
                        } else {
                            Log.e("", "TIDAK ADA - tambah " + list_tmp.get(finalI).getUserID());
                            Model_Friend_Request item = new Model_Friend_Request();
                            item.UserID = list_tmp.get(finalI).getUserID();
                            item.Email = list_tmp.get(finalI).getEmail();
                            item.Nama = list_tmp.get(finalI).getNama();
                            item.StatusRequest = list_tmp.get(finalI).getStatusRequest();
                            list_model_notifikasi.add(item);
                        }
                    } else {
                        Log.e("", "TIDAK ADA - tambah " + list_tmp.get(finalI).getUserID());
                        Model_Friend_Request item = new Model_Friend_Request();
                        item.UserID = list_tmp.get(finalI).getUserID();
                        item.Email = list_tmp.get(finalI).getEmail();
                        item.Nama = list_tmp.get(finalI).getNama();
                        item.StatusRequest = list_tmp.get(finalI).getStatusRequest();
                        list_model_notifikasi.add(item);
                    }
                }
                // Called once after all appends, and only when ada is true, so the adapter
                // refreshes a single time per download.
                adapter_notifikasi.notifyDataSetChanged();
            }
        }


    }
}
