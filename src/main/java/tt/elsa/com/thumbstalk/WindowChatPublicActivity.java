/*
 * Shows one chat conversation, identified by the partner's user ID, a company code and a group
 * code, as a list that follows the newest message. It loads stored history from the SQLite
 * database in ChatActivity.datasource on a background task. That history is merged with messages
 * posted live to handler_global, and new text goes out through the shared chat service in
 * Setting_variabel.mService. While open, the window registers itself in the shared window list,
 * cancels its notification and restores its draft. After history loads and after each text message
 * is added, incoming messages are marked read in memory, in the database, to the sender and in the
 * home list's unread counter. A process-wide uncaught-exception handler schedules a ChatService
 * restart and kills the process.
 */
package tt.elsa.com.thumbstalk;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import mehdi.sakout.fancybuttons.FancyButton;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter.Adapter_Chat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_AddPaketChat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateStatusChat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.BitmapTransform;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Chat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Chat_Home;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat_PublicAccount;

public class WindowChatPublicActivity extends AppCompatActivity {

    /**
     * Backing list shared by reference with Adapter_Chat, so notifyDataSetChanged must follow any
     * change for the view to show it. The background loader never writes here; it fills its own
     * list and merges in onPostExecute.
     */
    private ArrayList<Model_Chat> list_model_chat = new ArrayList<Model_Chat>();

    private boolean IsStaff;
    /**
     * These three keys identify the conversation throughout this class: the notification id, the
     * window registry, the draft row, the history query and the read-status updates all filter on
     * them.
     */
    private String UserIDTujuan, KodeCompany, KodeGrup, Nama;

    /**
     * Date header, set to the day of the topmost visible message each time scrolling stops.
     */
    TextView textview_tgl;

    ListView listview_chat;
    private Adapter_Chat adapter_chat;

    CircularImageView img_foto;

    EditText edittext_input;

    FancyButton btn_send;

    private String StatusProfil, Gender, Foto;

    private boolean IsUpdate;

    private Thread.UncaughtExceptionHandler defaultUEH;

    /**
     * Once installed as the default handler it is process-wide and catches uncaught exceptions
     * from every thread, not only from this activity.
     */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler()
    {
        @Override
        public void uncaughtException(Thread thread, Throwable ex)
        {
            Log.d("","Uncaught exception start!!!!!!");
            ex.printStackTrace();
            // schedule a restart of ChatService, then kill the process
            Intent restartServiceIntent = new Intent(getApplicationContext(), ChatService.class);
            restartServiceIntent.putExtra("crash", true);
            restartServiceIntent.setPackage(getPackageName());
            PendingIntent restartServicePendingIntent = PendingIntent.getService(
                    getApplicationContext(), 1, restartServiceIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME counts from boot and does not wake a sleeping device, so the
            // restart fires one second later or at the next wake-up; FLAG_ONE_SHOT lets the
            // pending intent be used only once.
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);

            // Ends the process at once with status 2; the alarm set above is held by the system
            // AlarmManager, so it still fires after the process is gone.
            System.exit(2);
        }
    };

