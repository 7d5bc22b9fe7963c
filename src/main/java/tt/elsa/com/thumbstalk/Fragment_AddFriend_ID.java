/*
 * Searches other users by full name and lists the matches so one can be added as a friend. A
 * search starts from the Enter key or the search button once the trimmed text has at least three
 * characters. It runs an AsyncTask that sends one SQL select, wrapped by
 * Setting_variabel.getFormatSELECTPOST, as a form POST to a configured server, then parses the
 * JSON reply with LoganSquare into Model_Search_User items. The task gathers rows in its own list
 * on the worker thread and copies them into list_model_search, the list the adapter shows, only in
 * onPostExecute on the UI thread. A progress dialog blocks the screen from onPreExecute until
 * onPostExecute.
 */
package tt.elsa.com.thumbstalk;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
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

import mehdi.sakout.fancybuttons.FancyButton;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter.Adapter_User_Search;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom.Kolom_Search_User;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Search_User;

public class Fragment_AddFriend_ID extends Fragment {
    FancyButton btn_search;
    EditText edittext_input;
    ObservableListView listview_search_user;
    private Adapter_User_Search adapter_search_user;
    /**
     * Backing list of the adapter. It is created once per fragment instance and changed only in
     * onPostExecute, which then calls notifyDataSetChanged so the list view stays in step.
     */
    private ArrayList<Model_Search_User> list_model_search = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_friend_id, container, false);
        btn_search = (FancyButton) rootView.findViewById(R.id.btn_search);
        listview_search_user = (ObservableListView) rootView.findViewById(R.id.listview);
        adapter_search_user = new Adapter_User_Search(AddFriendActivity.context, list_model_search);
        listview_search_user.setAdapter(adapter_search_user);
        edittext_input = (EditText) rootView.findViewById(R.id.email);
        // Enter runs the same checks as the search button below. Only ACTION_DOWN is handled, so
        // one key press starts one search rather than two (one for down, one for up).
        edittext_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            String input = edittext_input.getText().toString();
                            input = input.trim();
                            // Rules on the trimmed text. Empty text shows the hint and leaves the
                            // field as it is. One or two characters show the same hint and clear
                            // the field. Three or more start a search and clear the field. For
                            // example "  ab " trims to "ab", length 2, so no search is made.
                            if (!input.equals("")) {
                                if (input.length() > 2) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        // From Honeycomb on, the task runs on the shared
                                        // Setting_variabel.threadPoolExecutor instead of the
                                        // default executor; older platforms use plain execute.
                                        new Async_Ambil_Search_User_JSON(input).executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
                                    } else {
                                        new Async_Ambil_Search_User_JSON(input).execute("");
                                    }
                                } else {
                                    new MaterialDialog.Builder(AddFriendActivity.context)
                                            .title(null)
                                            .content("You must enter min 3 character")
                                            .positiveText("OK")
                                            .theme(Theme.LIGHT)
                                            .show();
                                }
                                edittext_input.setText("");
                            } else {
                                new MaterialDialog.Builder(AddFriendActivity.context)
                                        .title(null)
                                        .content("You must enter min 3 character")
                                        .positiveText("OK")
                                        .theme(Theme.LIGHT)
                                        .show();
                            }
                            break;
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still receives
                // the Enter press after the search has been started.
                return false;
            }
        });
        // Same validation and launch as the Enter handler above; keep the two in step when
        // changing either.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = edittext_input.getText().toString();
                input = input.trim();
                if (!input.equals("")) {
                    if (input.length() > 2) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new Async_Ambil_Search_User_JSON(input).executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
                        } else {
                            new Async_Ambil_Search_User_JSON(input).execute("");
                        }
                    } else {
                        new MaterialDialog.Builder(AddFriendActivity.context)
                                .title(null)
                                .content("You must enter min 3 character")
                                .positiveText("OK")
                                .theme(Theme.LIGHT)
                                .show();
                    }
                    edittext_input.setText("");
                } else {
                    new MaterialDialog.Builder(AddFriendActivity.context)
                            .title(null)
                            .content("You must enter min 3 character")
                            .positiveText("OK")
                            .theme(Theme.LIGHT)
                            .show();
                }
            }
        });
        return rootView;
    }


    /**
     * Fetches up to four matching users in the background. Its flags are set in onPreExecute,
     * written in doInBackground and read in onPostExecute, and AsyncTask runs these three in that
     * order. gagal means the server could not be reached or the reply could not be used; ada means
     * at least one row was parsed.
     */
    class Async_Ambil_Search_User_JSON extends AsyncTask<String, String, String> {
        private MaterialDialog dialog;
        private boolean gagal;
        boolean ada;
        ArrayList<Model_Search_User> list_tmp;
        private String input;

        public Async_Ambil_Search_User_JSON(String input) {
            this.input = input;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts as failed and is cleared only after a completed read, so an exception before
            // that point leads to the connection message.
            gagal = true;
            ada = false;
            list_tmp = new ArrayList<>();
            // Neither the back key nor a touch closes this dialog; onPostExecute is the only place
            // it is cancelled.
            dialog = new MaterialDialog.Builder(AddFriendActivity.context)
                    .title("Please Wait..")
                    .content("Searching user")
                    .progress(true, 0)
                    .cancelable(false)
                    .autoDismiss(false)
                    .theme(Theme.LIGHT)
                    .show();
        }

        @Override
        protected String doInBackground(String... message) {
            // Gives the worker thread a Looper if it has none, since pool threads start without
            // one.
            if (Looper.myLooper() == null) Looper.prepare();
            try {
                // The query returns at most four users whose NamaLengkap contains the input
                // anywhere. It leaves out the current user and anyone already in DetailTeman for
                // them. For each user it also reports the StatusRequest of a pending request in
                // each direction, or an empty string when there is none. Single quotes in the
                // input are doubled so the text stays inside its SQL string literal.
                String query = "declare @userid as varchar(MAX) " +
                        "set @userid='" + Setting_variabel.UserID + "' " +
                        "select top 4 a.UserID as UserID,a.Email as Email,a.NamaLengkap as Nama,isnull(a.tmpcekudasent,'')as StatusKirimRequest,isnull(a.tmpcekdapatreq,'')as StatusTerimaRequest from( " +
                        "select mp.UserID,mp.Email,mp.NamaLengkap,(select dt.TemanID from DetailTeman dt where dt.userid=@userid and dt.TemanID=mp.UserID)" +
                        " tmpcekfriend,(select pr.StatusRequest from PendingRequest pr where pr.SourceID=@userid and pr.DestinationID=mp.UserID)" +
                        " tmpcekudasent,(select pr.StatusRequest from PendingRequest pr where pr.SourceID=mp.UserID and pr.DestinationID=@userid) tmpcekdapatreq" +
                        " from MasterPengguna mp where mp.NamaLengkap like '%" + input.replace("'", "''") + "%' and mp.userid!=@userid)a where a.tmpcekfriend is null";

                int TOGGLE = 0;
                boolean suksesA = false;
                String responseStrA = "";
                // Tries the two online servers in turn (the local one once) until a reply with content arrives
                while (!suksesA) {
                    StringBuffer response = new StringBuffer();
                    String dataUrl;
                    if (!Setting_variabel.IsTestLokal) {
                        // Trace with online servers. Pass 1 uses url_online and sets TOGGLE to 1;
                        // it ends the loop only if a non-empty reply was read. Otherwise pass 2
                        // uses url_online2 and sets TOGGLE back to 0, and the loop then ends
                        // whatever happens. In local mode TOGGLE stays 0, so one pass always ends
                        // it.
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
                    if (Setting_variabel.enable_debug)
                        System.out.println("POST: " + dataUrl);

                    String dataUrlParameters = "" + Setting_variabel.getFormatSELECTPOST(query);
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(dataUrl);
                        connection = (HttpURLConnection) url.openConnection();
                        // Connecting gives up after five seconds, which throws and counts as a
                        // failed pass.
                        connection.setConnectTimeout(5000);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded");
                        connection.setRequestProperty("Content-Length", ""
                                + Integer.toString(dataUrlParameters.getBytes().length));
                        connection.setRequestProperty("Content-Language", "en-US");
                        connection.setUseCaches(false);
                        connection.setDoInput(true);
                        connection.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                        wr.writeBytes(dataUrlParameters);
                        wr.flush();
                        wr.close();
                        InputStream is = connection.getInputStream();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null) {
                            response.append(line);
                            // Each line is kept with a '\r' after it. The trimmed-empty checks
                            // below ignore these, and the JSON parser reads them as whitespace.
                            response.append('\r');
                        }
                        // Set only after the whole body has been read.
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
                    responseStrA = response.toString();
                    if (!gagal) {
                        // A reply is accepted if it has content, or on the last allowed pass even
                        // when empty. A failed pass ends the loop only on the last pass, when
                        // TOGGLE is back to 0.
                        if (!responseStrA.trim().equals("") || TOGGLE == 0) suksesA = true;
                    } else {
                        suksesA = TOGGLE == 0;
                    }
                }
                System.out.println("SERVER RESPONSE A:" + responseStrA);
                // An empty reply after the last pass is treated as not reaching the server, so the
                // user sees the connection message rather than "not found".
                if (!responseStrA.trim().equals("")) {
                    try {
                        // Expects a JSON array of objects with the fields of Kolom_Search_User. An
                        // empty array parses to no rows, leaving ada false and gagal false, which
                        // leads to the "not found" message.
                        List<Kolom_Search_User> listdata = LoganSquare.parseList(responseStrA, Kolom_Search_User.class);
                        for (Kolom_Search_User kolom : listdata) {
                            Model_Search_User item = new Model_Search_User();
                            item.UserID = kolom.UserID;
                            item.Email = kolom.Email;
                            item.Nama = kolom.Nama;
                            item.StatusKirimRequest = kolom.StatusKirimRequest;
                            item.StatusTerimaRequest = kolom.StatusTerimaRequest;
                            list_tmp.add(item);
                            ada = true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON is reported to the user as a server
                        // failure.
                        gagal = true;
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
            // Closes the blocking progress dialog first, whatever the outcome.
            if (dialog.isShowing()) dialog.cancel();
            // Removing the list from itself empties it, so each search replaces the previous
            // results instead of adding to them. The adapter is told at once, so the view drops
            // the old rows even when nothing was found.
            list_model_search.removeAll(list_model_search);
            adapter_search_user.notifyDataSetChanged();
            if (ada) {
                int i;
                // Copies each fetched row unless a row with the same UserID is already in the
                // list, so a duplicated row in the reply keeps only its first copy. Example:
                // fetched IDs A, B, A give a shown list of A, B.
                for (i = 0; i < list_tmp.size(); i++) {
                    final int finalI = i;
                    Predicate<Model_Search_User> predicate = new Predicate<Model_Search_User>() {
                        @Override
                        public boolean apply(Model_Search_User input) {
                            return input.getUserID().equals(list_tmp.get(finalI).getUserID());
                        }
                    };
                    // Collections2.filter returns a live view of list_model_search, not a copy, so
                    // its size includes rows added in earlier passes of this loop.
                    Collection<Model_Search_User> result = Collections2.filter(list_model_search, predicate);
                    if (result != null) {
                        Log.e("", "ADA");
                        // A match means this UserID is already shown; nothing is added and only
                        // log lines are written.
                        if (result.size() > 0) {
                            Log.e("", ">0");
                            for (int j = 0; j < result.size(); j++) {
                                Log.e("", "COBA");
                            }
                        } else {
                            Log.e("", "TIDAK ADA - tambah " + list_tmp.get(finalI).getUserID());
                            Model_Search_User item = new Model_Search_User();
                            item.UserID = list_tmp.get(finalI).getUserID();
                            item.Email = list_tmp.get(finalI).getEmail();
                            item.Nama = list_tmp.get(finalI).getNama();
                            item.StatusKirimRequest = list_tmp.get(finalI).getStatusKirimRequest();
                            item.StatusTerimaRequest = list_tmp.get(finalI).getStatusTerimaRequest();
                            list_model_search.add(item);
                        }
                    } else {
                        Log.e("", "TIDAK ADA - tambah " + list_tmp.get(finalI).getUserID());
                        Model_Search_User item = new Model_Search_User();
                        item.UserID = list_tmp.get(finalI).getUserID();
                        item.Email = list_tmp.get(finalI).getEmail();
                        item.Nama = list_tmp.get(finalI).getNama();
                        item.StatusKirimRequest = list_tmp.get(finalI).getStatusKirimRequest();
                        item.StatusTerimaRequest = list_tmp.get(finalI).getStatusTerimaRequest();
                        list_model_search.add(item);
                    }
                }
                // A single refresh after all rows have been added.
                adapter_search_user.notifyDataSetChanged();
            } else {
                new MaterialDialog.Builder(AddFriendActivity.context)
                        .title(null)
                        .content(gagal ? "Cannot reach the server, please try again" : "Could not found \"" + input + "\"")
                        .positiveText("OK")
                        .theme(Theme.LIGHT)
                        .show();
            }
        }
    }


}
