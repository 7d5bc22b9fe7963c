/*
 * Runs the home screen: three RecyclerView panels (chats, contacts, moments) and a remote frame,
 * with tab buttons that switch between them. Each panel is rebuilt from the local SQLite tables.
 * Background tasks fetch friends, groups, talk-center memberships and moments from the route
 * server, store them and then refill the panels. The panel lists, adapters, open-window
 * registries, bound service and user identity are static fields of Setting_variabel, which
 * ChatService and the chat windows also use. LanggananTopik needs both a bound service and a
 * loaded list_daftar_mywork, so it is called after each of them arrives.
 */
package tt.elsa.com.thumbstalk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bluelinelabs.logansquare.LoganSquare;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter.Adapter_Chat_Home_Recycle;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter.Adapter_Momen_Recycle;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter.Adapter_Teman_Recycle;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_AddPaketChatHome;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_DownloadIMG;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_EksekusiQuery;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_InsertNewGrup;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_Notif_Chat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateAksiACP;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateAksiApproval;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateImagePath;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.database.Database;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom.Kolom_Teman;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Chat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Chat_Home;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Teman;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat_Grup;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat_PublicAccount;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat_PublicAccountV2;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_MyWork;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom.Kolom_MyWork;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom.Kolom_Momen;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Momen;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p.Client;

/**
 * The main screen after sign-in: the chat list and the contacts (friends, groups, public
 * accounts), bound to ChatService. Tapping a row opens its chat window.
 */
