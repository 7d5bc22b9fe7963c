/*
 * Searches public accounts by name on a remote server and lets the user open a chat window for one
 * of them. Pressing Enter in the text box starts Async_Search_Public_Account_JSON. That task
 * builds a SQL query, posts it to a primary server and then a backup server, and parses the JSON
 * rows into Model_Teman items off the UI thread. It then copies them into list_model_teman on the
 * UI thread, where Adapter_Teman shows them. Tapping a row either warns that the user is staff of
 * that company, or records the account locally and starts or reuses a chat window kept in
 * Setting_variabel.list_window_chat_publicV2.
 */
package tt.elsa.com.thumbstalk;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter.Adapter_Teman;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom.Kolom_Teman;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_MyWork;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Teman;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat_PublicAccountV2;

public class SearchPublicAccountActivity extends AppCompatActivity {
    /**
     * Public and static, so the staff warning shown on a tap can be reached from outside this
     * activity; each staff tap replaces it with a new dialog.
     */
    public static AlertDialog dialog;
    /**
     * Backing list shared with Adapter_Teman; it is created in the constructor so it exists before
     * onCreate hands it to the adapter, and it is changed only on the UI thread, each time
     * followed by notifyDataSetChanged.
     */
    private ArrayList<Model_Teman> list_model_teman ;
    private Adapter_Teman adapter_teman;
    ObservableListView listview_contact;
    EditText edittext_input;
    public SearchPublicAccountActivity(){
        list_model_teman = new ArrayList<>();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_public_account);