    /**
     * Built without a Looper, so it binds to the looper of the thread that constructs the
     * activity, the main thread, and handleMessage may touch views and the chat list. A message
     * may carry either parcelable or both, and each is handled on its own.
     */
    Handler handler_global = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Setting_variabel.enable_debug)
            System.out.println("HANDLER CHATTTTTT CAKKKK");

            // getParcelable gives null when the key is absent, which is how a message of the other
            // kind is skipped.
            Argumen_AddPaketChat obj_addpaketchat = msg.getData().getParcelable("Argumen_AddPaketChat");
            if (obj_addpaketchat != null) {
                if (Setting_variabel.enable_debug)
                System.out.println("IdUser=" + obj_addpaketchat.IdUser);
                if (Setting_variabel.enable_debug)
                System.out.println("IdTujuan=" + obj_addpaketchat.IdTujuan);
                if (Setting_variabel.enable_debug)
                System.out.println("KodeCompany=" + obj_addpaketchat.KodeCompany);
                if (Setting_variabel.enable_debug)
                System.out.println("KodeGrup=" + obj_addpaketchat.KodeGrup);
                if (Setting_variabel.enable_debug)
                System.out.println("UserIDTujuan=" + UserIDTujuan);
                if (Setting_variabel.enable_debug)
                System.out.println("KodeCompany=" + KodeCompany);
                if (Setting_variabel.enable_debug)
                System.out.println("KodeGrup=" + KodeGrup);

                // Only packets from this window's partner in the same company and group are shown;
                // with UserIDTujuan 8, a packet whose IdUser is 7 is ignored here. The packet's
                // own IdTujuan is kept as the destination.
                if (obj_addpaketchat.IdUser.equals(UserIDTujuan) && obj_addpaketchat.KodeCompany.equals(KodeCompany) && obj_addpaketchat.KodeGrup.equals(KodeGrup)) {
                    AddPaketCHAT(obj_addpaketchat.KodePesan, obj_addpaketchat.IdUser, obj_addpaketchat.IdTujuan, obj_addpaketchat.Pesan, obj_addpaketchat.SentTime, obj_addpaketchat.DeliveredTime, obj_addpaketchat.CreateDate, obj_addpaketchat.KodeIMG);
                }
            }

            Argumen_UpdateStatusChat obj_updatestatuschat = msg.getData().getParcelable("Argumen_UpdateStatusChat");
            if (obj_updatestatuschat != null) {
                // Status packets are not filtered by partner; UpdateStatusChat simply matches
                // nothing when the code is not in this window's list.
                UpdateStatusChat(obj_updatestatuschat.KodePesan, obj_updatestatuschat.Status);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_window_chat_public);

        // Keeps the soft keyboard hidden on open, even when the input has focus or holds a
        // restored draft.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The previous default handler is stored in defaultUEH, put back by onDestroy; the handler
        // installed next does not call it.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        listview_chat=(ListView)findViewById(R.id.listView_chat);
        // The adapter holds the same list object, so later changes to list_model_chat reach it
        // through notifyDataSetChanged.
        adapter_chat=new Adapter_Chat(this, list_model_chat, listview_chat);
        listview_chat.setAdapter(adapter_chat);

        img_foto=(CircularImageView)findViewById(R.id.view_foto);
        TextView textview_nama=(TextView)findViewById(R.id.textView_nama);
        textview_tgl=(TextView)findViewById(R.id.textView_tgl);
        edittext_input=(EditText)findViewById(R.id.editText_input);
        btn_send=(FancyButton)findViewById(R.id.btn_accept);

        // If the intent has no extras, getExtras returns null and the exception is swallowed. The
        // string keys then stay null and the flags false; a missing single key also reads as null.
        try {

            Bundle myBundle = getIntent().getExtras();

            UserIDTujuan = myBundle.getString("UserIDTujuan");
            KodeCompany = myBundle.getString("KodeCompany");
            KodeGrup = myBundle.getString("KodeGrup");
            Nama = myBundle.getString("Nama");

            StatusProfil = myBundle.getString("StatusProfil");
            Foto = myBundle.getString("Foto");
            Gender = myBundle.getString("Gender");
            IsUpdate = myBundle.getBoolean("IsUpdate");

            IsStaff = myBundle.getBoolean("IsStaff");

        } catch (Exception e) {}

        // The three keys are concatenated into one string, so partner 12, company A and group B
        // give "12AB". The cancel only hits if the notification was posted under the id derived
        // from that same string.
        int IdUnik=Setting_variabel.getUniqueInteger(UserIDTujuan+KodeCompany+KodeGrup);

        cancelNotification(IdUnik);

        if (Setting_variabel.enable_debug)
        System.out.println("#UserIDTujuan:" + UserIDTujuan);
        if (Setting_variabel.enable_debug)
        System.out.println("#KodeCompany:" + KodeCompany);
        if (Setting_variabel.enable_debug)
        System.out.println("#KodeGrup:" + KodeGrup);

        textview_nama.setText(Nama+" (Private Response)");

        // A null or empty photo value falls back to the bundled company drawable; only a non-empty
        // value is loaded by setProfilPicture.
        if(Foto!=null)
        {
            if(!Foto.equals(""))
            {
                setProfilPicture();
            }
            else {
                Picasso.with(this)
                        .load(R.drawable.company)
                        .error(R.drawable.company)
                        .placeholder(R.drawable.company)
                        .into(img_foto);
            }
        }
        else {
            Picasso.with(this)
                    .load(R.drawable.company)
                    .error(R.drawable.company)
                    .placeholder(R.drawable.company)
                    .into(img_foto);
        }

        // Every entry of the shared window list for this conversation gets WindowReal pointing at
        // this activity. onDestroy removes those entries again.
        Predicate<Model_Window_Chat_PublicAccount> predicate = new Predicate<Model_Window_Chat_PublicAccount>() {
            @Override
            public boolean apply(Model_Window_Chat_PublicAccount input) {
                return input.getUserIDTujuan().equals(UserIDTujuan) && input.getKodeCompany().equals(KodeCompany) && input.getKodeGrup().equals(KodeGrup);
            }
        };

        // Collections2.filter returns a live view over the shared list, not a copy, so the loop
        // below writes into the list's own entries.
        Collection<Model_Window_Chat_PublicAccount> result =
                Collections2.filter(Setting_variabel.list_window_chat_public, predicate);

        if (result != null) {
            Log.e("", "ADA");
            if (result.size()>0)
            {
                Log.e("", ">0");
                for(Model_Window_Chat_PublicAccount val : result) {
                    val.WindowReal=this;
                }
            }
        }

        //APPEND DRAFT
        AmbilDraft();

        // From Honeycomb on, execute() queues tasks one at a time on a shared serial executor.
        // executeOnExecutor with the app's pool lets this load run without waiting behind other
        // AsyncTasks; doInBackground ignores the empty argument array.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            new Async_Ambil_Daftar_Chat().executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
        } else {
            new Async_Ambil_Daftar_Chat().execute("");
        }

        listview_chat.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only once a drag or fling has ended, so the header is not rewritten on
                // every frame. An empty list is skipped because there is no row to read.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Log.i("a", "scrolling stopped...");
                    if(list_model_chat.size()>0) {

                        int firstVisibleRow = listview_chat.getFirstVisiblePosition();

                        Model_Chat model = (Model_Chat) listview_chat.getItemAtPosition(firstVisibleRow);

                        // The header shows the day of the topmost visible message, not of the
                        // newest one.
                        textview_tgl.setText(model.getCreateDayText());

                    }
                }
            }
        });

        listview_chat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int posisi, long id) {
                // Captured as final so the copy and delete callbacks act on the pressed row, even
                // if the list changes before a button is tapped.
                final Model_Chat model = (Model_Chat) listview_chat.getItemAtPosition(posisi);

                LayoutInflater li = LayoutInflater.from(WindowChatPublicActivity.this);
                View promptsView = li.inflate(R.layout.dialog_opsi_window_chat, null);

                AlertDialog.Builder builder_dialog = new AlertDialog.Builder(WindowChatPublicActivity.this);
                builder_dialog.setView(promptsView);

                final MaterialDialog dialog = new MaterialDialog.Builder(WindowChatPublicActivity.this)
                        .title(null)
                        .customView(promptsView, true)
                        .theme(Theme.LIGHT)
                        .show();

                // The layout's btn_kamera and btn_galeri views serve as the copy and delete
                // buttons of this menu.
                Button btn_copy = (Button)promptsView.findViewById(R.id.btn_kamera);
                Button btn_delete = (Button)promptsView.findViewById(R.id.btn_galeri);

                btn_copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CharSequence selectedTexts = model.getPesan();
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Only the message text goes to the clipboard; "Intent" is the clip's
                        // label, not its content.
                        ClipData clip = ClipData.newPlainText("Intent", selectedTexts);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });

                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The options dialog closes before the confirmation opens, so answering NO
                        // leaves the chat untouched with both dialogs gone.
                        dialog.cancel();

                        new MaterialDialog.Builder(WindowChatPublicActivity.this)
                                .title(null)
                                .theme(Theme.LIGHT)
                                .content("Do you want to delete this chat?")
                                .positiveText("YES")
                                .negativeText("NO")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                        // The row is deleted from HistoryChat first, then from the
                                        // in-memory list, matched by KodeChat in both. A failed
                                        // SQL delete is only printed by EksekusiCommandSQLite, and
                                        // the message still leaves the screen.
                                        EksekusiCommandSQLite("delete from HistoryChat where KodeChat=?", new Object[]{model.getKodeChat()});

                                        Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
                                            @Override
                                            public boolean apply(Model_Chat input) {
                                                return input.getKodeChat().equals(model.getKodeChat());
                                            }
                                        };

                                        Collection<Model_Chat> result =
                                                Collections2.filter(list_model_chat, predicate);

                                        if (result != null) {
                                            // Only the first in-memory message with this KodeChat
                                            // is removed.
                                            list_model_chat.remove(result.iterator().next());
                                        }
                                        // Normal transcript mode stops the refresh after the
                                        // removal from jumping the list to the bottom.
                                        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                                        adapter_chat.notifyDataSetChanged();

                                    }
                                })
                                .show();
                    }
                });

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

        //SEND
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing can go out while the chat service is not bound; the text and the
                // picture stay for the next tap.
                if (Setting_variabel.mService == null) {
                    return;
                }
                String strInput=edittext_input.getText().toString().trim();
                if(!strInput.equals("")) {
                    // The partner's ID is the topic the packet goes to; the message code comes
                    // from generate_kodepesan using the sender and partner IDs.
                    String topik = "" + UserIDTujuan;
                    String kodepesan = Setting_variabel.generate_kodepesan(Setting_variabel.UserID, UserIDTujuan);
                    String kodeimg = "";

                    // The message is handed to the service before it is shown. It appears with the
                    // current time as sent, delivered and created time, and a later status packet
                    // can change it through UpdateStatusChat.
                    Setting_variabel.mService.KirimPaketSEND(topik, Setting_variabel.UserID, UserIDTujuan, strInput, kodepesan, kodeimg, KodeCompany, KodeGrup,Setting_variabel.NamaPengguna);

                    Date today = Calendar.getInstance().getTime();
                    // AddPaketCHAT also runs EksekRead, so sending a message marks every unread
                    // incoming one as read.
                    AddPaketCHAT(kodepesan, Setting_variabel.UserID, UserIDTujuan, strInput, today, today, today, kodeimg);

                    // Cleared only after a non-empty message has been handed over. Input that
                    // trims to empty is not sent and stays in the field.
                    edittext_input.setText("");
                }
            }
        });

        // The Enter branch does nothing and the listener returns false, so every key, Enter
        // included, gets the EditText's default handling.
        edittext_input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    {
                    }
                }
                return false;
            }
        });

    }

    /**
     * Any failure while getting or using the NotificationManager is swallowed, so opening the
     * window never fails here.
     */
    public void cancelNotification(int notifyId) {
        try {
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(notifyId);
        }
        catch (Exception e)
        {

        }
    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId){
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    /**
     * Sets the status on every loaded message with this code. The value is concatenated into a
     * string, so a null status becomes the text "null". Normal transcript mode keeps the refresh
     * from scrolling the list to the bottom.
     */
    private void UpdateStatusChat(final String kodepesan, final String status) {
        Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
            @Override
            public boolean apply(Model_Chat input) {
                return input.getKodeChat().equals(kodepesan);
            }
        };

        Collection<Model_Chat> result =
                Collections2.filter(list_model_chat, predicate);

        if (result != null) {

            Log.e("", "ADA");
            if (result.size()>0)
            {
                Log.e("", ">0");
                for(Model_Chat val : result) {
                    val.Status=""+status;
                }
            }
        }

        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        adapter_chat.notifyDataSetChanged();
    }

    /**
     * Builds a text message row stamped with this window's company and group, not the packet's,
     * and appends it at the end of the list. The list is then switched to follow the bottom.
     * EksekRead runs last, so each call also marks incoming messages read and reports them.
     */
    public void AddPaketCHAT(String kodepesan,String idasal,String idtujuan,String pesan,Date senttime,Date deliveredtime,Date createddate,String kodeimg)
    {
        Model_Chat m=new Model_Chat();
        m.KodeChat=kodepesan;
        m.SourceID=idasal;
        m.DestinationID=idtujuan;
        m.Pesan=pesan;
        m.SentTime=senttime;
        m.DeliveredTime=deliveredtime;
        m.CreateDate=createddate;
        m.KodeIMG=kodeimg;

        m.KodeCompany=KodeCompany;
        m.KodeGrup=KodeGrup;

        list_model_chat.add(m);
        adapter_chat.notifyDataSetChanged();

        if(Setting_variabel.enable_debug)
        System.out.println("ADDPAKET "+kodepesan+" - "+pesan);

        EnableScrollListView(listview_chat, true);
        EksekRead();
    }

    /**
     * Builds a row like AddPaketCHAT but with the file fields, and skips EksekRead, so adding a
     * file marks nothing read.
     */
    public void AddPaketFILE(String kodepesan,String idasal,String idtujuan,String pesan,Date senttime,Date deliveredtime,Date createddate,String kodefile,String caption,String ekstensi,String path,String statusprogres,String kodeimg)
    {
        Model_Chat m=new Model_Chat();
        m.KodeChat=kodepesan;
        m.SourceID=idasal;
        m.DestinationID=idtujuan;
        m.Pesan=pesan;
        m.SentTime=senttime;
        m.DeliveredTime=deliveredtime;
        m.CreateDate=createddate;

        m.KodeFILE=kodefile;
        m.Caption=caption;
        m.Ekstensi=ekstensi;
        m.Path=path;
        m.StatusProgres=statusprogres;
        m.KodeIMG=kodeimg;

        m.KodeCompany=KodeCompany;
        m.KodeGrup=KodeGrup;

        list_model_chat.add(m);
        adapter_chat.notifyDataSetChanged();

        //SCROLL DOWN
        EnableScrollListView(listview_chat, true);
    }

    private void setProfilPicture() {
        // sqrt(50 * 50) is 50.0, so size is 50. The bitmap is fitted inside 50 by 50 pixels with
        // centerInside, BitmapTransform(50, 50) is also applied, and the company drawable shows
        // while loading and on error.
        int size = (int) Math.ceil(Math.sqrt(50 * 50));
        Picasso.with(this)
                .load(Foto)
                .error(R.drawable.company)
                .placeholder(R.drawable.company)
                .transform(new BitmapTransform(50, 50))
                .centerInside()
                .resize(size, size)
                .into(img_foto);
    }

    /**
     * With true, the list sticks to the newest row: TRANSCRIPT_MODE_ALWAYS_SCROLL scrolls to the
     * end on each data change, and stackFromBottom fills from the bottom edge. With false, the
     * list goes back to top-down layout that does not follow new rows.
     */
    private void EnableScrollListView(ListView listview, boolean enable)
    {
        if(enable)
        {
            listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            listview.setStackFromBottom(true);
        }
        else
        {
            listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            listview.setStackFromBottom(false);
        }
    }

    /**
     * Order matters: KirimStatusDiRead still sees the non-R statuses in memory and sends one R
     * packet for each. Only then does Update_Pesan_IsRead write the read state to SQLite and clear
     * the home list's unread count.
     */
    private void EksekRead()
    {
        KirimStatusDiRead();
        Update_Pesan_IsRead();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        processIntent(intent);
    }

    private void processIntent(Intent intent) {

    }

    @Override
    public void onBackPressed() {
        // In this class only the back key saves the draft; onDestroy does not call SimpanDraft, so
        // leaving by another route keeps the old draft.
        SimpanDraft();
        finish();
    }

    public void AmbilDraft() {

        // Runs synchronously on the UI thread. If several rows match, each overwrites the text and
        // the last one wins, and with no row the input keeps its text. A null IsiDraft becomes the
        // text "null" through the concatenation.
        String sql = "select IsiDraft from Draft  where UserID=? and KodeCompany=? and KodeGrup=? ";
        Cursor cur = ChatActivity.datasource.mDb.rawQuery(sql, new String[]{String.valueOf(UserIDTujuan), String.valueOf(KodeCompany), String.valueOf(KodeGrup)});

        if (cur != null) {
            while (cur.moveToNext()) {
                edittext_input.setText(""+cur.getString(0));
            }
            if (!cur.isClosed()) {
                cur.close();
            }
        }

    }

    public void SimpanDraft() {
        // values are bound as parameters of the SQL statements
        String draft = edittext_input.getText().toString().trim();
        // Upsert in two steps: the insert adds a row only when none exists for the three keys, so
        // repeated saves never duplicate it. The update then writes the current text either way.
        // Empty input is stored as an empty draft, not deleted.
        EksekusiCommandSQLite("insert into Draft (UserID,KodeCompany,KodeGrup,IsiDraft)  select * from (select ?,?,?,?) as tmp  where not exists (select * from Draft where UserID=? and KodeCompany=? and KodeGrup=? )  ",
                new Object[]{UserIDTujuan, KodeCompany, KodeGrup, draft, UserIDTujuan, KodeCompany, KodeGrup});
        EksekusiCommandSQLite("update Draft set IsiDraft=? where UserID=? and KodeCompany=? and KodeGrup=? ",
                new Object[]{draft, UserIDTujuan, KodeCompany, KodeGrup});
    }

    /**
     * Loads this conversation's stored history off the UI thread. onPreExecute and onPostExecute
     * run on the UI thread and doInBackground on a pool thread, with list_tmp carrying the rows
     * between them.
     */
    class Async_Ambil_Daftar_Chat extends AsyncTask<String, String, String> {
        private boolean gagal;

        ArrayList<Model_Chat> list_tmp;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            gagal = true;

            list_tmp = new ArrayList<Model_Chat>();
        }

        @Override
        protected String doInBackground(String... message) {

            // Gives the pool thread a Looper if it has none, so code on it that requires one, such
            // as creating a Handler, does not fail.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            try {
                if (!isCancelled()) {
                    // Rows come oldest first by CreateDateText; distinct drops rows that are
                    // identical in every selected column.
                    String query = " select distinct KodeChat,SourceID,DestinationID,Pesan,Status,DeliveredTime,ReadTime,CreateDate,KodeIMG,Caption,KodeFILE,Ekstensi,KodeCompany,KodeGrup,KodePrivat,AksiP2P,Path,PathFinal,Progress,StatusProgres,IsSenderP2P,IsClickedAksi,IsFinishedDownload from HistoryChat where KodeChat like ? and KodeCompany=? and KodeGrup=? order by CreateDateText  asc";

                    // KodeChat is matched as a substring, so for partner 42 the pattern is
                    // "%42/%", meaning any code containing "42/". All three values go in as bound
                    // parameters.
                    Cursor cur = ChatActivity.datasource.mDb.rawQuery(query, new String[]{"%" + UserIDTujuan + "/%", String.valueOf(KodeCompany), String.valueOf(KodeGrup)});

                    if (cur != null) {

                        while (cur.moveToNext()) {
                            // kk is the 1 to 24 hour field. A date that is null or fails to parse
                            // is left null, and the row is still kept.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS");
                            Date DeliveredTime = null;
                            if (cur.getString(5) != null) {
                                try {
                                    DeliveredTime = sdf.parse(cur.getString(5));
                                } catch (Exception e) {
                                }
                            }
                            Date ReadTime = null;
                            if (cur.getString(6) != null) {
                                try {
                                    ReadTime = sdf.parse(cur.getString(6));
                                } catch (Exception e) {
                                }
                            }
                            Date CreateDate = null;
                            if (cur.getString(7) != null) {
                                try {
                                    CreateDate = sdf.parse(cur.getString(7));
                                } catch (Exception e) {
                                }
                            }

                            Model_Chat item = new Model_Chat();
                            item.KodeChat = cur.getString(0);
                            item.SourceID = cur.getString(1);
                            item.DestinationID = cur.getString(2);
                            item.Pesan = cur.getString(3);
                            item.Status = cur.getString(4);
                            item.DeliveredTime =DeliveredTime;
                            item.ReadTime =ReadTime;
                            item.CreateDate =CreateDate;
                            item.KodeIMG = cur.getString(8);
                            item.Caption = cur.getString(9);
                            item.KodeFILE = cur.getString(10);
                            item.Ekstensi = cur.getString(11);
                            item.KodeCompany = cur.getString(12);
                            item.KodeGrup = cur.getString(13);
                            item.KodePrivat = cur.getString(14);
                            item.AksiP2P = cur.getString(15);
                            item.Path = cur.getString(16);
                            item.PathFinal = cur.getString(17);
                            item.Progress = cur.getInt(18);
                            item.StatusProgres = cur.getString(19);

                            list_tmp.add(item);

                        }

                        if (!cur.isClosed()) {
                            cur.close();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Runs on the UI thread, so it may touch list_model_chat and the views. A loaded row is
         * added only when no message with its KodeChat is already listed, so messages that arrived
         * live during the load are not shown twice. Loaded rows are appended after those live ones
         * in database order.
         */
        @Override
        protected void onPostExecute(String res) {

            for (int i=0; i<list_tmp.size(); i++)
            {
                final int finalI = i;
                // finalI exists because the anonymous predicate can only capture effectively final
                // locals.
                Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
                    @Override
                    public boolean apply(Model_Chat input) {
                        return input.getKodeChat().equals(list_tmp.get(finalI).getKodeChat());
                    }
                };

                Collection<Model_Chat> result =
                        Collections2.filter(list_model_chat, predicate);

                if (result != null) {

                    Log.e("", "ADA");
                    if (result.size()>0)
                    {
                        Log.e("", ">0");
                        // An existing message is kept as it is; nothing from the stored row is
                        // copied over it.
                        for(int j=0;j<result.size();j++) {
                            Log.e("", "COBA");
                        }
                    }
                    else
                    {
                        Log.e("", "TIDAK ADA - tambah " + list_tmp.get(finalI).getKodeChat());

                            // A fresh copy of the loaded row is added, carrying the same fields
                            // the loader filled.
                            Model_Chat item = new Model_Chat();
                            item.KodeChat = list_tmp.get(finalI).getKodeChat();
                            item.SourceID = list_tmp.get(finalI).getSourceID();
                            item.DestinationID = list_tmp.get(finalI).getDestinationID();
                            item.Pesan = list_tmp.get(finalI).getPesan();
                            item.Status = list_tmp.get(finalI).getStatus();
                            item.DeliveredTime = list_tmp.get(finalI).getDeliveredTime();
                            item.ReadTime = list_tmp.get(finalI).getReadTime();
                            item.CreateDate = list_tmp.get(finalI).getCreateDate();
                            item.KodeIMG = list_tmp.get(finalI).getKodeIMG();
                            item.Caption = list_tmp.get(finalI).getCaption();
                            item.KodeFILE = list_tmp.get(finalI).getKodeFILE();
                            item.Ekstensi = list_tmp.get(finalI).getEkstensi();
                            item.KodeCompany = list_tmp.get(finalI).getKodeCompany();
                            item.KodeGrup = list_tmp.get(finalI).getKodeGrup();
                            item.KodePrivat = list_tmp.get(finalI).getKodePrivat();
                            item.AksiP2P = list_tmp.get(finalI).getAksiP2P();
                            item.Path = list_tmp.get(finalI).getPath();
                            item.PathFinal = list_tmp.get(finalI).getPathFinal();
                            item.Progress = list_tmp.get(finalI).getProgress();
                            item.StatusProgres = list_tmp.get(finalI).getStatusProgres();

                            list_model_chat.add(item);
                            adapter_chat.notifyDataSetChanged();
                    }
                }
                else
                {
                    Log.e("", "TIDAK ADA - tambah " + list_tmp.get(finalI).getKodeChat());

                    Model_Chat item = new Model_Chat();
                    item.KodeChat = list_tmp.get(finalI).getKodeChat();
                    item.SourceID = list_tmp.get(finalI).getSourceID();
                    item.DestinationID = list_tmp.get(finalI).getDestinationID();
                    item.Pesan = list_tmp.get(finalI).getPesan();
                    item.Status = list_tmp.get(finalI).getStatus();
                    item.DeliveredTime = list_tmp.get(finalI).getDeliveredTime();
                    item.ReadTime = list_tmp.get(finalI).getReadTime();
                    item.CreateDate = list_tmp.get(finalI).getCreateDate();
                    item.KodeIMG = list_tmp.get(finalI).getKodeIMG();
                    item.Caption = list_tmp.get(finalI).getCaption();
                    item.KodeFILE = list_tmp.get(finalI).getKodeFILE();
                    item.Ekstensi = list_tmp.get(finalI).getEkstensi();
                    item.KodeCompany = list_tmp.get(finalI).getKodeCompany();
                    item.KodeGrup = list_tmp.get(finalI).getKodeGrup();
                    item.KodePrivat = list_tmp.get(finalI).getKodePrivat();
                    item.AksiP2P = list_tmp.get(finalI).getAksiP2P();
                    item.Path = list_tmp.get(finalI).getPath();
                    item.PathFinal = list_tmp.get(finalI).getPathFinal();
                    item.Progress = list_tmp.get(finalI).getProgress();
                    item.StatusProgres = list_tmp.get(finalI).getStatusProgres();

                    list_model_chat.add(item);
                    adapter_chat.notifyDataSetChanged();
                }

            }

            // After merging, the list follows the bottom and every unread incoming message is
            // reported and stored as read.
            EnableScrollListView(listview_chat, true);
            EksekRead();
        }
    }

    /**
     * Picks listed messages from the partner whose status is not yet "R" and sets them to "R" in
     * memory. One read packet per message goes out through the service, with the partner as topic
     * and the partner and own IDs as the two ID arguments.
     */
    private void KirimStatusDiRead() {

        Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
            @Override
            public boolean apply(Model_Chat input) {
                return input.getStatus().equals("R")==false && input.getSourceID().equals(UserIDTujuan);
            }
        };

        Collection<Model_Chat> result =
                Collections2.filter(list_model_chat, predicate);

        if (result != null) {

            Log.e("", "ADA");
            if (result.size()>0)
            {
                // Because the filtered view is live, a message marked here no longer matches, so a
                // later call sends nothing more for it.
                for(Model_Chat val : result) {
                    val.Status="R";

                        if (Setting_variabel.enable_debug)
                        System.out.println(">>> kirim status R untuk " + val.getKodeChat());
                        String topik = "" + UserIDTujuan;
                        Setting_variabel.mService.KirimPaketPOST(topik, "R", val.KodeChat, UserIDTujuan, Setting_variabel.UserID, KodeCompany, KodeGrup);

                        adapter_chat.notifyDataSetChanged();
                }
            }

        }

        adapter_chat.notifyDataSetChanged();

    }

    /**
     * Persists in SQLite what KirimStatusDiRead did in memory: the partner's rows in this company
     * and group get IsRead 1 and status R. The last condition skips rows already in that state.
     * Then the home list's JmlPesanBaru for this conversation is set to 0.
     */
    private void Update_Pesan_IsRead() {

        EksekusiCommandSQLite("update HistoryChat set IsRead=1,Status='R'  where KodeChat like ? and KodeCompany=? and KodeGrup=? and SourceId=? and (IsRead=0 or Status!='R')",
                new Object[]{"%" + UserIDTujuan + "/%", KodeCompany, KodeGrup, UserIDTujuan});

        Predicate<Model_Chat_Home> predicate = new Predicate<Model_Chat_Home>() {
            @Override
            public boolean apply(Model_Chat_Home input) {
                return input.getUserID().equals(UserIDTujuan) && input.getKodeCompany().equals(KodeCompany) && input.getKodeGrup().equals(KodeGrup);
            }
        };

        Collection<Model_Chat_Home> result =
                Collections2.filter(Setting_variabel.list_model_chat_home, predicate);

        if (result != null) {

            Log.e("", "ADA");
            if (result.size()>0)
            {
                Log.e("", ">0");
                Iterator<Model_Chat_Home> iterator = result.iterator();
                while (iterator.hasNext()) {
                    iterator.next().JmlPesanBaru=0;
                }
            }
        }

        // The home adapter is refreshed only when it exists; the counters above are reset either
        // way.
        if (Setting_variabel.adapter_chat_home != null) {
            Setting_variabel.adapter_chat_home.notifyDataSetChanged();
            dataSetChangedChatHome();
        }

    }

    @UiThread
    protected void dataSetChangedChatHome() {
        Setting_variabel.adapter_chat_home.notifyDataSetChanged();
    }

    /**
     * Runs a statement without bound arguments. Any SQL error is printed and swallowed, so callers
     * cannot tell that it failed.
     */
    public void EksekusiCommandSQLite(String query)
    {
        try {
            ChatActivity.datasource.mDb.execSQL(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound-argument form used by the delete, draft and read updates. Values go in as parameters,
     * and errors are printed and swallowed like the form above.
     */
    private void EksekusiCommandSQLite(String query, Object[] args)
    {
        try {
            ChatActivity.datasource.mDb.execSQL(query, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The process-wide handler goes back to the one saved in onCreate.
        if (Thread.getDefaultUncaughtExceptionHandler() == uncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(defaultUEH);
        }

        // A last read pass on the way out, covering messages that arrived since the previous one.
        EksekRead();

        Predicate<Model_Window_Chat_PublicAccount> predicate = new Predicate<Model_Window_Chat_PublicAccount>() {
            @Override
            public boolean apply(Model_Window_Chat_PublicAccount input) {
                return input.getUserIDTujuan().equals(UserIDTujuan) && input.getKodeCompany().equals(KodeCompany) && input.getKodeGrup().equals(KodeGrup);
            }
        };

        Collection<Model_Window_Chat_PublicAccount> result =
                Collections2.filter(Setting_variabel.list_window_chat_public, predicate);

        if (result != null) {

            Log.e("", "ADA");
            if (result.size()>0)
            {
                // The matches are copied into an ArrayList first, because removing from the shared
                // list while iterating its live filtered view would throw
                // ConcurrentModificationException.
                for(Model_Window_Chat_PublicAccount val : new ArrayList<Model_Window_Chat_PublicAccount>(result)) {
                    Setting_variabel.list_window_chat_public.remove(val);
                    Log.e("", "HAPUS WINDOW " + UserIDTujuan);
                }
            }
        }
    }


}
