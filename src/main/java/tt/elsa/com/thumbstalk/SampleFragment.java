/*
 * Turns a scanned barcode into a friend invitation. The scan callback set in onCreate takes the
 * text before the first "<split>" and checks that it looks like an e-mail address. It then starts
 * Async_InviteByEmail_JSON, which asks the server for that user and, for each row returned, sends
 * a friend request through Setting_variabel.mService. The callback and the task share
 * masih_ada_dialog and email_add_terakhir. The first blocks new scans while an invite or a dialog
 * is pending; the second holds the last address invited successfully, so scanning it again only
 * shows a notice.
 */
package tt.elsa.com.thumbstalk;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bluelinelabs.logansquare.LoganSquare;
import com.google.zxing.Result;
import com.welcu.android.zxingfragmentlib.BarCodeScannerFragment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom.Kolom_Teman;

public class SampleFragment extends BarCodeScannerFragment {
    /**
     * Set true before an invite starts or a dialog opens, and cleared only by a dialog's OK
     * button. Scans that arrive in between are ignored.
     */
    boolean masih_ada_dialog = false;
    /**
     * Starts empty and is written only after a successful invite, so the first scan of any address
     * goes to the server.
     */
    String email_add_terakhir = "";

    @Override
    public int getRequestedCameraId() {
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the handler that receives each decoded Result from the scanner base class.
        setmCallBack(new IResultCallback() {

            @Override
            public void result(Result lastResult) {
                System.out.println("hasil:" + lastResult.toString());
                try {
                    // Only the part before the first "<split>" is used. Text without the marker
                    // gives the whole string as data[0].
                    String[] data = lastResult.toString().split("<split>");
                    if (data != null && data.length > 0) {
                        try {
                            if (data[0].matches("[\\s]*[\\w\\W\\s]*@([\\W\\s\\w]*[\\.][\\w\\W]*)[\\w\\W\\s]*?") && masih_ada_dialog == false) {

                                // Only an address that differs from the last successful one starts
                                // a server round trip. The flag is raised first, so further scans
                                // wait for the dialog that the task will open.
                                if (!email_add_terakhir.equals(data[0])) {
                                    masih_ada_dialog = true;
                                    // Same executor choice as the notification download: the
                                    // shared pool from Honeycomb on, plain execute before.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        new Async_InviteByEmail_JSON(data[0]).executeOnExecutor(Setting_variabel.threadPoolExecutor);
                                    } else {
                                        new Async_InviteByEmail_JSON(data[0]).execute("");
                                    }
                                } else {
                                    // Scanning the last address again shows a notice instead, and
                                    // its OK button is what lowers the flag.
                                    masih_ada_dialog=true;
                                    new MaterialDialog.Builder(AddFriendActivity.context)
                                            .title(null)
                                            .content("Your request already sent")
                                            .positiveText("OK")
                                            .theme(Theme.LIGHT)
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    masih_ada_dialog = false;
                                                }
                                            })
                                            .show();
                                }
                            }

                        } catch (PatternSyntaxException e) {
                        }
                    }
                } catch (Exception e) {
                    // Any other exception while handling the scan ends in this toast. A
                    // PatternSyntaxException from the match is swallowed by the inner catch
                    // instead.
                    Toast.makeText(getActivity(), "Invalid format", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Looks up the scanned address and sends friend requests on a worker thread. onPostExecute
     * opens a dialog in either outcome, and that dialog's OK button is what clears
     * masih_ada_dialog.
     */
    class Async_InviteByEmail_JSON extends AsyncTask<String, String, String> {


        private boolean gagal;
        private String email;
        boolean ada;

        /**
         * Kept per task, so onPostExecute reports and records the same address that was queried.
         */
        public Async_InviteByEmail_JSON(String email) {
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            gagal = true;
            ada = false;
        }

        @Override
        protected String doInBackground(String... message) {


            // Prepares a looper only when the pooled thread has none, since Looper.prepare throws
            // on a second call on the same thread.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            try {
                String query = "";

                query = "declare @userid as varchar(MAX) set @userid='" + Setting_variabel.UserID + "' select a.UserID as UserID,a.Email,a.NamaLengkap,isnull(a.tmpcekudasent,'')as KirimStatus,isnull(a.tmpcekdapatreq,'')as TerimaStatus from( " +
                        "select mp.UserID,mp.Email,mp.NamaLengkap,(select dt.TemanID from DetailTeman dt where dt.userid=@userid and " +
                        "dt.TemanID=mp.UserID) tmpcekfriend,(select pr.StatusRequest from PendingRequest pr where pr.SourceID=@userid and " +
                        "pr.DestinationID=mp.UserID) tmpcekudasent,(select pr.StatusRequest " +
                        "from PendingRequest pr where pr.SourceID=mp.UserID and pr.DestinationID=@userid) tmpcekdapatreq " +
                        "from MasterPengguna mp where mp.Email='" + email.replace("'", "''") + "' and mp.userid!=@userid)a where a.tmpcekfriend is null";

                // try the two online servers in turn (the local one once) until a non-empty response
                boolean suksesC = false;
                String responseStrC = "";
                int TOGGLE = 0;
                String dataUrl = "";
                // Same two-server loop as the notification download: at most two passes online,
                // url_online and then url_online2, and exactly one in local mode. A non-empty body
                // on the first pass stops it early.
                while (suksesC == false) {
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

                        connection.setConnectTimeout(5000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded");

                        connection.setRequestProperty("Content-Length", "" +
                                Integer.toString(dataUrlParameters.getBytes().length));
                        connection.setRequestProperty("Content-Language", "en-US");

                        connection.setUseCaches(false);
                        connection.setDoInput(true);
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

                        while ((line = rd.readLine()) != null) {
                            response.append(line);
                            response.append('\r');

                        }
                        gagal = false;
                        rd.close();
                        is.close();
                    } catch (Exception e) {
                        gagal = true;
                        e.printStackTrace();
                        System.out.println("response:" + e.getMessage());
                    } finally {

                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    // Which dialog appears later depends only on ada, not on gagal.
                    responseStrC = response.toString();
                    if (gagal) {
                        suksesC = TOGGLE == 0;
                    } else {
                        if (!responseStrC.trim().equals("") || TOGGLE == 0) {
                            suksesC = true;
                        }
                    }
                }
                System.out.println("Server response:" + responseStrC);

                // An empty reply leaves ada false, so the task ends with the could-not-invite
                // dialog.
                if (!responseStrC.trim().equals("")) {

                    try {
                        List<Kolom_Teman> parsed = LoganSquare.parseList(responseStrC, Kolom_Teman.class);
                        for (Kolom_Teman kolom : parsed) {

                            String userid = kolom.UserID;
                            // A request is sent for each returned row only while
                            // Setting_variabel.mService is set. With it null nothing is sent and
                            // ada stays false, so the failure dialog appears even when the address
                            // exists.
                            if (Setting_variabel.mService != null) {
                                Setting_variabel.mService.KirimPaketFREQ(userid, Setting_variabel.UserID, userid, "REQ", Setting_variabel.NamaPengguna);
                                ada = true;
                            }
                        }
                    } catch (IOException e) {
                        // Malformed JSON is only logged, and ada stays false.
                        e.printStackTrace();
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
            // Both branches raise masih_ada_dialog again, though it is already true from the scan,
            // and lower it only when OK is pressed.
            if (!ada) {
                masih_ada_dialog=true;
                new MaterialDialog.Builder(AddFriendActivity.context)
                        .title(null)
                        .content("Could not invite \"" + email + "\"")
                        .positiveText("OK")
                        .theme(Theme.LIGHT)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                masih_ada_dialog=false;
                            }
                        })
                        .show();
            } else {
                masih_ada_dialog=true;
                new MaterialDialog.Builder(AddFriendActivity.context)
                        .title(null)
                        .content("Your request has been sent to \"" + email + "\"")
                        .positiveText("OK")
                        .theme(Theme.LIGHT)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                masih_ada_dialog=false;
                            }
                        })
                        .show();

                // Recorded only on success. A failed address can be scanned and tried again, while
                // a successful one gets the already-sent notice.
                email_add_terakhir = email;
            }
        }

    }

}
