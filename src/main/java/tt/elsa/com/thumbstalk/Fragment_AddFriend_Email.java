/*
 * Sends friend requests by email address. Tapping the button, or pressing Enter, trims the input,
 * starts a background task and clears the field. The task builds a SQL query text and posts it to
 * the server, trying up to two online hosts or a single local host. It parses the JSON reply into
 * Kolom_Teman rows and sends a REQ packet for each row through the shared
 * Setting_variabel.mService. onPostExecute then shows a success or failure dialog on
 * AddFriendActivity.context.
 */
package tt.elsa.com.thumbstalk;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bluelinelabs.logansquare.LoganSquare;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom.Kolom_Teman;

public class Fragment_AddFriend_Email extends Fragment {
    FancyButton btn_invite;
    EditText edittext_input;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_add_friend_email, container, false);
        btn_invite=(FancyButton)rootView.findViewById(R.id.btn_invite);
        edittext_input=(EditText)rootView.findViewById(R.id.email);

        btn_invite.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                String input=edittext_input.getText().toString();
                input=input.trim();

                // Empty or whitespace-only input does nothing: no task starts and the field is not
                // cleared.
                if(!input.equals("")){
                    int sdk = android.os.Build.VERSION.SDK_INT;
                    // From Honeycomb on, AsyncTask.execute runs tasks one after another on a
                    // single thread. Running on the shared pool lets this request proceed
                    // alongside other tasks.
                    if(sdk >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        new Async_InviteByEmail_JSON(input).executeOnExecutor(Setting_variabel.threadPoolExecutor);
                    }else{
                        new Async_InviteByEmail_JSON(input).execute("");
                    }

                    // Clearing the field right away is harmless, because the task has already
                    // copied the address into its own field.
                    edittext_input.setText("");
                }
            }
        });

        edittext_input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event for the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Enter on key-down takes the same path as a tap. Key-up is ignored, so one
                    // press sends one request. Returning false lets the event continue to default
                    // handling.
                    btn_invite.performClick();
                    return false;
                }
                return false;
            }
        });


        return rootView;
    }

    class Async_InviteByEmail_JSON extends AsyncTask<String, String, String> {
        /**
         * gagal marks the latest attempt as failed, through a network error or an empty result.
         * ada becomes true once at least one request packet has been sent. onPostExecute looks
         * only at ada.
         */
        private boolean gagal;
        boolean ada;
        private String email;

        public Async_InviteByEmail_JSON(String email){
            this.email=email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both flags are reset on the UI thread before the background work starts.
            gagal=true;
            ada=false;
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected String doInBackground(final String... message) {
            // Pool threads can be reused between tasks, and Looper.prepare throws if the thread
            // already has a Looper, hence the check.
            if (Looper.myLooper() == null)
            {
                Looper.prepare();
            }
            try {
                // escape tanda kutip agar input tidak keluar dari literal SQL
                String safeEmail = email.replace("'", "''");
                // The query selects users whose email matches exactly, excluding the current user.
                // For each one it adds three subqueries: an existing friend row, the status of any
                // request the current user sent, and the status of any request received from them.
                // The outer filter drops existing friends, and isnull turns missing statuses into
                // ''.
                String query = "declare @userid as varchar(MAX) " +
                        "set @userid='"+Setting_variabel.UserID+"' " +
                        "select a.UserID as UserID,a.Email,a.NamaLengkap,isnull(a.tmpcekudasent,'')as KirimStatus,isnull(a.tmpcekdapatreq,'')as TerimaStatus " +
                        "from( " +
                        "select mp.UserID,mp.Email,mp.NamaLengkap," +
                        "(select dt.TemanID from DetailTeman dt where dt.userid=@userid and dt.TemanID=mp.UserID) tmpcekfriend," +
                        "(select pr.StatusRequest from PendingRequest pr where pr.SourceID=@userid and pr.DestinationID=mp.UserID) tmpcekudasent," +
                        "(select pr.StatusRequest from PendingRequest pr where pr.SourceID=mp.UserID and pr.DestinationID=@userid) tmpcekdapatreq " +

                        "from MasterPengguna mp where mp.Email='"+safeEmail+"' and mp.userid!=@userid" +
                        ")a where a.tmpcekfriend is null";

                // TOGGLE chooses the host for the next attempt: 0 means url_online, 1 means
                // url_online2.
                int TOGGLE=0;
                boolean sukses1=false;
                String response1="";
                // Online trace: attempt 1 uses url_online and sets TOGGLE to 1. A non-empty reply
                // ends the loop. Otherwise attempt 2 uses url_online2, TOGGLE returns to 0, and
                // the loop ends whatever the outcome. In local mode TOGGLE stays 0, so there is
                // exactly one attempt.
                while(!sukses1){
                    // A fresh buffer is created for each attempt, so text from a failed attempt is
                    // not carried over.
                    StringBuffer response = new StringBuffer();
                    String dataUrl="";

                    if(!Setting_variabel.IsTestLokal){
                        if(TOGGLE==0){
                            dataUrl="http://"+Setting_variabel.url_online;
                            TOGGLE=1;
                        }else{
                            dataUrl="http://"+Setting_variabel.url_online2;
                            TOGGLE=0;
                        }
                    }else{
                        dataUrl="http://"+Setting_variabel.url_lokal;
                    }

                    if(Setting_variabel.enable_debug){
                        System.out.println("POST: "+dataUrl);
                    }


                    String dataUrlParameters = ""+ Setting_variabel.getFormatSELECTPOST(query);

                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(dataUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        // Only connecting is limited to 5 seconds; no read timeout is set here.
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
                            // Line breaks are replaced by a trailing carriage return after every
                            // line. trim removes it again when the reply is tested for emptiness.
                            response.append(line);
                            response.append('\r');
                        }
                        // gagal is cleared only after the whole body has been read without an
                        // exception.
                        gagal = false;

                        rd.close();
                        is.close();
                    } catch (Exception e) {
                        gagal = true;
                        e.printStackTrace();
                        System.out.println("response:" + e.getMessage());
                    } finally {
                        // The connection is disconnected whether the attempt succeeded or threw.
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    response1=response.toString();

                    // respons kosong atau error: coba server berikutnya, tiap server sekali
                    if(!gagal){
                        // After a successful read, an empty body ends the loop only when TOGGLE is
                        // back to 0, meaning the second host or local mode.
                        if(!response1.trim().equals("") || TOGGLE==0){
                            sukses1=true;
                        }
                    }else{
                        // After a failure, the loop ends only when TOGGLE is 0, so online mode
                        // still tries the second host.
                        sukses1=TOGGLE==0;
                    }
                }
                System.out.println("SERVER RESPONSE A:"+response1);

                // If the final reply is empty, no packet is sent and ada stays false.
                if(!response1.trim().equals("")){
                    try {
                        // LoganSquare maps the JSON array onto Kolom_Teman objects. A parse
                        // failure is caught and leaves ada unchanged.
                        List<Kolom_Teman> lk=LoganSquare.parseList(response1, Kolom_Teman.class);
                        for (Kolom_Teman teman:lk){
                            String userid=teman.UserID;
                            // When no service is bound, matching users are skipped silently and
                            // ada stays false, so the dialog reports a failure.
                            if (Setting_variabel.mService != null) {
                                // The arguments are the target ID, the sender's own ID, the target
                                // ID again, the packet type "REQ" and the sender's display name.
                                Setting_variabel.mService.KirimPaketFREQ(userid, Setting_variabel.UserID, userid, "REQ",Setting_variabel.NamaPengguna);
                                ada=true;
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    this.gagal=true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is always null; onPostExecute relies only on the task's fields.
            return null;
        }

        // can use UI thread here
        @Override
        protected void onProgressUpdate(final String... text) {
            super.onProgressUpdate(text);
        }

        // can use UI thread here
        @Override
        protected void onPostExecute(final String res) {
            // The failure text covers every case where no packet went out: no matching user, a
            // network failure, a parse error or no service.
            if(!ada){
                new MaterialDialog.Builder(AddFriendActivity.context)
                        .title(null)
                        .content("Could not invite \""+email+"\"")
                        .positiveText("OK")
                        .theme(Theme.LIGHT)
                        .show();
            }else{
                new MaterialDialog.Builder(AddFriendActivity.context)
                        .title(null)
                        .content("Your request has been sent to \""+email+"\"")
                        .positiveText("OK")
                        .theme(Theme.LIGHT)
                        .show();
            }
        }
    }
}