        listview_contact=(ObservableListView)findViewById(R.id.listview);
        adapter_teman = new Adapter_Teman(SearchPublicAccountActivity.this,list_model_teman);
        listview_contact.setAdapter(adapter_teman);
        edittext_input=(EditText)findViewById(R.id.email);
        edittext_input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acts only on the key-down event of Enter, so one press starts one search rather
                // than one per down and up event.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_ENTER:
                            String input=edittext_input.getText().toString();
                            input=input.trim();
                            // Blank input does nothing and leaves the box as it is; other input is
                            // checked for length, and the box is cleared either way.
                            if(!input.equals("")){
                                // Needs at least three characters after trimming; for example "
                                // ab " trims to "ab" of length 2 and only shows the warning.
                                if(input.length()>2){
                                    // From Honeycomb on, plain execute() runs tasks one at a time
                                    // on a shared serial queue, so the task is sent to the app's
                                    // own pool instead; older versions fall back to execute().
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        new Async_Search_Public_Account_JSON(input).executeOnExecutor(Setting_variabel.threadPoolExecutor);
                                    }else{
                                        new Async_Search_Public_Account_JSON(input).execute("");
                                    }
                                }else{
                                    new MaterialDialog.Builder(SearchPublicAccountActivity.this)
                                            .title(null)
                                            .content("You must enter min 3 character")
                                            .positiveText("OK")
                                            .theme(Theme.LIGHT)
                                            .show();
                                }
                                edittext_input.setText("");
                            }


                            break;
                        default:
                            break;
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // Enter itself.
                return false;
            }
        });
        listview_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int posisi, long rowId) {
                // posisi indexes list_model_teman directly, because the adapter was built on that
                // same list.
                final Model_Teman model=list_model_teman.get(posisi);
                Log.e("", "KLIK " + model.getUserID());
                Log.e("", "KLIK " + model.getNamaTeman());

                    //PUBLIC atau Private
                    if(model.getUserID().equals(model.getKodeCompany()) && ! model.getUserID().equals(model.getKodeGrup())){
                          Log.e("", "PUBLIC");

                         boolean IsStaff=false;

                        // Matches any work entry of the user whose KodeCompany is the tapped
                        // company's; Collections2.filter returns a lazy view, so the predicate
                        // runs only when size() or iteration walks it.
                        Predicate<Model_MyWork> predicate2 = new Predicate<Model_MyWork>(){
                            public boolean apply(Model_MyWork input){
                                return input.getKodeCompany().equals(model.getKodeCompany());
                            }

                        };

                        Collection<Model_MyWork> result2= Collections2.filter(Setting_variabel.list_daftar_mywork, predicate2);
                        if(result2!=null) {
                            Log.e("", "ADA");
                            // IsStaff becomes true as soon as one entry matches; entries for
                            // companies "C1" and "C2" with a tap on "C1" give true.
                            if (result2.size() > 0) {
                                Log.e("", ">0");
                                for (Model_MyWork val : result2) {
                                    IsStaff=true;
                                }
                            }
                        }

                        // Staff of the company get only the warning dialog: no row is stored and
                        // no chat window is started.
                        if (IsStaff==true) {
                            //SHOW WARNING
                            LayoutInflater layoutInflaterAndroid = LayoutInflater.from(SearchPublicAccountActivity.this);
                            View promptsView = layoutInflaterAndroid.inflate(R.layout.dialog_warning_staff_talk_center, null);

                            AlertDialog.Builder builder_dialog = new AlertDialog.Builder(SearchPublicAccountActivity.this);

                            builder_dialog.setView(promptsView);
                            dialog = builder_dialog.create();
                            // A transparent window background lets the inflated layout's own look
                            // show in place of the default dialog background.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.show();
                        }else{
                            // kept once for the contacts' PUBLIC ACCOUNTS and the talk center's name
                            ChatActivity.datasource.mDb.execSQL("insert or ignore into PublicAccount (KodeAccount,NamaAccount,Foto,KodeCompany) values (?,?,?,?)",
                                    new Object[]{model.getUserID(), model.getNamaTeman(), model.getFoto(), model.getKodeCompany()});
                            // The insert above uses insert or ignore, so a row that would break a
                            // constraint of PublicAccount, such as a repeated key, adds nothing
                            // and raises no error. The friend list in the shared ChatActivity
                            // instance is then refreshed, which needs
                            // Setting_variabel.chatactivity to be set.
                            Setting_variabel.chatactivity.IsiDaftarTeman();
                            // CHECK WINDOW SUDAH ADA
                            Predicate<Model_Window_Chat_PublicAccountV2> predicate = new Predicate<Model_Window_Chat_PublicAccountV2>(){
                                public boolean apply(Model_Window_Chat_PublicAccountV2 input){
                                    // An entry matches only when target user, company and group
                                    // are all equal, so the same company under another group gets
                                    // its own window.
                                    return input.getUserIDTujuan().equals(model.getUserID())
                                            && input.getKodeCompany().equals(model.getKodeCompany())
                                            && input.getKodeGrup().equals(model.getKodeGrup());
                                }

                            };

                            // Looks in the shared window list: a match reuses its stored Intent,
                            // and no match appends a new entry.
                            Collection<Model_Window_Chat_PublicAccountV2> result= Collections2.filter(Setting_variabel.list_window_chat_publicV2, predicate);
                            if(result!=null) {
                                Log.e("", "ADA");
                                if (result.size() > 0) {
                                    Log.e("", ">0");
                                    // Each matching entry restarts its stored Intent with IsUpdate
                                    // true; this code adds entries only when none matches.
                                    for (Model_Window_Chat_PublicAccountV2 val : result) {
                                        //JALANKAN ULANG WINDOW YANG LAMA
                                        Log.e("","UPDATE AJAAAA - Gak run window baru");
                                        Log.e("", "" + val.getUserIDTujuan());
                                        Log.e("", "" + val.getKodeCompany());
                                        Log.e("", "" + val.getKodeGrup());

                                        // Bundle keys read by the chat window; Nama, StatusProfil,
                                        // Foto and Gender come from the tapped row, not from the
                                        // stored entry.
                                        Bundle myBundle1 = new Bundle();
                                        myBundle1.putString("UserIDTujuan", val.getUserIDTujuan());
                                        myBundle1.putString("KodeCompany", val.getKodeCompany());
                                        myBundle1.putString("KodeGrup", val.getKodeGrup());
                                        myBundle1.putString("Nama", model.getNamaTeman());
                                        myBundle1.putString("StatusProfil", model.getStatusProfil());
                                        myBundle1.putString("Foto", model.getFoto());
                                        myBundle1.putString("Gender", model.getGender());
                                        myBundle1.putBoolean("IsUpdate", true);
                                        // IsStaff is false on this path, since it runs only when
                                        // no staff match was found.
                                        myBundle1.putBoolean("IsStaff",IsStaff);

                                        //intent window ke dalam object collection
                                        val.Window.putExtras(myBundle1);
                                        // Starts the same Intent object kept in the list;
                                        // putExtras overwrote its keys, so it now carries IsUpdate
                                        // true for later starts too.
                                        startActivityForResult(val.Window,2);

                                    }
                                } else {
                                    //TAMBAHKAN KE WINDOW BARU

                                    Log.e("","TAMBAHKAN WINDOW BARU A");

                                    // The new entry keeps the Intent and a
                                    // WindowChatPublicV2Activity object in the shared list, so a
                                    // later tap on the same account finds it and reuses the
                                    // Intent.
                                    Model_Window_Chat_PublicAccountV2 mx = new Model_Window_Chat_PublicAccountV2();

                                    mx.UserIDTujuan = model.getUserID();
                                    mx.KodeCompany = model.getKodeCompany();
                                    mx.KodeGrup = model.getKodeGrup();
                                    // The Intent is built from ChatActivity.context but launched
                                    // from this activity through startActivityForResult.
                                    mx.Window = new Intent(ChatActivity.context, WindowChatPublicV2Activity.class);
                                    mx.WindowReal = new WindowChatPublicV2Activity();

                                    Bundle myBundle1 = new Bundle();
                                    myBundle1.putString("UserIDTujuan", model.getUserID());
                                    myBundle1.putString("KodeCompany", model.getKodeCompany());
                                    myBundle1.putString("KodeGrup", model.getKodeGrup());
                                    myBundle1.putString("Nama", model.getNamaTeman());
                                    myBundle1.putString("StatusProfil", model.getStatusProfil());
                                    myBundle1.putString("Foto", model.getFoto());
                                    myBundle1.putString("Gender", model.getGender());
                                    // IsUpdate false marks a newly added entry, against true on
                                    // the reuse path.
                                    myBundle1.putBoolean("IsUpdate", false);
                                    myBundle1.putBoolean("IsStaff", IsStaff);

                                    //intent window ke dalam object collection
                                    mx.Window.putExtras(myBundle1);
                                    Setting_variabel.list_window_chat_publicV2.add(mx);
                                    // The last element is mx, which was just added, so its Intent
                                    // is started with request code 2.
                                    startActivityForResult(Setting_variabel.list_window_chat_publicV2.get(Setting_variabel.list_window_chat_publicV2.size() - 1).getWindow(), 2);
                                }
                            }else{
                                //TAMBAHKAN KE WINDOW BARU

                                Log.e("","TAMBAHKAN WINDOW BARU B");

                                // Builds and starts a new window entry in the same way as when no
                                // entry matched.
                                Model_Window_Chat_PublicAccountV2 mx = new Model_Window_Chat_PublicAccountV2();

                                mx.UserIDTujuan = model.getUserID();
                                mx.KodeCompany = model.getKodeCompany();
                                mx.KodeGrup = model.getKodeGrup();
                                mx.Window = new Intent(ChatActivity.context, WindowChatPublicV2Activity.class);
                                mx.WindowReal = new WindowChatPublicV2Activity();

                                Bundle myBundle1 = new Bundle();
                                myBundle1.putString("UserIDTujuan", model.getUserID());
                                myBundle1.putString("KodeCompany", model.getKodeCompany());
                                myBundle1.putString("KodeGrup", model.getKodeGrup());
                                myBundle1.putString("Nama", model.getNamaTeman());
                                myBundle1.putString("StatusProfil", model.getStatusProfil());
                                myBundle1.putString("Foto", model.getFoto());
                                myBundle1.putString("Gender", model.getGender());
                                myBundle1.putBoolean("IsUpdate", false);
                                myBundle1.putBoolean("IsStaff", IsStaff);

                                //intent window ke dalam object collection
                                mx.Window.putExtras(myBundle1);
                                Setting_variabel.list_window_chat_publicV2.add(mx);
                                startActivityForResult(Setting_variabel.list_window_chat_publicV2.get(Setting_variabel.list_window_chat_publicV2.size() - 1).getWindow(), 2);
                            }

                        }

                    }


            }
        });
    }



    /**
     * The search task. onPreExecute shows a blocking progress dialog, doInBackground fetches and
     * parses rows into list_tmp, and onPostExecute swaps them into the visible list. As an inner
     * class it reads the activity's fields.
     */
    class Async_Search_Public_Account_JSON extends AsyncTask<String, String, String> {
        /**
         * Progress dialog of this task; inside the task it hides the activity's static dialog
         * field.
         */
        private MaterialDialog dialog;
        private String input;
        /**
         * gagal true means the last request or the parse failed, and ada true means at least one
         * row was parsed; both are reset in onPreExecute.
         */
        private boolean gagal;
        private boolean ada;
        /**
         * Rows built on the worker thread; they are copied into list_model_teman only in
         * onPostExecute, on the UI thread.
         */
        ArrayList<Model_Teman> list_tmp ;

        public Async_Search_Public_Account_JSON(String input){
            this.input=input;

        }
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            this.gagal=true;
            this.ada=false;
            list_tmp = new ArrayList<>();
            // Neither cancelable nor auto-dismissed, so the user waits until onPostExecute cancels
            // it.
            dialog = new MaterialDialog.Builder(SearchPublicAccountActivity.this)
                    .title("Please Wait..")
                    .content("Searching public account")
                    .progress(true, 0)
                    .cancelable(false)
                    .autoDismiss(false)
                    .theme(Theme.LIGHT)
                    .show();
        }
        @Override
        protected String doInBackground(String... message) {
            // Looper.prepare throws if the thread already has a Looper, and pool threads are
            // reused, so it runs only when none exists yet.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            try{
                // escape single quotes so the search text stays inside the SQL string literal
                String query="select t.KodeChannel as KodeAccount," +
                        "t.NamaCompany as NamaTeman," +
                        "t.KodeCompany as KodeCompany," +
                        "t.OwnerID as OwnerID," +
                        "isnull(t.LinkLogo,'') Foto, " +
                        "(select COUNT(d.MemberID) from DetailTalkCenterMember d where d.KodeCompany=t.KodeCompany) JumlahCustService from " +
                        "TalkCenterChannel t " +
                        "where t.NamaCompany like '%"+input.replace("'", "''")+"%'  " +
                        "order by hit desc";
                // TOGGLE picks the server: the first pass uses url_online and sets it to 1, the
                // second uses url_online2 and sets it to 0. A pass ends the loop when it succeeds
                // with a non-empty body or when TOGGLE is back at 0, so at most two requests are
                // made. For example, a failed or empty reply from the first server leads to one
                // try of the second, whose result is kept. In local test mode TOGGLE stays 0 and
                // one request is made.
                int TOGGLE = 0;
                boolean suksesA=false;
                String responseStrA = "";
                while (!suksesA) {
                    URL url;
                    HttpURLConnection connection = null;


                    // A fresh buffer on each pass, so a failed pass leaves responseStrA empty
                    // rather than holding the other server's body.
                    StringBuffer response = new StringBuffer();

                    String dataUrl = "";
                    if (!Setting_variabel.IsTestLokal) {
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

                        // Form body wrapping the query, built by
                        // Setting_variabel.getFormatSELECTPOST; its byte count also sets
                        // Content-Length.
                        String dataUrlParameters = "" + Setting_variabel.getFormatSELECTPOST(query);
                        try {
                            url = new URL(dataUrl);
                            connection = (HttpURLConnection) url.openConnection();


                                // A 5000 ms limit on connecting only, which bounds how long an
                                // unreachable server delays the switch to the other one.
                                connection.setConnectTimeout(5000);


                            connection.setRequestMethod("POST");
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            connection.setRequestProperty("Content-Length", "" + Integer.toString(dataUrlParameters.getBytes().length));
                            connection.setRequestProperty("Content-Language", "en-US");
                            connection.setUseCaches(false);
                            connection.setDoInput(true);
                            connection.setDoOutput(true);

                            // The body is written and closed before getInputStream, which sends
                            // the request and waits for the reply.
                            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                            wr.writeBytes(dataUrlParameters);
                            wr.flush();
                            wr.close();

                            InputStream is = connection.getInputStream();
                            BufferedReader rd = new BufferedReader(new InputStreamReader(is));

                            String line;
                            // Lines are joined with '\r' because readLine strips line ends; JSON
                            // treats it as whitespace.
                            while ((line = rd.readLine()) != null) {
                                response.append(line);
                                response.append('\r');
                            }
                            // Set only after the whole body is read; any exception above sets
                            // gagal back to true.
                            this.gagal=false;

                            rd.close();
                            is.close();

                        } catch (Exception e) {
                            this.gagal=true;
                            e.printStackTrace();
                            System.out.println("response:" + e.getMessage());
                        } finally {

                            if (connection != null) {
                                // Disconnecting in finally releases the connection after both
                                // success and failure.
                                connection.disconnect();
                            }
                        }


                    responseStrA = response.toString();
                    // A non-empty success from the first server ends the loop; TOGGLE at 0 ends it
                    // after the second server or in local mode, whatever came back.
                    if (this.gagal == false) {
                        if(!responseStrA.trim().equals("") || TOGGLE == 0) suksesA=true;
                    }else{
                        suksesA = TOGGLE == 0;

                    }
                }
                System.out.println("SERVER RESPONSE A:" + responseStrA);
                // An empty body after the loop counts as failure, so the user gets the server
                // message rather than "not found".
                if (!responseStrA.trim().equals("")) {
                    try {
                        // LoganSquare maps the JSON array into Kolom_Teman rows using the column
                        // aliases of the query; if parsing throws IOException, gagal is set and no
                        // rows are added.
                        List<Kolom_Teman> data = LoganSquare.parseList(responseStrA, Kolom_Teman.class);
                        for (Kolom_Teman kolom : data) {
                            Model_Teman item = new Model_Teman();
                            // UserID takes KodeCompany and KodeGrup is set to "", which makes the
                            // tap handler treat the row as public.
                            item.UserID = kolom.KodeCompany;
                            item.NamaTeman = kolom.NamaTeman;
                            // Fixed display values, because the query returns no profile text,
                            // gender or address.
                            item.StatusProfil = "Hello, Can I Help You? Let's Chat With Us";
                            item.Foto = kolom.Foto;
                            item.Email = "";
                            item.Gender = "Verified";
                            item.IsOnline = false;
                            item.Latitude = 0.0;
                            item.Longitude = 0.0;
                            item.Alamat = "Indonesia";
                            item.TipeAkun = "PUBLIC";
                            item.KodeCompany = kolom.KodeCompany;
                            item.KodeGrup = "";

                            String KodeAccount = kolom.KodeAccount;
                            String OwnerID = kolom.OwnerID;
                            int JumlahCustService = kolom.JumlahCustService;

                            item.IsHeader = false;
                            list_tmp.add(item);
                            // ada turns true on the first row, so an empty JSON array leaves it
                            // false with gagal false, which shows the not-found message.
                            this.ada=true;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.gagal=true;
                    }

                }else{
                    this.gagal=true;
                }


            }catch(Exception e){
                e.printStackTrace();
            }
            // The result is not used; onPostExecute reads the task's fields instead.
            return null;
        }
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }
        @Override
        protected void onPostExecute(String res){
            // Clears earlier results first, so each search replaces the list, even one that
            // failed.
            list_model_teman.removeAll(list_model_teman);
            adapter_teman.notifyDataSetChanged();
            if(dialog.isShowing()) dialog.cancel();
            // With no rows, gagal chooses between the server message and the not-found message
            // naming the input.
            if(!this.ada){
                new MaterialDialog.Builder(SearchPublicAccountActivity.this)
                        .title(null)
                        .content(this.gagal ? "Cannot reach the server, please try again" : "Could not found \""+input+"\"")
                        .positiveText("OK")
                        .theme(Theme.LIGHT)
                        .show();
            }else{
                // Each parsed row is skipped when list_model_teman already holds one with the same
                // UserID. Since the list was just cleared, this drops repeated companies within
                // one reply; for example, two rows for "C1" show once.
                for (int i=0;i< list_tmp.size();i++){
                    final int finalI=i;
                    Predicate<Model_Teman> predicate = new Predicate<Model_Teman>(){
                        public boolean apply(Model_Teman input){
                            return input.getUserID().equals(list_tmp.get(finalI).getUserID());
                        }

                    };

                    Collection<Model_Teman> result= Collections2.filter(list_model_teman, predicate);
                    if(result!=null) {
                        Log.e("", "ADA");
                        if (result.size() > 0) {
                            for (int i2 = 0; i2 < result.size(); i2++) {
                            }
                        } else {
                            //TAMBAH KE DAFTAR CHAT LIST

                            Model_Teman item = new Model_Teman();
                            // Copies the row field by field into a new Model_Teman rather than
                            // adding the list_tmp object itself.
                            item.UserID = list_tmp.get(finalI).getUserID();
                            item.NamaTeman = list_tmp.get(finalI).getNamaTeman();
                            item.StatusProfil = list_tmp.get(finalI).getStatusProfil();
                            item.Foto = list_tmp.get(finalI).getFoto();
                            item.Email = list_tmp.get(finalI).getEmail();
                            item.Gender = list_tmp.get(finalI).getGender();
                            item.IsOnline = list_tmp.get(finalI).getIsOnline();
                            item.Latitude = list_tmp.get(finalI).getLatitude();
                            item.Longitude = list_tmp.get(finalI).getLongitude();
                            item.Alamat = list_tmp.get(finalI).getAlamat();
                            item.TipeAkun = list_tmp.get(finalI).getTipeAkun();
                            item.KodeCompany = list_tmp.get(finalI).getKodeCompany();
                            item.KodeGrup = list_tmp.get(finalI).getKodeGrup();
                            item.IsHeader = list_tmp.get(finalI).getIsHeader();

                            list_model_teman.add(item);
                            // The adapter is notified after each add, so the list view follows
                            // every insertion.
                            adapter_teman.notifyDataSetChanged();

                        }
                    }else{
                        //TAMBAH KE DAFTAR CHAT LIST

                        Model_Teman item = new Model_Teman();
                        // Same field-by-field copy as in the branch above.
                        item.UserID = list_tmp.get(finalI).getUserID();
                        item.NamaTeman = list_tmp.get(finalI).getNamaTeman();
                        item.StatusProfil = list_tmp.get(finalI).getStatusProfil();
                        item.Foto = list_tmp.get(finalI).getFoto();
                        item.Email = list_tmp.get(finalI).getEmail();
                        item.Gender = list_tmp.get(finalI).getGender();
                        item.IsOnline = list_tmp.get(finalI).getIsOnline();
                        item.Latitude = list_tmp.get(finalI).getLatitude();
                        item.Longitude = list_tmp.get(finalI).getLongitude();
                        item.Alamat = list_tmp.get(finalI).getAlamat();
                        item.TipeAkun = list_tmp.get(finalI).getTipeAkun();
                        item.KodeCompany = list_tmp.get(finalI).getKodeCompany();
                        item.KodeGrup = list_tmp.get(finalI).getKodeGrup();
                        item.IsHeader = list_tmp.get(finalI).getIsHeader();

                        list_model_teman.add(item);
                        adapter_teman.notifyDataSetChanged();

                    }
                }
            }
        }

    }
}