public class ChatActivity extends AppCompatActivity implements Adapter_Chat_Home_Recycle.MyAdapterListener,
        Adapter_Teman_Recycle.MyAdapterListener, IAddPesanChat_Listener {

    /**
     * Points at the live ChatActivity from onCreate onwards, for code that needs a Context without
     * holding an instance.
     */
    public static Context context;
    /**
     * Opened in onCreate. Every query in this class goes through its mDb, including those made
     * from background tasks and from handler_global.
     */
    public static Database datasource;

    RecyclerView recycler_chat;
    RecyclerView recycler_contact;
    RecyclerView recycler_momen;
    /**
     * Owned by this activity, unlike the other two panel lists. The moments adapter holds this
     * same list, so IsiDaftarMomen changes it in place and never replaces it.
     */
    final ArrayList<Model_Momen> list_model_momen = new ArrayList<Model_Momen>();

    /**
     * Built with no Looper, so it runs on the thread that constructs the activity (the main
     * thread). One message's Bundle may carry several of the argument keys, and each present key
     * is handled in turn in the order below.
     */
    public Handler handler_global = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Argumen_EksekusiQuery obj_query = (Argumen_EksekusiQuery) msg.getData().getParcelable("Argumen_EksekusiQuery");
            if (obj_query != null) {
                // Runs the query text exactly as the sender built it, with no bound arguments.
                datasource.mDb.execSQL(obj_query.query);
            }

            Argumen_DownloadIMG obj_download = (Argumen_DownloadIMG) msg.getData().getParcelable("Argumen_DownloadIMG");
            // The download request is dropped when no service is bound at this moment.
            if (obj_download != null && Setting_variabel.mService != null) {
                Setting_variabel.mService.DownloadIMG(obj_download);
            }

            Argumen_InsertNewGrup obj_grup = (Argumen_InsertNewGrup) msg.getData().getParcelable("Argumen_InsertNewGrup");
            if (obj_grup != null) {
                // Group creation does network work, so it goes to the shared pool rather than
                // running on this thread.
                new Async_Buat_Grup(obj_grup).executeOnExecutor(Setting_variabel.threadPoolExecutor);
            }

            Argumen_UpdateImagePath obj_path = (Argumen_UpdateImagePath) msg.getData().getParcelable("Argumen_UpdateImagePath");
            if (obj_path != null) {
                // Stored rows change first, then rows already loaded in open windows are patched;
                // without the second step those windows would keep showing the old path.
                datasource.mDb.execSQL("update HistoryChat set Path=? where KodeIMG=?", new Object[]{obj_path.Path, obj_path.KodeIMG});
                UpdatePathDiWindow(obj_path.KodeIMG, obj_path.Path);
            }

            Argumen_UpdateAksiACP obj_acp = (Argumen_UpdateAksiACP) msg.getData().getParcelable("Argumen_UpdateAksiACP");
            if (obj_acp != null) {
                // Aksi is turned into a string by concatenation before it is bound.
                datasource.mDb.execSQL("update ACP set Aksi=? where KodeACP=?", new Object[]{"" + obj_acp.Aksi, obj_acp.KodeACP});
            }

            Argumen_UpdateAksiApproval obj_approval = (Argumen_UpdateAksiApproval) msg.getData().getParcelable("Argumen_UpdateAksiApproval");
            if (obj_approval != null) {
                datasource.mDb.execSQL("update Approval set Aksi=? where KodeApproval=?", new Object[]{"" + obj_approval.Aksi, obj_approval.KodeApproval});
            }
        }
    };

    /** The cached image's path in the rows of the open chat windows. */
    private static void UpdatePathDiWindow(String kodeImg, String path) {
        // Gathers the activities of one-to-one and group windows into one list so both get the
        // same patch. An entry whose WindowReal is not set yet shows up here as null.
        ArrayList<android.app.Activity> windows = new ArrayList<android.app.Activity>();
        for (Model_Window_Chat w : Setting_variabel.list_window_chat) {
            windows.add(w.WindowReal);
        }
        for (Model_Window_Chat_Grup w : Setting_variabel.list_window_chat_grup) {
            windows.add(w.WindowReal);
        }
        for (android.app.Activity window : windows) {
            // Skips null windows and windows whose layout has no listView_chat.
            ListView list = window == null ? null : (ListView) window.findViewById(R.id.listView_chat);
            if (list != null) {
                // Every row with a matching KodeIMG is updated, not just the first. The comparison
                // is called on kodeImg, so a row with a null KodeIMG does no harm, but kodeImg
                // itself must not be null.
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Model_Chat c = (Model_Chat) list.getAdapter().getItem(i);
                    if (kodeImg.equals(c.KodeIMG)) {
                        c.Path = path;
                    }
                }
                ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    private final ServiceConnection koneksi_service = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes ChatService returns a ServiceBinder from onBind.
            ServiceBinder binder = (ServiceBinder) service;
            Setting_variabel.mService = binder.getService();
            // From here on the service reports each sent or received message to AddPaketChatHome.
            binder.setAddPesanChat_Home_Listener(ChatActivity.this);
            // Subscribes as soon as the service is bound. If the service's main connection is
            // still null, LanggananTopik returns and the friend refresh tries again later.
            LanggananTopik();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this only when the service is lost unexpectedly, not on unbindService.
            // Code elsewhere tests mService against null before using it.
            Setting_variabel.mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Set before anything else so that code reached from the steps below can already find this
        // activity through the statics.
        context = this;
        Setting_variabel.chatactivity = this;

        // The database must be open before the Isi* methods below query it.
        datasource = new Database(this);
        datasource.open();

        ((TextView) findViewById(R.id.textView_nama)).setText(Setting_variabel.NamaPengguna);
        recycler_chat = (RecyclerView) findViewById(R.id.recycler_chat);
        recycler_contact = (RecyclerView) findViewById(R.id.recycler_contact);
        recycler_chat.setLayoutManager(new LinearLayoutManager(this));
        recycler_contact.setLayoutManager(new LinearLayoutManager(this));
        // Both adapters wrap the shared Setting_variabel lists. IsiDaftarChat, IsiDaftarTeman and
        // AddPaketChatHome therefore clear and refill those lists and must never assign new ones.
        Setting_variabel.adapter_chat_home = new Adapter_Chat_Home_Recycle(this, Setting_variabel.list_model_chat_home, this);
        Setting_variabel.adapter_teman = new Adapter_Teman_Recycle(this, Setting_variabel.list_model_teman, this);
        recycler_chat.setAdapter(Setting_variabel.adapter_chat_home);
        recycler_contact.setAdapter(Setting_variabel.adapter_teman);
        recycler_momen = (RecyclerView) findViewById(R.id.recycler_momen);
        recycler_momen.setLayoutManager(new LinearLayoutManager(this));
        recycler_momen.setAdapter(new Adapter_Momen_Recycle(this, list_model_momen));
        // Shows the "no item" row until the moments tab is first opened and the fetch succeeds.
        IsiDaftarMomen(new ArrayList<Model_Momen>());

        final Button btn_chat = (Button) findViewById(R.id.btn_chat);
        final Button btn_contact = (Button) findViewById(R.id.btn_contact);
        final Button btn_momen = (Button) findViewById(R.id.btn_momen);
        final Button btn_remote = (Button) findViewById(R.id.btn_remote);
        // Views are compared by identity, so exactly one of the four panels is visible after each
        // tap.
        View.OnClickListener tab = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycler_chat.setVisibility(v == btn_chat ? View.VISIBLE : View.GONE);
                recycler_contact.setVisibility(v == btn_contact ? View.VISIBLE : View.GONE);
                recycler_momen.setVisibility(v == btn_momen ? View.VISIBLE : View.GONE);
                if (v == btn_momen) {
                    // Moments are fetched again on every tap of this tab; the panel keeps its old
                    // rows until the fetch returns.
                    new Async_Ambil_Momen().executeOnExecutor(Setting_variabel.threadPoolExecutor);
                }
                // The remote frame is looked up by id on each tap, not kept in a field.
                findViewById(R.id.frame_remote).setVisibility(v == btn_remote ? View.VISIBLE : View.GONE);
            }
        };
        btn_chat.setOnClickListener(tab);
        btn_contact.setOnClickListener(tab);
        btn_momen.setOnClickListener(tab);
        btn_remote.setOnClickListener(tab);
        findViewById(R.id.btn_signout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignOut();
            }
        });

        // Local data is shown right away. Async_Ambil_Teman then replaces it with server data and
        // calls both fill methods again when it succeeds.
        IsiDaftarChat();
        IsiDaftarTeman();
        new Async_Ambil_Teman().executeOnExecutor(Setting_variabel.threadPoolExecutor);

        // Started as well as bound, so the service keeps running while the activity is stopped and
        // unbound.
        startService(new Intent(this, ChatService.class));

        Setting_variabel.clientp2p = new Client();
        // The cast needs fragment_remote in activity_chat to be a Fragment_RemoteActivity. A null
        // result would register a null listener.
        Setting_variabel.clientp2p.setOnReceiveYourInfoIDListener((Fragment_RemoteActivity) getSupportFragmentManager().findFragmentById(R.id.fragment_remote));

        // A launch from a notification opens that conversation on top of the home screen.
        BukaDariNotif(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unbindService in onStop, so the binding only lasts while the activity is
        // visible. Each onStart gets a fresh onServiceConnected, which registers the listener and
        // subscribes again.
        bindService(new Intent(this, ChatService.class), koneksi_service, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(koneksi_service);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification that arrives while the activity is alive opens its window through the
        // same path as a cold launch.
        BukaDariNotif(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points at this instance, so a newer ChatActivity that
        // has already registered itself is left alone.
        if (Setting_variabel.chatactivity == this) {
            Setting_variabel.chatactivity = null;
        }
    }

    private void BukaDariNotif(Intent intent) {
        // Missing extras give null here, and then nothing is opened.
        Argumen_Notif_Chat n = intent.getParcelableExtra("Argumen_Notif_Chat");
        if (n != null) {
            // The fields of the notification argument go to BukaWindow, which calls equals on
            // KodeGrup and KodeCompany, so both must be non-null.
            BukaWindow(n.UserID, n.Nama, n.KodeCompany, n.KodeGrup);
        }
    }

    /** Signs out: the local user and its topics go, and the splash screen takes over (1234). */
    private void SignOut() {
        // Local rows go first, then the service connection is closed before the service is
        // stopped. The user fields are emptied last, after everything that reads them.
        datasource.mDb.execSQL("delete from MasterPengguna");
        datasource.mDb.execSQL("delete from DaftarLangganan");
        Setting_variabel.list_daftar_mywork.clear();
        if (Setting_variabel.mService != null) {
            Setting_variabel.mService.Putus();
        }
        stopService(new Intent(this, ChatService.class));
        Setting_variabel.UserID = "";
        Setting_variabel.UserLogin = "";
        Setting_variabel.NamaPengguna = "";
        Setting_variabel.IS_SIGNOUT = true;
        setResult(1234);
        finish();
    }

    /** The chat list from HistoryChat: the newest message of each conversation, newest first. */
    void IsiDaftarChat() {
        // Rebuilt from scratch each time, which also removes the "no item" row left by an earlier
        // call.
        Setting_variabel.list_model_chat_home.clear();
        HashSet<String> sudah = new HashSet<String>();
        // Column 8 (Lawan) is the other party of a row. It is the group code for group messages.
        // Otherwise it is the destination when the user sent the message. It is the company when
        // either side is the company id joined with "_split_" and the user's id. It is the
        // destination when the company sent the message, and the source in every other case.
        // Column 9 counts unread messages not sent by the user in the same company and group; for
        // one-to-one rows it counts only those from either party of the row. All four ?
        // placeholders take UserID.
        Cursor cur = datasource.mDb.rawQuery("select h.KodeChat,h.SourceID,h.DestinationID,h.Pesan,h.Status,h.CreateDate,h.KodeCompany,h.KodeGrup,"
                + "(case when h.KodeGrup<>'' then h.KodeGrup when h.SourceID=? then h.DestinationID"
                + " when h.SourceID=h.KodeCompany||'_split_'||? or h.DestinationID=h.KodeCompany||'_split_'||? then h.KodeCompany"
                + " when h.SourceID=h.KodeCompany then h.DestinationID else h.SourceID end) as Lawan,"
                + "(select count(*) from HistoryChat x where x.IsRead=0 and x.SourceID<>? and x.KodeCompany=h.KodeCompany and x.KodeGrup=h.KodeGrup"
                + " and (h.KodeGrup<>'' or x.SourceID=h.SourceID or x.SourceID=h.DestinationID)) "
                + "from HistoryChat h order by h.CreateDateText desc", new String[]{Setting_variabel.UserID, Setting_variabel.UserID, Setting_variabel.UserID, Setting_variabel.UserID});
        while (cur.moveToNext()) {
            // Rows come newest first, so only the first row for each Lawan|KodeCompany|KodeGrup
            // key is kept. For example, with A→me at 10:02 and me→A at 10:01, both rows have Lawan
            // A and key "A||", and only the 10:02 row is kept.
            if (!sudah.add(cur.getString(8) + "|" + cur.getString(6) + "|" + cur.getString(7))) {
                continue;
            }
            Model_Chat_Home m = new Model_Chat_Home();
            m.KodeChat = cur.getString(0);
            m.SourceID = cur.getString(1);
            m.DestinationID = cur.getString(2);
            m.Pesan = cur.getString(3);
            m.Status = cur.getString(4);
            try {
                // "kk" is hour of day 1–24. A value that does not parse, or a null one, leaves
                // CreateDate null instead of dropping the row.
                m.CreateDate = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS").parse(cur.getString(5));
            } catch (Exception e) {
                m.CreateDate = null;
            }
            m.KodeCompany = cur.getString(6);
            m.KodeGrup = cur.getString(7);
            m.UserID = cur.getString(8);
            m.JmlPesanBaru = cur.getInt(9);
            // Uses the id itself as the name when no local table knows it.
            m.Nama = NamaTeman(m.UserID, m.UserID);
            Setting_variabel.list_model_chat_home.add(m);
        }
        cur.close();
        // A lone placeholder row with UserID "" stands for "no chats". Taps on it are ignored, and
        // AddPaketChatHome removes it before adding a real row.
        Setting_variabel.IsVisibleNoItemChat = Setting_variabel.list_model_chat_home.isEmpty();
        if (Setting_variabel.IsVisibleNoItemChat) {
            Model_Chat_Home kosong = new Model_Chat_Home();
            kosong.UserID = "";
            Setting_variabel.list_model_chat_home.add(kosong);
        }
        Setting_variabel.adapter_chat_home.notifyDataSetChanged();
    }

    /** The contacts: a header row per kind, its rows, or an empty row when it has none. */
    void IsiDaftarTeman() {
        Setting_variabel.list_model_teman.clear();
        // Starts as true; TambahBagian sets it to false as soon as any section has a row.
        Setting_variabel.IsVisibleNoItemContact = true;
        // Each query returns eight columns in one fixed order, and TambahBagian reads them by
        // position. Groups put KodeGrup in both column 0 and column 7; public accounts put
        // KodeCompany in column 6.
        TambahBagian("FRIEND", "select UserID,Nama,StatusProfil,Foto,Gender,Email,'','' from MasterTeman order by Nama");
        TambahBagian("GRUP", "select KodeGrup,NamaGrup,Deskripsi,Foto,'','','',KodeGrup from MasterGrup order by NamaGrup");
        TambahBagian("PUBLIC", "select KodeAccount,NamaAccount,'',Foto,'','',KodeCompany,'' from PublicAccount order by NamaAccount");
        Setting_variabel.adapter_teman.notifyDataSetChanged();
    }

    private void TambahBagian(String tipe, String query) {
        // Each section starts with its header row, even when the section is empty.
        Setting_variabel.list_model_teman.add(BarisTeman(tipe, true));
        Cursor cur = datasource.mDb.rawQuery(query, null);
        if (cur.getCount() == 0) {
            // The empty row has type "", so rel_btnViewOnClick matches none of its branches and
            // ignores taps on it.
            Setting_variabel.list_model_teman.add(BarisTeman("", false));
        }
        while (cur.moveToNext()) {
            Model_Teman m = BarisTeman(tipe, false);
            m.UserID = cur.getString(0);
            m.NamaTeman = cur.getString(1);
            // Null profile text and photo become "" so that adapter code and window extras get a
            // value.
            m.StatusProfil = cur.getString(2) == null ? "" : cur.getString(2);
            m.Foto = cur.getString(3) == null ? "" : cur.getString(3);
            m.Gender = cur.getString(4);
            m.Email = cur.getString(5);
            m.KodeCompany = cur.getString(6);
            m.KodeGrup = cur.getString(7);
            Setting_variabel.list_model_teman.add(m);
            Setting_variabel.IsVisibleNoItemContact = false;
        }
        cur.close();
    }

    private static Model_Teman BarisTeman(String tipe, boolean header) {
        // Every string field except Gender and Email starts as "". Because of this, the equals
        // calls in CariTeman and rel_btnViewOnClick never hit null on header rows or empty rows.
        Model_Teman m = new Model_Teman();
        m.TipeAkun = tipe;
        m.IsHeader = header;
        m.UserID = "";
        m.NamaTeman = "";
        m.StatusProfil = "";
        m.Foto = "";
        m.KodeCompany = "";
        m.KodeGrup = "";
        m.FlagSorting = "";
        return m;
    }

    /** The moments, newest first, or the "no item" row when there are none. */
    void IsiDaftarMomen(List<Model_Momen> daftar) {
        list_model_momen.clear();
        // Copies into the panel's own list first, so sorting does not reorder the caller's list.
        list_model_momen.addAll(daftar);
        // The order comes from Model_Momen's own compareTo.
        Collections.sort(list_model_momen);
        Setting_variabel.IsVisibleNoItemMomen = list_model_momen.isEmpty();
        if (Setting_variabel.IsVisibleNoItemMomen) {
            Model_Momen kosong = new Model_Momen();
            // Placeholder row, identified by its empty KodeFeeds.
            kosong.KodeFeeds = "";
            list_model_momen.add(kosong);
        }
        // Notifies the adapter that recycler_momen got in onCreate, which wraps list_model_momen.
        recycler_momen.getAdapter().notifyDataSetChanged();
    }

    /** A friend's row from MasterTeman, or null for someone who is not a friend. */
    private Model_Teman CariTeman(String userID) {
        // A linear scan of the loaded contacts list. It skips headers and other sections and
        // returns the first friend with that id.
        for (Model_Teman m : Setting_variabel.list_model_teman) {
            if (m.TipeAkun.equals("FRIEND") && !m.IsHeader && m.UserID.equals(userID)) {
                return m;
            }
        }
        return null;
    }

    private String NamaTeman(String userID, String nama) {
        // The same id is tried in the four tables, and the first row returned wins. When no table
        // has the id, the nama passed in comes back unchanged.
        Cursor cur = datasource.mDb.rawQuery("select Nama from MasterTeman where UserID=? union all select NamaGrup from MasterGrup where KodeGrup=?"
                + " union all select Nama from MasterDaftarPengguna where UserID=? union all select NamaAccount from PublicAccount where KodeAccount=?",
                new String[]{userID, userID, userID, userID});
        if (cur.moveToFirst()) {
            nama = cur.getString(0);
        }
        cur.close();
        return nama;
    }

    /** Opens the one-to-one window with a user, after adding its Model_Window_Chat entry. */
    void BukaWindowChat(String userID, String nama) {
        // When the user is not a friend, the profile extras are empty strings.
        Model_Teman teman = CariTeman(userID);
        Intent win = IntentWindow(WindowChatActivity.class, userID, "", "", NamaTeman(userID, nama),
                teman == null ? "" : teman.StatusProfil, teman == null ? "" : teman.Foto, teman == null ? "" : teman.Gender);
        // KodeCompany and KodeGrup stay "" for one-to-one windows. This matches the key
        // AddPaketChatHome uses for such conversations.
        Model_Window_Chat w = new Model_Window_Chat();
        w.Window = win;
        w.UserIDTujuan = userID;
        w.KodeCompany = "";
        w.KodeGrup = "";
        // The entry is added before the window starts, and Window holds the launching intent.
        Setting_variabel.list_window_chat.add(w);
        startActivity(win);
    }

    /** Opens a group's window (UserIDTujuan is the group's code), after adding its entry. */
    void BukaWindowChatGrup(String kodeGrup) {
        Cursor cur = datasource.mDb.rawQuery("select NamaGrup,Deskripsi,Foto from MasterGrup where KodeGrup=?", new String[]{kodeGrup});
        // A group code not stored locally opens nothing.
        if (!cur.moveToFirst()) {
            cur.close();
            return;
        }
        // The shared extra slots carry group data: Deskripsi goes in StatusProfil, the group photo
        // in Foto, and Gender is empty.
        Intent win = IntentWindow(WindowChatGrupActivity.class, kodeGrup, "", kodeGrup, cur.getString(0), cur.getString(1), cur.getString(2), "");
        cur.close();
        Model_Window_Chat_Grup w = new Model_Window_Chat_Grup();
        w.Window = win;
        w.UserIDTujuan = kodeGrup;
        w.KodeCompany = "";
        w.KodeGrup = kodeGrup;
        Setting_variabel.list_window_chat_grup.add(w);
        startActivity(win);
    }

    /**
     * Opens a public account's conversation: the talk center (the company itself, or on the staff
     * side a customer's "_split_" id) or else a private response, after adding its entry.
     */
    void BukaWindowPublic(String userID, String nama, String kodeCompany) {
        boolean staf = false;
        // The user counts as staff of this company if any talk center in list_daftar_mywork
        // belongs to it; the loop always checks every entry.
        for (Model_MyWork w : Setting_variabel.list_daftar_mywork) {
            staf |= w.getKodeCompany().equals(kodeCompany);
        }
        // For example, with kodeCompany "C01", the ids "C01" and "C01_split_u7" both open the V2
        // window, while "u7" opens the private-response window.
        boolean talkCenter = userID.equals(kodeCompany) || userID.contains("_split_");
        Intent win = IntentWindow(talkCenter ? WindowChatPublicV2Activity.class : WindowChatPublicActivity.class,
                userID, kodeCompany, "", NamaTeman(userID, nama), "", "", "");
        // Added to the intent after IntentWindow builds it, so only public-account windows get
        // this extra.
        win.putExtra("IsStaff", staf);
        if (talkCenter) {
            Model_Window_Chat_PublicAccountV2 w = new Model_Window_Chat_PublicAccountV2();
            w.Window = win;
            w.UserIDTujuan = userID;
            w.KodeCompany = kodeCompany;
            w.KodeGrup = "";
            Setting_variabel.list_window_chat_publicV2.add(w);
        } else {
            Model_Window_Chat_PublicAccount w = new Model_Window_Chat_PublicAccount();
            w.Window = win;
            w.UserIDTujuan = userID;
            w.KodeCompany = kodeCompany;
            w.KodeGrup = "";
            Setting_variabel.list_window_chat_public.add(w);
        }
        startActivity(win);
    }

    /** Opens the window of a conversation: a group's, a public account's or a friend's. */
    void BukaWindow(String userID, String nama, String kodeCompany, String kodeGrup) {
        // A group code takes priority over a company, and a company over a plain user. Both codes
        // must be non-null strings, with "" meaning absent.
        if (!kodeGrup.equals("")) {
            BukaWindowChatGrup(kodeGrup);
        } else if (!kodeCompany.equals("")) {
            BukaWindowPublic(userID, nama, kodeCompany);
        } else {
            BukaWindowChat(userID, nama);
        }
    }

    /** A chat window's intent with the extras the windows read. */
    private Intent IntentWindow(Class<?> window, String userIDTujuan, String kodeCompany, String kodeGrup, String nama, String statusProfil,
                                String foto, String gender) {
        Intent win = new Intent(this, window);
        win.putExtra("UserIDTujuan", userIDTujuan);
        win.putExtra("KodeCompany", kodeCompany);
        win.putExtra("KodeGrup", kodeGrup);
        win.putExtra("Nama", nama);
        win.putExtra("StatusProfil", statusProfil);
        win.putExtra("Foto", foto);
        win.putExtra("Gender", gender);
        // Always false for windows opened from this screen.
        win.putExtra("IsUpdate", false);
        return win;
    }

    @Override
    public void rel_btnViewOnClick(View v, int position) {
        // A negative position, such as RecyclerView's -1 for a row that has no position, is
        // ignored.
        if (position < 0) {
            return;
        }
        // Tells the two lists apart by the clicked view's grandparent. This assumes the clicked
        // view sits directly inside a row view that recycler_chat holds.
        if (v.getParent().getParent() == recycler_chat) {
            Model_Chat_Home m = Setting_variabel.list_model_chat_home.get(position);
            // Skips the "no chats" placeholder row.
            if (!m.UserID.equals("")) {
                BukaWindow(m.UserID, m.Nama, m.KodeCompany, m.KodeGrup);
            }
        } else {
            // Any click not under recycler_chat is treated as a contacts click.
            Model_Teman m = Setting_variabel.adapter_teman.getItem(position);
            if (m.TipeAkun.equals("FRIEND") && !m.IsHeader) {
                BukaWindowChat(m.UserID, m.NamaTeman);
            } else if (m.TipeAkun.equals("GRUP") && !m.IsHeader) {
                BukaWindowChatGrup(m.KodeGrup);
            } else if (m.TipeAkun.equals("PUBLIC") && !m.IsHeader && !m.UserID.equals("")) {
                BukaWindowPublic(m.UserID, m.NamaTeman, m.KodeCompany);
            }
        }
    }

    @Override
    public void rel_btnViewOnLongClick(View v, int position) {
    }

    /** A message sent or received: its conversation moves to the top of the chat list. */
    @Override
    public void AddPaketChatHome(Argumen_AddPaketChatHome a) {
        Model_Chat_Home m = null;
        // Has no break, so if several rows match, the last one is used. The fields of a must be
        // non-null, since equals is called on them.
        for (Model_Chat_Home x : Setting_variabel.list_model_chat_home) {
            if (x.UserID.equals(a.UserID) && a.KodeCompany.equals(x.KodeCompany) && a.KodeGrup.equals(x.KodeGrup)) {
                m = x;
            }
        }
        if (m == null) {
            m = new Model_Chat_Home();
            m.UserID = a.UserID;
            m.KodeCompany = a.KodeCompany;
            m.KodeGrup = a.KodeGrup;
            // When the argument has no name, the user id is passed as the fallback to the table
            // lookup.
            m.Nama = NamaTeman(a.UserID, a.Nama.equals("") ? a.UserID : a.Nama);
        }
        // Removing and then inserting at 0 moves an existing conversation to the top. For a new
        // row, the remove does nothing.
        Setting_variabel.list_model_chat_home.remove(m);
        // Drops the "no chats" placeholder before the first real row goes in.
        if (Setting_variabel.IsVisibleNoItemChat) {
            Setting_variabel.list_model_chat_home.clear();
            Setting_variabel.IsVisibleNoItemChat = false;
        }
        Setting_variabel.list_model_chat_home.add(0, m);
        m.KodeChat = a.KodeChat;
        m.Pesan = a.Pesan;
        m.SourceID = a.SourceID;
        m.DestinationID = a.DestinationID;
        m.Status = a.Status;
        m.CreateDate = a.CreateDate;
        // Counts the message as new only if someone else sent it and no open window handles that
        // conversation. For example, a message from A while A's window is closed raises the count
        // from 2 to 3.
        if (!a.SourceID.equals(Setting_variabel.UserID) && ChatService.HandlerWindow(a.UserID, a.KodeCompany, a.KodeGrup) == null) {
            m.JmlPesanBaru++;
        }
        Setting_variabel.adapter_chat_home.notifyDataSetChanged();
    }

    /**
     * The groups' and the staff's talk centers' topics, through ChatService's connection (which
     * keeps them in DaftarLangganan); called once the lists and once the service are there.
     */
    void LanggananTopik() {
        // Called from onServiceConnected and after the friend refresh; whichever of the two
        // finishes last finds both the service and the lists ready.
        if (Setting_variabel.mService == null || Setting_variabel.mService.koneksiUtama == null) {
            return;
        }
        // Subscribes to each locally stored group's code, then to each staffed company's code.
        Cursor cur = datasource.mDb.rawQuery("select KodeGrup from MasterGrup", null);
        while (cur.moveToNext()) {
            Setting_variabel.mService.koneksiUtama.TambahSubscription(cur.getString(0));
        }
        cur.close();
        for (Model_MyWork w : Setting_variabel.list_daftar_mywork) {
            Setting_variabel.mService.koneksiUtama.TambahSubscription(w.KodeCompany);
        }
    }

    /** The T-SQL that the route server's queries below start with: @userid, the signed-in user. */
    private static String DeklarasiUserID() {
        // Quotes are doubled so the id stays inside one T-SQL literal; for example O'Neil becomes
        // 'O''Neil'.
        return "declare @userid as varchar(MAX) set @userid='" + Setting_variabel.UserID.replace("'", "''") + "' ";
    }

    /** Friends from the route server (DetailTeman, MasterPengguna), kept in MasterTeman. */
    class Async_Ambil_Teman extends AsyncTask<String, String, String> {
        /**
         * ada turns true only once the friend and group rows are committed. mywork is filled on
         * the background thread and copied into the shared list on the main thread in
         * onPostExecute.
         */
        private boolean ada = false;
        private final ArrayList<Model_MyWork> mywork = new ArrayList<Model_MyWork>();

        @Override
        protected String doInBackground(String... message) {
            String query = DeklarasiUserID()
                    + "select mp.UserID,mp.Email,mp.NamaLengkap as NamaTeman,mp.StatusProfil,mp.Foto,mp.Gender,mp.Alamat,'FRIEND' as TipeAkun "
                    + "from DetailTeman dt, MasterPengguna mp where dt.UserID=@userid and mp.UserID=dt.TemanID";
            String response = Setting_variabel.KirimRoute(Setting_variabel.getFormatSELECTPOST(query));
            // A blank reply leaves every table and list unchanged.
            if (response.trim().equals("")) {
                return null;
            }
            try {
                List<Kolom_Teman> daftar = LoganSquare.parseList(response, Kolom_Teman.class);
                // The group reply is fetched before the transaction starts, so no network call is
                // made while the database is locked.
                String grup = Setting_variabel.KirimRoute(Setting_variabel.getFormatSELECTPOST(
                        DeklarasiUserID()
                        + "select g.KodeGrup,g.NamaGrup as NamaTeman,g.Deskripsi as StatusProfil,g.Foto,g.OwnerID,'GRUP' as TipeAkun "
                        + "from DetailGrup d, MasterGrup g where d.UserID=@userid and g.KodeGrup=d.KodeGrup"));
                // Friends and groups are replaced together. If SimpanGrup throws, the transaction
                // ends without being marked successful and the old friends come back.
                datasource.mDb.beginTransaction();
                try {
                    datasource.mDb.execSQL("delete from MasterTeman");
                    for (Kolom_Teman k : daftar) {
                        datasource.mDb.execSQL("insert or replace into MasterTeman (UserID,Email,Nama,StatusProfil,Foto,Gender,Alamat) values (?,?,?,?,?,?,?)",
                                new Object[]{k.UserID, k.Email, k.NamaTeman, k.StatusProfil, k.Foto, k.Gender, k.Alamat});
                    }
                    SimpanGrup(grup);
                    datasource.mDb.setTransactionSuccessful();
                    ada = true;
                } finally {
                    datasource.mDb.endTransaction();
                }
                // the talk centers this user is staff of: their customers write to the company's topic
                for (Kolom_MyWork k : LoganSquare.parseList(Setting_variabel.KirimRoute(Setting_variabel.getFormatSELECTPOST(
                        DeklarasiUserID()
                        + "select distinct t.KodeCompany,t.NamaCompany from DetailTalkCenterMember d, TalkCenterChannel t "
                        + "where d.MemberID=@userid and t.KodeCompany=d.KodeCompany")), Kolom_MyWork.class)) {
                    Model_MyWork w = new Model_MyWork();
                    w.KodeCompany = k.KodeCompany;
                    w.NamaCompany = k.NamaCompany;
                    mywork.add(w);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /** The groups the user belongs to (MasterGrup, DetailGrup), kept in MasterGrup. */
        private void SimpanGrup(String response) throws java.io.IOException {
            // A blank reply keeps the old groups. The delete and inserts below run inside the
            // caller's transaction.
            if (response.trim().equals("")) {
                return;
            }
            datasource.mDb.execSQL("delete from MasterGrup");
            // The group rows reuse Kolom_Teman: NamaTeman holds the group name and StatusProfil
            // the description, as aliased in the query.
            for (Kolom_Teman k : LoganSquare.parseList(response, Kolom_Teman.class)) {
                datasource.mDb.execSQL("insert or replace into MasterGrup (KodeGrup,NamaGrup,Deskripsi,Foto,OwnerID) values (?,?,?,?,?)",
                        new Object[]{k.KodeGrup, k.NamaTeman, k.StatusProfil, k.Foto, k.OwnerID});
            }
        }

        @Override
        protected void onPostExecute(String res) {
            // The order matters. LanggananTopik reads the new list_daftar_mywork and MasterGrup.
            // The contacts are filled next, and the chat list comes after them so its names come
            // from the refreshed tables.
            if (ada && !isFinishing()) {
                Setting_variabel.list_daftar_mywork.clear();
                Setting_variabel.list_daftar_mywork.addAll(mywork);
                LanggananTopik();
                IsiDaftarTeman();
                IsiDaftarChat();
            }
        }
    }

    /** The moments of the user and of their friends from the route server (MasterFeeds, MasterPengguna). */
    class Async_Ambil_Momen extends AsyncTask<String, String, String> {
        private boolean ada = false;
        private final ArrayList<Model_Momen> daftar = new ArrayList<Model_Momen>();

        @Override
        protected String doInBackground(String... message) {
            String query = DeklarasiUserID()
                    + "select f.KodeFeeds,f.UserID,mp.Email,mp.NamaLengkap as Nama,f.TipeFeeds,f.TextFeeds,f.Gambar,f.CreateDate as CreateDateText,"
                    + "f.JmlLike,f.JmlKomen from MasterFeeds f, MasterPengguna mp where mp.UserID=f.UserID "
                    + "and (f.UserID=@userid or f.UserID in (select TemanID from DetailTeman where UserID=@userid))";
            String response = Setting_variabel.KirimRoute(Setting_variabel.getFormatSELECTPOST(query));
            // A blank reply leaves the panel as it was.
            if (response.trim().equals("")) {
                return null;
            }
            try {
                for (Kolom_Momen k : LoganSquare.parseList(response, Kolom_Momen.class)) {
                    Model_Momen m = new Model_Momen();
                    m.KodeFeeds = k.KodeFeeds;
                    m.UserID = k.UserID;
                    m.Email = k.Email;
                    m.Nama = k.Nama;
                    m.TipeFeeds = k.TipeFeeds;
                    m.TextFeeds = k.TextFeeds;
                    m.Gambar = k.Gambar;
                    m.CreateDateText = k.CreateDateText;
                    m.JmlLike = k.JmlLike;
                    m.JmlKomen = k.JmlKomen;
                    daftar.add(m);
                }
                // Set only after the whole reply parses, so a partial list is never shown.
                ada = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            // Skipped once the activity is finishing, because recycler_momen would no longer be on
            // screen.
            if (ada && !isFinishing()) {
                IsiDaftarMomen(daftar);
            }
        }
    }

    /** A new group (the contacts' "New" dialog): on the route server with its owner as member, then here. */
    class Async_Buat_Grup extends AsyncTask<String, String, String> {
        /**
         * Built on the thread that runs handler_global. The group code is fixed at construction,
         * so the server and local inserts share it.
         */
        private final Argumen_InsertNewGrup grup;
        private final String kodeGrup;
        private boolean ada = false;

        Async_Buat_Grup(Argumen_InsertNewGrup grup) {
            this.grup = grup;
            // The code is "G" followed by the value generated from the owner and the current time.
            this.kodeGrup = "G" + Setting_variabel.generate_kodeImage(grup.OwnerID, java.util.Calendar.getInstance().getTime());
        }

        @Override
        protected String doInBackground(String... message) {
            // Both statements go in one request, and text values have their quotes doubled to stay
            // inside their literals.
            String query = "insert into MasterGrup (KodeGrup,NamaGrup,Deskripsi,OwnerID) values ('" + kodeGrup + "','"
                    + grup.NamaGrup.replace("'", "''") + "','" + grup.Deskripsi.replace("'", "''") + "','" + grup.OwnerID.replace("'", "''") + "'); "
                    + "insert into DetailGrup (KodeGrup,UserID) values ('" + kodeGrup + "','" + grup.OwnerID.replace("'", "''") + "')";
            // Any non-blank reply counts as success, and only then is the group stored locally.
            ada = !Setting_variabel.KirimRoute(Setting_variabel.getFormatINSERTUPDATEPOST(query)).trim().equals("");
            if (ada) {
                datasource.mDb.execSQL("insert or replace into MasterGrup (KodeGrup,NamaGrup,Deskripsi,Foto,OwnerID) values (?,?,?,'',?)",
                        new Object[]{kodeGrup, grup.NamaGrup, grup.Deskripsi, grup.OwnerID});
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            if (!ada) {
                Toast.makeText(ChatActivity.this, "Could not create the group, please try again", Toast.LENGTH_SHORT).show();
                return;
            }
            // Subscribes to the new group's topic now, because LanggananTopik will not run again
            // until the service reconnects or the friends refresh.
            if (Setting_variabel.mService != null && Setting_variabel.mService.koneksiUtama != null) {
                Setting_variabel.mService.koneksiUtama.TambahSubscription(kodeGrup);
            }
            // Rebuilds the contacts so the new group shows up; it does not rebuild the chat list.
            IsiDaftarTeman();
        }
    }
}
