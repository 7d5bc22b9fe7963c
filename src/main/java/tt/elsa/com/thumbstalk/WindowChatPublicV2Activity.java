/*
 * Shows one conversation between this device and a company account inside a group, keyed by the
 * UserIDTujuan, KodeCompany and KodeGrup extras. The screen draws its rows from list_model_chat
 * through Adapter_Chat. onCreate reads the extras, works out this device's own id, restores the
 * draft and starts Async_Ambil_Daftar_Chat, which reads HistoryChat off the UI thread and merges
 * rows whose KodeChat is not yet listed. Live changes arrive as Parcelables in messages to
 * handler_global and go to AddPaketCHAT or the Update* methods. Sends go out through
 * Setting_variabel.mService. The extras must be read before any query, filter or send, because
 * every one of them keys on those three ids.
 */
package tt.elsa.com.thumbstalk;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.FrameLayout;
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
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import mehdi.sakout.fancybuttons.FancyButton;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter.Adapter_Chat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_AddPaketChat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_DownloadIMGFinished;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_GagalDownloadIMG;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateProgressGambar;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateStatusChat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.BitmapTransform;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.BlurTransformation;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.MarshmallowPermission;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Chat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Chat_Home;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat_PublicAccountV2;

/**
 * Registers itself in Setting_variabel.list_window_chat_publicV2 while open and removes those
 * entries in onDestroy. Every query, filter and packet here is scoped by the three conversation
 * ids taken from the launching intent.
 */
public class WindowChatPublicV2Activity extends AppCompatActivity {

    ListView listview_chat;
    MarshmallowPermission marshMallowPermission = new MarshmallowPermission(this);
    /**
     * Backs Adapter_Chat. Rows are kept in arrival order: history rows come in CreateDateText
     * order, then live rows are appended. AddPaketCHAT, AddPaketFILE and the history merge only
     * append. The Update* methods change rows in place, and the delete dialog removes them.
     */
    private ArrayList<Model_Chat> list_model_chat = new ArrayList<Model_Chat>();

    private Adapter_Chat adapter_chat;
    Button btn_cancel;
    EditText edittext_input;
    FancyButton btn_send;
    TextView textview_tgl;
    CircularImageView img_foto;
    ImageView btn_galeri, btn_kamera;

    /**
     * imgid[0] is the error image for both attachment previews in onActivityResult.
     */
    private Integer imgid[] = { R.drawable.img_galeri, 3 };
    private boolean IsUpdate;
    private boolean IsStaff;
    /**
     * Filled from the intent extras in onCreate. UserIDTujuan, KodeCompany and KodeGrup together
     * name the conversation in every SQL query, every Predicate and every outgoing packet.
     */
    private String UserIDTujuan, KodeCompany, KodeGrup, Nama, StatusProfil, Foto, Gender;

    /**
     * Holds the handler that was in place before onCreate, so onDestroy can put it back.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;
    /**
     * Any uncaught exception, on any thread, schedules ChatService to start one second later with
     * the extra "crash" set to true, then ends the process with status 2. ELAPSED_REALTIME does
     * not wake the device, and FLAG_ONE_SHOT lets the PendingIntent fire only once.
     */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.d("", "Uncaught exception start!!!!!!");
            ex.printStackTrace();
            Intent restartServiceIntent = new Intent(getApplicationContext(),
                    ChatService.class);
            restartServiceIntent.putExtra("crash", true);
            restartServiceIntent.setPackage(getPackageName());
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1,
                    restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager)getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
            // The alarm is held by AlarmManager, not by this process, so the restart still happens
            // after the exit.
            System.exit(2);
        }
    };
    FrameLayout frame_gambar;
    ImageView imageview_gambar,imageview_gambardepan;
    /**
     * Path of the attached picture, relative to the external storage root, for example
     * "/ThumbsTalk/TMP Image/tmp_tt_123.jogo". An empty string means no attachment. The crop
     * result sets it, and both cancelling and sending clear it.
     */
    String LOKASI_GAMBAR="";




    /**
     * Request codes for startActivityForResult that are read back as case labels in
     * onActivityResult. A value equal to Crop.REQUEST_CROP would be a duplicate label and would
     * not compile.
     */
    public static final int PICK_DARI_CAMERA = 1;
    public static final int PICK_DARI_FILE = 3;
    public static final int CROP_DARI_CAMERA = 2;
    public static AlertDialog dialog;

    /**
     * Static, so it outlives this instance. onSaveInstanceState and onCreate carry it across
     * process death while the camera app is in front.
     */
    public static Uri mImageCaptureUri;
    /**
     * Always the same file, "cropped" in the app cache dir. Both pick paths set it before starting
     * Crop, and the crop result reads it and deletes it.
     */
    public static Uri mImageCropUri;
    /**
     * Empty until the role branch in onCreate sets it. The history query, the sends and the click
     * handler all compare SourceID against it.
     */
    private String _USERID = "";
    private String _USERIDSTAFF = "";

    /**
     * Built with the no-argument constructor, so it is tied to the looper of the thread that
     * creates the activity, which is the main thread. One message may carry up to five Parcelables
     * under fixed keys. Each key is checked on its own, so a single message can trigger several
     * updates.
     */
    Handler handler_global = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            if (Setting_variabel.enable_debug) System.out.println("HANDLER CHATTTTTT CAKKKK");

            Argumen_AddPaketChat obj_addpaketchat = msg.getData().getParcelable("Argumen_AddPaketChat");
            if (obj_addpaketchat!=null)
            {
                if (Setting_variabel.enable_debug) System.out.println("IdUser="+obj_addpaketchat.IdUser);
                if (Setting_variabel.enable_debug) System.out.println("IdTujuan="+obj_addpaketchat.IdTujuan);
                if (Setting_variabel.enable_debug) System.out.println("KodeCompany="+obj_addpaketchat.KodeCompany);
                if (Setting_variabel.enable_debug) System.out.println("KodeGrup="+obj_addpaketchat.KodeGrup);
                if (Setting_variabel.enable_debug) System.out.println("UserIDTujuan="+UserIDTujuan);
                if (Setting_variabel.enable_debug) System.out.println("KodeCompany="+KodeCompany);
                if (Setting_variabel.enable_debug) System.out.println("KodeGrup="+KodeGrup);

                // Only a packet whose IdUser, KodeCompany and KodeGrup all equal this window's ids
                // is appended. For example, IdUser "C1" reaches a window opened with UserIDTujuan
                // "C1" and KodeCompany "C1", while packets for other conversations are dropped
                // here.
                if (obj_addpaketchat.IdUser.equals(UserIDTujuan) && obj_addpaketchat.KodeCompany.equals(KodeCompany) && obj_addpaketchat.KodeGrup.equals(KodeGrup))
                {

                    AddPaketCHAT(obj_addpaketchat.KodePesan,obj_addpaketchat.IdUser,obj_addpaketchat.IdTujuan,obj_addpaketchat.Pesan,obj_addpaketchat.SentTime,obj_addpaketchat.DeliveredTime,obj_addpaketchat.CreateDate,obj_addpaketchat.KodeIMG);

                }

            }

            // Not filtered by conversation. UpdateStatusChat changes only rows whose KodeChat
            // matches, so a code from another chat leaves every row as it was; it only refreshes
            // the list.
            Argumen_UpdateStatusChat obj_updatestatuschat = msg.getData().getParcelable("Argumen_UpdateStatusChat");
            if (obj_updatestatuschat!=null)
            {

                UpdateStatusChat(obj_updatestatuschat.KodePesan, obj_updatestatuschat.Status);
            }

            // Progress, failure and finish updates match rows by KodeIMG, so they work the same
            // way: unknown codes change nothing.
            Argumen_UpdateProgressGambar obj_updateprogresgambar = msg.getData().getParcelable("Argumen_UpdateProgressGambar");
            if (obj_updateprogresgambar!=null)
            {
                UpdateProgressGambar(obj_updateprogresgambar.KodeIMG, obj_updateprogresgambar.Progress);
            }

            Argumen_GagalDownloadIMG obj_updategagalimg = msg.getData().getParcelable("Argumen_GagalDownloadIMG");
            if (obj_updategagalimg!=null)
            {
                UpdateGagalGambar(obj_updategagalimg.KodeIMG);
            }

            Argumen_DownloadIMGFinished obj_updatefinishimg = msg.getData().getParcelable("Argumen_DownloadIMGFinished");
            if (obj_updatefinishimg!=null)
            {
                UpdateFinishGambar(obj_updatefinishimg.KodeIMG);
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the camera's target file, kept in case the process ends while the camera app is in front
        if (savedInstanceState != null)
            mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");

        setContentView(R.layout.activity_window_chat_publicv2);

        // Keeps the soft keyboard closed when the window first opens, even though the screen holds
        // an EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Installs the crash handler for the whole process after keeping the previous one.
        // onDestroy restores the previous one only if this handler is still the one installed.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);


        // The permission request is asynchronous, and onCreate goes on without waiting for the
        // answer.
        if (!marshMallowPermission.checkPermissionForReadExternalStorage()) {
            marshMallowPermission.requestPermissionForReadExternalStorage();
        }


        listview_chat = (ListView) findViewById(R.id.listView_chat);
        adapter_chat = new Adapter_Chat(WindowChatPublicV2Activity.this, list_model_chat,listview_chat);
        listview_chat.setAdapter(adapter_chat);

        img_foto = (CircularImageView) findViewById(R.id.view_foto);
        TextView textview_nama = (TextView) findViewById(R.id.textView_nama);

        textview_tgl = (TextView) findViewById(R.id.textView_tgl);



        btn_galeri = (ImageView) findViewById(R.id.imageView17);
        btn_kamera = (ImageView) findViewById(R.id.imageView21);

        frame_gambar = (FrameLayout) findViewById(R.id.frame_gambar);
        imageview_gambar = (ImageView) findViewById(R.id.imageView_gambar);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        imageview_gambardepan = (ImageView) findViewById(R.id.imageView20);

        edittext_input = (EditText) findViewById(R.id.editText_input);
        btn_send = (FancyButton) findViewById(R.id.btn_accept);



        // Any exception here, for example a launch intent with no extras, is swallowed. The String
        // fields then stay null, and the two booleans stay false.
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


        } catch (Exception e) {

        }

        // Cancels the notification whose id comes from the three ids joined, for example "C1" +
        // "C1" + "G1" giving "C1C1G1". Opening the conversation clears its notification.
        int IdUnik = Setting_variabel.getUniqueInteger(UserIDTujuan+KodeCompany+KodeGrup);
        cancelNotification(IdUnik);

        if (Setting_variabel.enable_debug) System.out.println("#UserIDTujuan:" + UserIDTujuan);
        if (Setting_variabel.enable_debug) System.out.println("#KodeCompany:" + KodeCompany);
        if (Setting_variabel.enable_debug) System.out.println("#KodeGrup:" + KodeGrup);




        String iduser = UserIDTujuan;
        try {
            // If UserIDTujuan holds "split_" followed by "ACM_" and digits, the name lookup uses
            // just that part, for example "C1_split_ACM_42" gives "ACM_42". The greedy prefix
            // makes the last such occurrence win. With no match, the whole UserIDTujuan is looked
            // up.
            Pattern regex_ptr2 = Pattern
                    .compile("[\\w\\W\\s]*split[\\_](ACM[\\_][0-9]*)[\\w\\W\\s]*");
            Matcher regex_mtr2 = regex_ptr2.matcher(UserIDTujuan);
            if (regex_mtr2.matches()) {
                iduser = regex_mtr2.group(1);
            }
        } catch (Exception e) {

        }

        String namateman = "Someone";
        // If several rows match, the last one's name is used. With no row, the name stays
        // "Someone".
        Cursor cur = ChatActivity.datasource.mDb.rawQuery("select Nama from MasterDaftarPengguna where UserID=?", new String[]{iduser});
        if(cur != null){

            while(cur.moveToNext()){
                namateman = cur.getString(0);

            }

            if(cur!=null && !cur.isClosed()){
                cur.close();
            }
        }





        String namacomp = "Company";
        // Only column 0, NamaAccount, is read. With no row for the company, the name stays
        // "Company".
        cur = ChatActivity.datasource.mDb.rawQuery("select NamaAccount,Foto from PublicAccount where KodeCompany=?", new String[]{KodeCompany});

        if(cur != null){

            while(cur.moveToNext()){
                namacomp = cur.getString(0);

            }

            if(cur!=null && !cur.isClosed()){
                cur.close();
            }
        }



        // A Nama containing "|" is replaced by names from the local tables, in the form "<company
        // name> | <user name>". Any other Nama is shown as passed in.
        if (Nama.contains("|"))
        {
            textview_nama.setText(namacomp+" | " +namateman);
        }
        else
        {
            textview_nama.setText(Nama);
        }

        // A null or empty Foto shows the bundled group drawable. Anything else goes through
        // setProfilPicture, which falls back to the same drawable on error.
        if (Foto != null) {
            if (!Foto.equals("")) {
                setProfilPicture();
            } else {
                Picasso.with(WindowChatPublicV2Activity.this).load(R.drawable.grup).error(R.drawable.grup).placeholder(R.drawable.grup).into(img_foto);

            }
        } else {
            Picasso.with(WindowChatPublicV2Activity.this).load(R.drawable.grup).error(R.drawable.grup).placeholder(R.drawable.grup).into(img_foto);

        }




        Predicate<Model_Window_Chat_PublicAccountV2> predicate = new Predicate<Model_Window_Chat_PublicAccountV2>() {
            public boolean apply(Model_Window_Chat_PublicAccountV2 input) {
                return input.getUserIDTujuan().equals(UserIDTujuan) && input.getKodeCompany().equals(KodeCompany) && input.getKodeGrup().equals(KodeGrup);
            }
        };

        // Collections2.filter returns a live view of the shared list, never null. Setting
        // WindowReal on each match points every registry entry for this conversation at this
        // instance.
        Collection<Model_Window_Chat_PublicAccountV2> result = Collections2.filter(Setting_variabel.list_window_chat_publicV2,
                predicate);

        if (result != null) {
            android.util.Log.e("", "ADA");

            if (result.size() > 0) {
                android.util.Log.e("", ">0");
                Iterator<Model_Window_Chat_PublicAccountV2> iterator = result.iterator();
                while (iterator.hasNext()) {
                    Model_Window_Chat_PublicAccountV2 val = iterator.next();
                    val.WindowReal = WindowChatPublicV2Activity.this;
                }
            }

        }





        // Runs before the listeners are attached, so restoring the draft text does not pass
        // through the key listener.
        AmbilDraft();



        // Two roles share this screen. When UserIDTujuan equals KodeCompany, this device talks to
        // the company. Its own id is then "<KodeCompany>_split_<UserID>", e.g. "C1_split_U9", and
        // that id's "_RZ" topic is subscribed. Otherwise the device speaks for the company: its
        // own id is KodeCompany, and codes are generated with the "<UserID>_" staff prefix.
        // _USERID and _USERIDSTAFF belong to this instance, so a window opened over it keeps
        // its own.
        if (UserIDTujuan.equals(KodeCompany)) {
            _USERID = KodeCompany + "_split_"+Setting_variabel.UserID;
            _USERIDSTAFF = "";

            if (Setting_variabel.mService!=null) Setting_variabel.mService.koneksiUtama.TambahSubscription(KodeCompany + "_split_"+Setting_variabel.UserID+"_RZ");
            // The insert-if-absent form makes this idempotent: reopening the window never adds a
            // second DaftarLangganan row for the same topic. The subscription call is skipped when
            // the service is not bound, but the row is still written.
            EksekusiCommandSQLite("insert into DaftarLangganan (Langganan)  select * from (select ?) as tmp  where not exists (select * from DaftarLangganan where Langganan=? )  ", new Object[]{KodeCompany + "_split_"+Setting_variabel.UserID+"_RZ", KodeCompany + "_split_"+Setting_variabel.UserID+"_RZ"});
        } else {
            _USERID = KodeCompany;
            _USERIDSTAFF = Setting_variabel.UserID+"_";

            try
            {
                // In the company role, the peer's own "_RZ" topic is subscribed when its id holds
                // "_split_". For example, "C1_split_U9" gives the topic "C1_split_U9_RZ". Other
                // peer ids subscribe to nothing here.
                if (UserIDTujuan.matches("[\\w\\W]*[\\_]split[\\_][\\w\\W]*"))
                {
                    if (Setting_variabel.mService!=null) Setting_variabel.mService.koneksiUtama.TambahSubscription(UserIDTujuan+"_RZ");
                    EksekusiCommandSQLite("insert into DaftarLangganan (Langganan)  select * from (select ?) as tmp  where not exists (select * from DaftarLangganan where Langganan=? )  ", new Object[]{UserIDTujuan+"_RZ", UserIDTujuan+"_RZ"});
                }
            } catch (PatternSyntaxException ex) {
            }

        }


        // From API 11 on, history loading runs on the shared Setting_variabel.threadPoolExecutor
        // instead of the default executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new Async_Ambil_Daftar_Chat().executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
        } else {
            new Async_Ambil_Daftar_Chat().execute("");
        }

        // Opens a chooser over every app that can return an image. The result comes back as
        // PICK_DARI_FILE and goes on to cropping.
        btn_galeri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_DARI_FILE);
            }
        });

        // Permissions are checked one at a time. A tap that triggers a request does nothing else,
        // so the user taps again after granting. The camera writes to a new file in the external
        // storage root, named with the current millisecond, for example "tmp_avatar_123.jogo".
        btn_kamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!marshMallowPermission.checkPermissionForCamera()) {
                    marshMallowPermission.requestPermissionForCamera();
                } else {
                    if (!marshMallowPermission.checkPermissionForExternalStorage()) {
                        marshMallowPermission.requestPermissionForExternalStorage();
                    } else {


                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        String fileName = "tmp_avatar_"
                                + String.valueOf(System.currentTimeMillis()) + ".jogo";


                        // The Uri is stored before the camera starts, because the result arrives
                        // later, possibly in a recreated activity that restores it from the saved
                        // state.
                        mImageCaptureUri = Uri.fromFile(new File(Environment
                                .getExternalStorageDirectory(), fileName));

                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                        try {
                            intent.putExtra("return-data", true);

                            startActivityForResult(intent, PICK_DARI_CAMERA);
                        } catch (ActivityNotFoundException e) {

                            e.printStackTrace();
                        }
                    }


                }


            }
        });

        // Confirms first, because CancelAttachGambar deletes the saved picture file and cannot be
        // undone.
        btn_cancel .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                new MaterialDialog.Builder(WindowChatPublicV2Activity.this)
                        .title(null)

                        .theme(Theme.LIGHT)
                        .content("Do you want to discard image attachment?")
                        .positiveText("YES")
                        .negativeText("NO")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                CancelAttachGambar();
                            }
                        })
                        .show();


            }
        });

        img_foto .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });



        listview_chat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once scrolling stops, the header date follows the first visible row, but only
                // when the list has rows.
                if (scrollState == SCROLL_STATE_IDLE ) {
                    Log.i("a", "scrolling stopped...");

                    if (list_model_chat.size()>0)
                    {
                        // The date in the header follows the row at the top of the screen, for
                        // example a row created on another day sets that day's text.
                        int firstVisibleRow = listview_chat.getFirstVisiblePosition();

                        Model_Chat model = (Model_Chat) listview_chat.getItemAtPosition(firstVisibleRow);
                        textview_tgl .setText(model.getCreateDayText());
                    }



                }
            }
        });



        listview_chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int posisi, long l) {
                // The two cases are tried in order. A downloaded image opens from "/ThumbsTalk/TMP
                // Image/<KodeIMG>.jogo". An image this device sent, one with SourceID equal to
                // _USERID and a non-empty Path, opens from its own Path. Rows without KodeIMG do
                // nothing.
                final Model_Chat model = (Model_Chat) listview_chat.getItemAtPosition(posisi);

                if (!model.getKodeIMG().equals("") && model.getIsFinishedDownload())
                {


                    Intent win = new Intent(WindowChatPublicV2Activity.this, PhotoViewActivity.class);
                    Bundle myBundle = new Bundle();
                    String filename = model.getKodeIMG()+".jogo";


                    myBundle.putString("Path","/ThumbsTalk/TMP Image/"+filename);
                    win.putExtras(myBundle);
                    // Request code 104 matches no case in onActivityResult, so nothing is done
                    // with the viewer's result.
                    startActivityForResult(win, 104);

                }
                else if (!model.getKodeIMG().equals("") && !model.getPath().equals("") && model.getSourceID().equals(_USERID))
                {
                    Intent win = new Intent(WindowChatPublicV2Activity.this, PhotoViewActivity.class);
                    Bundle myBundle = new Bundle();
                    myBundle.putString("Path",model.getPath());
                    win.putExtras(myBundle);
                    startActivityForResult(win, 104);
                }

            }
        });


        listview_chat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int posisi, long l) {
                // The model is captured before the dialog opens, so copy and delete act on the row
                // that was long-pressed even if the list changes meanwhile.
                final Model_Chat model = (Model_Chat) listview_chat.getItemAtPosition(posisi);

                LayoutInflater li = LayoutInflater.from(WindowChatPublicV2Activity.this);
                View promptsView = li.inflate(R.layout.dialog_opsi_window_chat, null);

                AlertDialog.Builder builder_dialog = new AlertDialog.Builder(WindowChatPublicV2Activity.this);
                builder_dialog.setView(promptsView);

                final MaterialDialog dialog = new MaterialDialog.Builder(WindowChatPublicV2Activity.this)
                        .title(null)
                        .customView(promptsView, true)

                        .theme(Theme.LIGHT)
                        .show();



                // In this dialog's layout, the view with id btn_kamera is used as the copy button
                // and the one with id btn_galeri as the delete button.
                Button btn_copy = (Button) promptsView.findViewById(R.id.btn_kamera);

                Button btn_delete = (Button) promptsView.findViewById(R.id.btn_galeri);



                btn_copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // Only the Pesan text is copied. For an image row that text is "Image".
                        CharSequence selectedTexts= model.getPesan();


                        ClipboardManager clipboard=(ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip=ClipData.newPlainText("Intent",selectedTexts);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();


                        dialog.cancel();

                    }


                });

                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The options dialog closes first, and the confirmation opens as a
                        // separate dialog.
                        dialog.cancel();
                        new MaterialDialog.Builder(WindowChatPublicV2Activity.this)
                                .title(null)

                                .theme(Theme.LIGHT)
                                .content("Do you want to delete this chat?")
                                .positiveText("YES")
                                .negativeText("NO")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // The row is removed from HistoryChat first and then from
                                        // memory, so the history loader cannot bring it back on
                                        // the next open. Only the first in-memory row with that
                                        // KodeChat is removed.
                                        EksekusiCommandSQLite("delete from HistoryChat where KodeChat=?", new Object[]{model.getKodeChat()});

                                        Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
                                            public boolean apply(Model_Chat input) {
                                                return input.getKodeChat().equals(model.getKodeChat());
                                            }
                                        };

                                        Collection<Model_Chat> result = Collections2.filter(list_model_chat,
                                                predicate);

                                        if (result != null) {
                                            list_model_chat.remove(result.iterator().next());
                                        }


                                        // NORMAL transcript mode keeps the list where it is after
                                        // the deletion instead of jumping to the bottom.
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


        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing can go out while the chat service is not bound; the text and the
                // picture stay for the next tap.
                if (Setting_variabel.mService == null) {
                    return;
                }

                // Text is trimmed first, so whitespace alone sends nothing. Text and picture are
                // handled separately, so one tap can send either or both.
                String strInput = edittext_input.getText().toString().trim();
                if (!strInput.equals("")) {
                    String topik = ""+UserIDTujuan;


                    // The sender part is _USERIDSTAFF + _USERID. In the company role with UserID
                    // "U9" and KodeCompany "C1" that is "U9_C1"; in the user role it is just
                    // "C1_split_U9".
                    String kodepesan = Setting_variabel.generate_kodepesan(_USERIDSTAFF+_USERID, UserIDTujuan);
                    String kodeimg = "";

                    // The topic is the peer's id. This method adds the text only to the on-screen
                    // list and writes no HistoryChat row itself.
                    Setting_variabel.mService.KirimPaketSENDTC(topik, _USERID, UserIDTujuan, strInput, kodepesan, kodeimg, KodeCompany, KodeGrup, Setting_variabel.NamaPengguna);

                    Date today = Calendar.getInstance().getTime();  // get a date object for the current time

                    // Sent, delivered and created times are all the moment of sending, because no
                    // receipt has come back yet.
                    AddPaketCHAT(kodepesan, _USERID, UserIDTujuan, strInput, today, today, today, kodeimg);

                    edittext_input.setText("");

                }



                // The preview is hidden on every tap, even when no picture is attached.
                CloseAttachGambar();

                if (!LOKASI_GAMBAR.equals(""))
                {


                    // If the picture file has gone missing, nothing is sent, but LOKASI_GAMBAR is
                    // still cleared below.
                    File file_gambar = new File(Environment.getExternalStorageDirectory(), LOKASI_GAMBAR);
                    if (file_gambar.exists()) {


                        Date today = Calendar.getInstance().getTime();
                        // kodeimg is used as both KodeIMG and KodeFILE for the upload, the list
                        // row and the HistoryChat row. Progress, failure and finish updates then
                        // find the row by it.
                        String kodeimg = Setting_variabel.generate_kodeImage(_USERID, today);

                        Setting_variabel.mService.KirimPaketIMG(kodeimg, file_gambar, _USERID, UserIDTujuan, KodeGrup, KodeCompany);


                        today = Calendar.getInstance().getTime();  // get a date object for the current time
                        // HH counts hours 0 to 23, which the history loader's kk pattern reads as
                        // written. The text goes into DeliveredTime, ReadTime, CreateDate and
                        // CreateDateText, and CreateDateText orders the history.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        String waktuskrg = formatter.format(today);

                        String kodepesan = Setting_variabel.generate_kodepesan(_USERIDSTAFF+_USERID, UserIDTujuan);

                        // The row carries LOKASI_GAMBAR as Path and _USERID as SourceID, so a tap
                        // on it opens the local file through the second branch of the item-click
                        // handler.
                        AddPaketFILE(kodepesan, _USERID, UserIDTujuan, "Image", today, today, today, kodeimg, "Image Attachment", "JPG", LOKASI_GAMBAR, "Waiting for response...", kodeimg, "", "");


                        // Status 'P' and IsRead 1 are fixed, because this device wrote the
                        // message. The thirteen arguments fill, in order, KodeChat, SourceID,
                        // DestinationID, DeliveredTime, ReadTime, CreateDate, KodeIMG,
                        // CreateDateText, KodeFILE, Path, KodeCompany and KodeGrup, and the last
                        // repeats KodeChat for the not-exists guard.
                        EksekusiCommandSQLite("insert into HistoryChat(KodeChat,SourceID,DestinationID,Pesan,Status,DeliveredTime,ReadTime,CreateDate,KodeIMG,CreateDateText,KodeFILE,Caption,Ekstensi,Path,KodeCompany,KodeGrup,IsRead) select * from (select ?,?,?,'Image','P',?,?,?,?,?,?,'Image Attachment','JPG',?,?,?,1) as tmp  where not exists (select * from HistoryChat where KodeChat=? )  ",
                                new Object[]{kodepesan, _USERID, UserIDTujuan, waktuskrg, waktuskrg, waktuskrg, kodeimg, waktuskrg, kodeimg, LOKASI_GAMBAR, KodeCompany, KodeGrup, kodepesan});

                    }

                    // Clearing the path ends the attachment, so a second tap cannot send the same
                    // picture again.
                    LOKASI_GAMBAR="";

                }



            }
        });

        edittext_input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                }
                // Returning false leaves every key, Enter included, to the EditText's normal
                // handling.
                return false;
            }

        });


    }

    /**
     * Hides the preview and deletes the saved copy of the picture. The crop step already removed
     * the camera and cache files.
     */
    private void CancelAttachGambar() {
        frame_gambar.setVisibility(View.GONE);

        File file_gambar = new File(Environment.getExternalStorageDirectory(), LOKASI_GAMBAR);
        if (file_gambar.exists()) {


            file_gambar.delete();
        }
        LOKASI_GAMBAR="";
    }

    /**
     * Only hides the preview. The file stays, because the send step reads it right after this.
     */
    private void CloseAttachGambar() {
        frame_gambar.setVisibility(View.GONE);
    }



    @Override
    public void onBackPressed() {



        // While a picture is attached, Back only asks whether to discard it, and the window stays
        // open either way. Otherwise the draft is saved before the window closes.
        if (frame_gambar.getVisibility() == View.VISIBLE)
        {

            new MaterialDialog.Builder(this)
                    .title(null)

                    .theme(Theme.LIGHT)
                    .content("Do you want to discard image attachment?")
                    .positiveText("YES")
                    .negativeText("NO")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            CancelAttachGambar();
                        }
                    })
                    .show();


        }
        else {

            SimpanDraft();
            finish();
        }

    }

    /**
     * Fills the input with the saved draft for this conversation. If several rows match, the last
     * one wins, and with no row the input is left as it is.
     */
    public void AmbilDraft() {

        Cursor cur = ChatActivity.datasource.mDb.rawQuery("select IsiDraft from Draft  where UserID=? and KodeCompany=? and KodeGrup=? ", new String[]{UserIDTujuan, KodeCompany, KodeGrup});

        if (cur != null) {
            while (cur.moveToNext()) {
                edittext_input.setText("" + cur.getString(0));
            }

            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }

    }

    /**
     * Writes the draft as an upsert: the insert adds the row only if none exists, and the update
     * then sets the text either way. An empty input stores an empty draft, so an old draft does
     * not come back.
     */
    public void SimpanDraft() {

        String draft = edittext_input.getText().toString().trim();
        EksekusiCommandSQLite("insert into Draft (UserID,KodeCompany,KodeGrup,IsiDraft)  select * from (select ?,?,?,?) as tmp  where not exists (select * from Draft where UserID=? and KodeCompany=? and KodeGrup=? )  ",
                new Object[]{UserIDTujuan, KodeCompany, KodeGrup, draft, UserIDTujuan, KodeCompany, KodeGrup});

        //UPDATE DRAFT JUGA
        EksekusiCommandSQLite("update Draft set IsiDraft=? where UserID=? and KodeCompany=? and KodeGrup=? ", new Object[]{draft, UserIDTujuan, KodeCompany, KodeGrup});

    }



    /**
     * Errors from the notification service are swallowed, so a failure here never stops onCreate.
     */
    public void cancelNotification(int notifyId) {
        try {
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(notifyId);
        } catch (Exception ex) {
        }
    }



    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId){
        iconToBeChanged.setImageResource(drawableResourceId);
    }
    /**
     * Gallery and camera results both lead to Crop. The crop result then decodes the picture,
     * keeps its own copy under "/ThumbsTalk/TMP Image/", shows the preview and removes the
     * temporary files.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Setting_variabel.enable_debug) System.out.println(requestCode + ", " + resultCode);

        // Any result other than RESULT_OK returns before the switch, including a cancelled crop,
        // so the cleanup in the crop case runs only after a crop that succeeded.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case PICK_DARI_FILE:

                if (resultCode == RESULT_OK) {
                    // The picked Uri is cropped as it is, so the cleanup after cropping leaves
                    // the user's own picture alone.
                    // The crop target has a fixed name in the cache dir, so each crop overwrites
                    // the last. Output is capped at 1024 by 1024.
                    mImageCropUri = Uri.fromFile(new File(getCacheDir(),
                            "cropped"));

                    Crop.of(data.getData(), mImageCropUri)
                            .withMaxSize(1024, 1024)
                            .start(this);
                }



                break;



            case PICK_DARI_CAMERA:
                if (resultCode == RESULT_OK) {
                    mImageCropUri = Uri.fromFile(new File(getCacheDir(),
                            "cropped"));

                    // Crops the camera's capture file. mImageCaptureUri may have been restored
                    // from saved state if the process ended while the camera was open.
                    Crop.of(mImageCaptureUri, mImageCropUri)
                            .withMaxSize(1024, 1024)
                            .start(this);

                }


                break;



            case Crop.REQUEST_CROP:

                Bitmap photo = null;
                try {
                    // If decoding fails, photo stays null, so no preview appears and LOKASI_GAMBAR
                    // keeps its previous value.
                    photo = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCropUri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                if (photo != null) {

                    // The name comes out like "tmp_tt_123.jogo" for millisecond 123. replaceAll
                    // takes a regex, and here it only rewrites the extension.
                    String nama = ("tmp_tt_"+String.valueOf(System.currentTimeMillis()) + ".jpg").replaceAll(".jpg", ".jogo");
                    // The path is set before the file is written, and the send step checks that
                    // the file exists before using it.
                    LOKASI_GAMBAR = "/ThumbsTalk/TMP Image/" + nama;
                    simpan_foto_ke_sd(photo, nama);

                    File file = new File(Environment
                            .getExternalStorageDirectory(), "/ThumbsTalk/TMP Image/" + nama);
                    // Drops Picasso's cached copy for this path, so the preview shows the new
                    // picture.
                    Picasso.with(this).invalidate(file);

                    Picasso.with(this).load(file).fit().centerCrop().error(imgid[0]).into(imageview_gambardepan);
                    // The same file is drawn twice: plain in the front view and blurred with
                    // radius 30 behind it.
                    Picasso.with(this).load(file).fit().centerCrop().error(imgid[0]).transform(new BlurTransformation(this, 30)).into(imageview_gambar);

                    frame_gambar.setVisibility(View.VISIBLE);


                }

                // Removes the camera's capture file and the crop output once the copy is saved,
                // whether or not decoding worked. A gallery pick leaves mImageCaptureUri alone, and
                // a file is deleted only if one exists at its path.
                if (mImageCaptureUri != null) {
                    File f = new File(mImageCaptureUri.getPath());
                    if(f.exists()) f.delete();
                }

                // The crop output is always the same cache file, so deleting it here leaves
                // nothing behind for the next crop.
                File g = new File(mImageCropUri.getPath());
                if(g.exists()) g.delete();

                if(Looper.myLooper() == null) {
                    Looper.prepare();
                }



        }
    }



    /**
     * On API 23 and up, the permission request only starts the dialog, and mkdirs runs straight
     * after without waiting for the answer. Returns false only when the directory is missing and
     * mkdirs fails; an existing directory gives true.
     */
    public boolean createDirIfNotExists(String path) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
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
     * Writes the bitmap as PNG whatever the file name says. For PNG the quality value 100 has no
     * effect. Write errors are printed and swallowed, and the stream is closed in finally on every
     * path.
     */
    public void simpan_foto_ke_sd(Bitmap b, String nama) {

        createDirIfNotExists("/ThumbsTalk/TMP Image/");


        File dest = new File(Environment.getExternalStorageDirectory(), "/ThumbsTalk/TMP Image/"+nama);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Rows already marked "R" are skipped, so a later status such as "D" cannot replace a read
     * mark. Every other row with that KodeChat takes the new status.
     */
    private void UpdateStatusChat(String kodepesan, String status)
    {


        //cari list
        Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
            public boolean apply(Model_Chat input) {
                return input.getKodeChat().equals(kodepesan) && !input.getStatus().equals("R");
            }
        };

        Collection<Model_Chat> result = Collections2.filter(list_model_chat,
                predicate);

        if (result != null) {
            android.util.Log.e("", "ADA");

            if (result.size() > 0) {
                android.util.Log.e("", ">0");

                Iterator<Model_Chat> iterator = result.iterator();
                while (iterator.hasNext()) {
                    Model_Chat val = iterator.next();
                    val.Status =""+ status;


                }
            }



        }

        // The list is refreshed even when no row matched. NORMAL mode keeps the scroll position
        // while it redraws.
        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        adapter_chat.notifyDataSetChanged();


    }

    /**
     * Sets the same progress value on every row that shares the KodeIMG.
     */
    private void UpdateProgressGambar(String kodeimg, int progres)
    {


        //cari list
        Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
            public boolean apply(Model_Chat input) {
                return input.getKodeIMG().equals(kodeimg);
            }
        };

        Collection<Model_Chat> result = Collections2.filter(list_model_chat,
                predicate);

        if (result != null) {

            if (result.size() > 0) {

                Iterator<Model_Chat> iterator = result.iterator();
                while (iterator.hasNext()) {
                    Model_Chat val = iterator.next();
                    val.Progress =progres;


                }
            }



        }

        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        adapter_chat.notifyDataSetChanged();


    }

    /**
     * Resets IsClickedAksi to false on every row with that KodeIMG and leaves the row's other
     * fields as they are.
     */
    private void UpdateGagalGambar(String kodeimg)
    {


        //cari list
        Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
            public boolean apply(Model_Chat input) {
                return input.getKodeIMG().equals(kodeimg);
            }
        };

        Collection<Model_Chat> result = Collections2.filter(list_model_chat,
                predicate);

        if (result != null) {
            android.util.Log.e("", "ADA kodeimg");

            if (result.size() > 0) {
                android.util.Log.e("", ">0");

                Iterator<Model_Chat> iterator = result.iterator();
                while (iterator.hasNext()) {
                    Model_Chat val = iterator.next();
                    val.IsClickedAksi =false;


                }
            }



        }

        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        adapter_chat.notifyDataSetChanged();


    }

    /**
     * Setting IsFinishedDownload makes the first branch of the item-click handler open the
     * downloaded file for these rows.
     */
    private void UpdateFinishGambar(String kodeimg)
    {


        //cari list
        Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
            public boolean apply(Model_Chat input) {
                return input.getKodeIMG().equals(kodeimg);
            }
        };

        Collection<Model_Chat> result = Collections2.filter(list_model_chat,
                predicate);

        if (result != null) {
            android.util.Log.e("", "ADA kodeimg");

            if (result.size() > 0) {
                android.util.Log.e("", ">0");

                Iterator<Model_Chat> iterator = result.iterator();
                while (iterator.hasNext()) {
                    Model_Chat val = iterator.next();
                    val.IsFinishedDownload =true;


                }
            }



        }

        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        adapter_chat.notifyDataSetChanged();


    }

    /**
     * Appends one text row for this conversation and resolves a display name for it. SourceID
     * keeps the id as passed in. The name lookup and the separator use an id taken from kodepesan
     * when kodepesan holds one.
     */
    public void AddPaketCHAT(String kodepesan, String idasal, String idtujuan, String pesan, Date senttime, Date deliveredtime, Date createddate, String kodeimg)
    {


        Model_Chat  m= new Model_Chat();

        m.KodeChat =    kodepesan;
        m.SourceID =    idasal;
        m.DestinationID =   idtujuan;
        m.Pesan =   pesan;
        m.SentTime =    senttime;
        m.DeliveredTime =   deliveredtime;
        m.CreateDate = createddate;
        m.KodeIMG =kodeimg;
        m.KodeCompany =KodeCompany;
        m.KodeGrup =KodeGrup;


        try {
            // The first pattern wants "ACM_" and digits followed by "_": "ACM_7_C1/x" gives
            // "ACM_7". Failing that, the second wants "split_ACM_<digits>/": "C1_split_ACM_7/x"
            // also gives "ACM_7". With neither match, idasal stays as passed in.
            Pattern regex_ptr = Pattern
                    .compile("[\\w\\W]*(ACM[\\_][0-9]*)[\\_][\\w\\W\\s]*");
            Matcher regex_mtr = regex_ptr.matcher(kodepesan);
            if (regex_mtr.matches()) {
                idasal = regex_mtr.group(1);
            } else {


                try {
                    Pattern regex_ptr2 = Pattern
                            .compile("[\\w\\W\\s]*split[\\_](ACM[\\_][0-9]*)[\\/][\\w\\W\\s]*");
                    Matcher regex_mtr2 = regex_ptr2.matcher(kodepesan);
                    if (regex_mtr2.matches()) {
                        idasal = regex_mtr2.group(1);
                    }
                } catch (Exception ex2) {
                }

            }
        } catch (Exception e) {
        }


        String nama = "Someone";
        Cursor cur = ChatActivity.datasource.mDb.rawQuery("select Nama from MasterDaftarPengguna where UserID=?", new String[]{idasal});
        if(cur != null){

            while(cur.moveToNext()){
                nama = cur.getString(0);

            }

            if(cur!=null && !cur.isClosed()){
                cur.close();
            }
        }

        m.Nama = nama;


        // usertmp holds the sender of the previously appended row, so the separator shows only
        // where the sender changes. Senders A, A, B give true, false, true. Because usertmp starts
        // empty, the first row gets a separator unless its sender id is empty.
        if (usertmp.equals(idasal))
            m.IsVisibleSeparator = false;
        else {
            usertmp = idasal;
            m.IsVisibleSeparator = true;
        }

        list_model_chat.add(m);

        adapter_chat.notifyDataSetChanged();

        if (Setting_variabel.enable_debug) System.out.println("ADDPAKET "+kodepesan+" - "+pesan);


        // ALWAYS_SCROLL together with stacking from the bottom keeps the newest row in view. The
        // Update* methods switch back to NORMAL so their refreshes do not scroll.
        EnableScrollListView(listview_chat,true);
        // A message that arrives while the window is open counts as read straight away, in the
        // database and on the home list.
        EksekRead();


    }


    /**
     * Same row building, name lookup and separator logic as AddPaketCHAT, plus the file fields.
     * Unlike AddPaketCHAT it does not call EksekRead.
     */
    public void AddPaketFILE(String kodepesan, String idasal, String idtujuan, String pesan, Date senttime, Date deliveredtime, Date createddate, String kodefile, String caption, String ekstensi, String path, String statusprogres, String kodeimg, String tipe, String kodeprivat)
    {


        Model_Chat  m= new Model_Chat();

        m.KodeChat =    kodepesan;
        m.SourceID =    idasal;
        m.DestinationID =   idtujuan;
        m.Pesan =   pesan;
        m.SentTime =    senttime;
        m.DeliveredTime =   deliveredtime;
        m.CreateDate = createddate;
        m.KodeFILE = kodefile;
        m.Caption = caption;
        m.Ekstensi = ekstensi;
        m.Path = path;

        m.StatusProgres =    statusprogres;
        m.KodeIMG =kodeimg;
        m.KodeCompany =KodeCompany;
        m.KodeGrup =KodeGrup;
        m.Tipe =   tipe;
        m.KodePrivat =   kodeprivat;

        try {
            Pattern regex_ptr = Pattern
                    .compile("[\\w\\W]*(ACM[\\_][0-9]*)[\\_][\\w\\W\\s]*");
            Matcher regex_mtr = regex_ptr.matcher(kodepesan);
            if (regex_mtr.matches()) {
                idasal = regex_mtr.group(1);
            } else {


                try {
                    Pattern regex_ptr2 = Pattern
                            .compile("[\\w\\W\\s]*split[\\_](ACM[\\_][0-9]*)[\\/][\\w\\W\\s]*");
                    Matcher regex_mtr2 = regex_ptr2.matcher(kodepesan);
                    if (regex_mtr2.matches()) {
                        idasal = regex_mtr2.group(1);
                    }
                } catch (Exception ex2) {
                }

            }
        } catch (Exception e) {
        }


        String nama = "Someone";
        Cursor cur = ChatActivity.datasource.mDb.rawQuery("select Nama from MasterDaftarPengguna where UserID=?", new String[]{idasal});
        if(cur != null){

            while(cur.moveToNext()){
                nama = cur.getString(0);

            }

            if(cur!=null && !cur.isClosed()){
                cur.close();
            }
        }

        m.Nama = nama;

        if (Setting_variabel.enable_debug) System.out.println("select Nama from MasterDaftarPengguna where UserID='" + idasal + "'");
       if (Setting_variabel.enable_debug) System.out.println("NAMAAAAA:"+nama);

        if (usertmp.equals(idasal))
            m.IsVisibleSeparator = false;
        else {
            usertmp = idasal;
            m.IsVisibleSeparator = true;
        }

        list_model_chat.add(m);

        adapter_chat.notifyDataSetChanged();

        if (Setting_variabel.enable_debug) System.out.println("ADDPAKET "+kodepesan+" - "+pesan);


        EnableScrollListView(listview_chat,true);

    }



    private void setProfilPicture() {
        // sqrt(50 * 50) is 50, so size is 50 and the photo is resized to 50 by 50 pixels.
        int size = (int) Math.ceil(Math.sqrt(50 * 50));
        Picasso.with(WindowChatPublicV2Activity.this).load(Foto).error(R.drawable.grup).placeholder(R.drawable.grup).transform(new BitmapTransform(50, 50)).centerInside().resize(size, size).into(img_foto);
    }


    /**
     * doInBackground only reads HistoryChat into list_tmp. onPostExecute merges on the UI thread
     * and skips any KodeChat already in list_model_chat, for example a message that came in
     * through handler_global during the load.
     */
    class Async_Ambil_Daftar_Chat extends AsyncTask<String, String, String> {
        private boolean gagal = true;

        ArrayList<Model_Chat> list_tmp;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A new buffer is created on every run, so a task instance never reuses rows from an
            // earlier run.
            list_tmp = new ArrayList<Model_Chat>();
        }


        @Override
        protected String doInBackground(String... message) {
            // Gives the pool thread a looper only if it has none, so running again on the same
            // thread does not call prepare twice.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }

            try {
                if (!isCancelled()) {

                    // The peer is DestinationID when SourceID is _USERID, and SourceID otherwise.
                    // Its name comes from MasterTeman first, then MasterDaftarPengguna, else
                    // 'Someone'. KodeChat must contain UserIDTujuan followed by "/"; "C1" matches
                    // "abc C1/xyz". The text in CreateDateText has a fixed width, so the ascending
                    // order is also the order in time.
                    Cursor cur = ChatActivity.datasource.mDb.rawQuery(
                            "select distinct h.KodeChat,h.SourceID,h.DestinationID,h.Pesan,h.Status,h.DeliveredTime,h.ReadTime,h.CreateDate,h.KodeIMG,h.Caption,h.KodeFILE,h.Ekstensi,h.KodeCompany,h.KodeGrup,h.KodePrivat,h.AksiP2P,h.Path,h.PathFinal,h.Progress,h.StatusProgres,h.IsSenderP2P,h.IsClickedAksi,h.IsFinishedDownload,( case when (select Nama from MasterTeman where UserID=(case when h.SourceID=? then h.DestinationID  else  h.SourceID end)) is NULL then (case when (select Nama from MasterDaftarPengguna where UserID=(case when h.SourceID=? then h.DestinationID  else  h.SourceID end)) is NULL then  'Someone' else (select Nama from MasterDaftarPengguna where UserID=(case when h.SourceID=? then h.DestinationID  else  h.SourceID end)) end) else (select Nama from MasterTeman where UserID=(case when h.SourceID=? then h.DestinationID  else  h.SourceID end))  end) as Nama from HistoryChat h where KodeChat like ? and KodeCompany=? and KodeGrup=? order by CreateDateText  asc",
                            new String[]{_USERID, _USERID, _USERID, _USERID, "%" + UserIDTujuan + "/%", KodeCompany, KodeGrup});

                    if (cur != null) {
                        while (cur.moveToNext()) {
                            // kk reads both "00" and "24" as midnight, so rows written with HH
                            // or kk parse alike. A NULL or unparsable value leaves the date null.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS");
                            // Each date is parsed on its own, so one bad column does not discard
                            // the others or the row.
                            Date DeliveredTime = null;
                            if (cur.getString(5) != null) {
                                try {
                                    DeliveredTime = sdf.parse(cur.getString(5));
                                } catch (Exception ex) {
                                }
                            }


                            Date ReadTime = null;
                            if (cur.getString(6) != null) {
                                try {
                                    ReadTime = sdf.parse(cur.getString(6));
                                } catch (Exception ex) {
                                }
                            }


                            Date CreateDate = null;

                            if (cur.getString(7) != null) {
                                try {
                                    CreateDate = sdf.parse(cur.getString(7));
                                } catch (Exception ex) {
                                }
                            }

                            Model_Chat item = new Model_Chat();
                            item.KodeChat = cur.getString(0);
                            item.SourceID = cur.getString(1);
                            item.DestinationID = cur.getString(2);
                            item.Pesan = cur.getString(3);
                            item.Status = cur.getString(4);
                            item.DeliveredTime = DeliveredTime;
                            item.ReadTime = ReadTime;
                            item.CreateDate = CreateDate;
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


                            item.Nama = cur.getString(23);

                            // A stored 0 means not yet downloaded, and any other number means
                            // finished.
                            boolean isfinish=true;
                            if (cur.getInt(22)==0)
                                isfinish = false;
                            else
                                isfinish = true;

                            item.IsFinishedDownload = isfinish;
                            String idasal = item.SourceID;



                            try {
                                // When KodeChat carries an "ACM_<digits>" id, the name from
                                // MasterDaftarPengguna for that id replaces the name the query
                                // resolved. With no matching row, the query's name stays.
                                Pattern regex_ptr = Pattern
                                        .compile("[\\w\\W]*(ACM[\\_][0-9]*)[\\_][\\w\\W\\s]*");
                                Matcher regex_mtr = regex_ptr.matcher(item.KodeChat);
                                if (regex_mtr.matches()) {
                                    idasal = regex_mtr.group(1);


                                    Cursor curx = ChatActivity.datasource.mDb.rawQuery("select Nama from MasterDaftarPengguna where UserID='"+idasal+"'", null);
                                    if(curx != null){

                                        while(curx.moveToNext()){
                                            String nama = curx.getString(0);

                                            item.Nama = nama;
                                            if (Setting_variabel.enable_debug) System.out.println("SET NAMA KHUSUS TC >>>> item.Nama:"+item.Nama);
                                        }

                                        if(curx!=null && !curx.isClosed()){
                                            curx.close();
                                        }
                                    }


                                } else {


                                    try {
                                        Pattern regex_ptr2 = Pattern
                                                .compile("[\\w\\W\\s]*split[\\_](ACM[\\_][0-9]*)[\\/][\\w\\W\\s]*");
                                        Matcher regex_mtr2 = regex_ptr2.matcher(item.KodeChat);
                                        if (regex_mtr2.matches()) {
                                            idasal = regex_mtr2.group(1);


                                            Cursor curx = ChatActivity.datasource.mDb.rawQuery("select Nama from MasterDaftarPengguna where UserID='"+idasal+"'", null);
                                            if(curx != null){

                                                while(curx.moveToNext()){
                                                    String nama = curx.getString(0);

                                                    item.Nama = nama;
                                                    if (Setting_variabel.enable_debug) System.out.println("SET NAMA KHUSUS TC >>>> item.Nama:"+item.Nama);
                                                }

                                                if(curx!=null && !curx.isClosed()){
                                                    curx.close();
                                                }
                                            }



                                        }
                                    }catch (Exception ex2) {}

                                }
                            } catch (Exception e) {
                            }

                            if (Setting_variabel.enable_debug) System.out.println("item.KodeCompany:"+item.KodeCompany);
                            if (Setting_variabel.enable_debug) System.out.println("item.KodeGrup:"+item.KodeGrup);



                            // IsVisibleSeparator is not set here. The merge in onPostExecute sets
                            // it, because only there are the rows known in their final order.
                            list_tmp.add(item);
                        }

                        if (cur != null && !cur.isClosed()) {
                            cur.close();
                        }
                    }
                }
            } catch (Exception ex) {

                // An error partway through keeps the rows read so far, and onPostExecute still
                // merges them.
                ex.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String res) {


            // Loops over the loaded rows in query order, so rows new to the list are appended
            // oldest first and usertmp follows each sender in turn.
            for (int i = 0; i < list_tmp.size(); i++) {


                final int finalI = i;
                Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
                    public boolean apply(Model_Chat input) {
                        return input.getKodeChat().equals(list_tmp.get(finalI).getKodeChat());
                    }
                };

                Collection<Model_Chat> result = Collections2.filter(list_model_chat,
                        predicate);

                if (result != null) {
                    android.util.Log.e("", "ADA");

                    // An existing row wins, so live status, progress or download flags already on
                    // it are not overwritten by older data from the database.
                    if (result.size() > 0) {
                        android.util.Log.e("", ">0");
                        for (int j = 0; j < result.size(); j++) {
                            android.util.Log.e("", "COBA");
                        }
                    } else {
                        android.util.Log.e("", "TIDAK ADA - tambah " + list_tmp.get(finalI).getKodeChat());

                        // A fresh Model_Chat is built instead of adding the loaded one, copying
                        // every field the loader filled.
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


                        item.IsFinishedDownload = list_tmp.get(finalI).getIsFinishedDownload();
                        item.Nama = list_tmp.get(finalI).getNama();

                        String idasal = item.SourceID;
                        try {
                            Pattern regex_ptr = Pattern
                                    .compile("[\\w\\W]*(ACM[\\_][0-9]*)[\\_][\\w\\W\\s]*");
                            Matcher regex_mtr = regex_ptr.matcher(item.KodeChat);
                            if (regex_mtr.matches()) {
                                idasal = regex_mtr.group(1);


                                Cursor curx = ChatActivity.datasource.mDb.rawQuery("select Nama from MasterDaftarPengguna where UserID='"+idasal+"'", null);
                                if(curx != null){

                                    while(curx.moveToNext()){
                                        String nama = curx.getString(0);

                                        item.Nama = nama;
                                        if (Setting_variabel.enable_debug) System.out.println("SET NAMA KHUSUS TC >>>> item.Nama:"+item.Nama);
                                    }

                                    if(curx!=null && !curx.isClosed()){
                                        curx.close();
                                    }
                                }


                            } else {


                                try {
                                    Pattern regex_ptr2 = Pattern
                                            .compile("[\\w\\W\\s]*split[\\_](ACM[\\_][0-9]*)[\\/][\\w\\W\\s]*");
                                    Matcher regex_mtr2 = regex_ptr2.matcher(item.KodeChat);
                                    if (regex_mtr2.matches()) {
                                        idasal = regex_mtr2.group(1);


                                        Cursor curx = ChatActivity.datasource.mDb.rawQuery("select Nama from MasterDaftarPengguna where UserID='"+idasal+"'", null);
                                        if(curx != null){

                                            while(curx.moveToNext()){
                                                String nama = curx.getString(0);

                                                item.Nama = nama;
                                                if (Setting_variabel.enable_debug) System.out.println("SET NAMA KHUSUS TC >>>> item.Nama:"+item.Nama);
                                            }

                                            if(curx!=null && !curx.isClosed()){
                                                curx.close();
                                            }
                                        }



                                    }
                                }catch (Exception ex2) {}

                            }
                        } catch (Exception e) {
                        }

                        // Uses the same usertmp as AddPaketCHAT, so separators stay continuous
                        // between history rows and live rows that follow them.
                        if (usertmp.equals(idasal))
                            item.IsVisibleSeparator = false;
                        else {
                            usertmp = idasal;
                            item.IsVisibleSeparator = true;
                        }



                        list_model_chat.add(item);
                        // The adapter is told after each added row, not once at the end of the
                        // loop.
                        adapter_chat.notifyDataSetChanged();

                    }

                } else {
                    android.util.Log.e("", "TIDAK ADA - tambah " + list_tmp.get(finalI).getKodeChat());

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


                    item.IsFinishedDownload = list_tmp.get(finalI).getIsFinishedDownload();
                    item.Nama = list_tmp.get(finalI).getNama();
                    String idasal = item.SourceID;

                    try {
                        Pattern regex_ptr = Pattern
                                .compile("[\\w\\W]*(ACM[\\_][0-9]*)[\\_][\\w\\W\\s]*");
                        Matcher regex_mtr = regex_ptr.matcher(item.KodeChat);
                        if (regex_mtr.matches()) {
                            idasal = regex_mtr.group(1);


                            Cursor curx = ChatActivity.datasource.mDb.rawQuery("select Nama from MasterDaftarPengguna where UserID='"+idasal+"'", null);
                            if(curx != null){

                                while(curx.moveToNext()){
                                    String nama = curx.getString(0);

                                    item.Nama = nama;
                                    if (Setting_variabel.enable_debug) System.out.println("SET NAMA KHUSUS TC >>>> item.Nama:"+item.Nama);
                                }

                                if(curx!=null && !curx.isClosed()){
                                    curx.close();
                                }
                            }


                        } else {


                            try {
                                Pattern regex_ptr2 = Pattern
                                        .compile("[\\w\\W\\s]*split[\\_](ACM[\\_][0-9]*)[\\/][\\w\\W\\s]*");
                                Matcher regex_mtr2 = regex_ptr2.matcher(item.KodeChat);
                                if (regex_mtr2.matches()) {
                                    idasal = regex_mtr2.group(1);


                                    Cursor curx = ChatActivity.datasource.mDb.rawQuery("select Nama from MasterDaftarPengguna where UserID='"+idasal+"'", null);
                                    if(curx != null){

                                        while(curx.moveToNext()){
                                            String nama = curx.getString(0);

                                            item.Nama = nama;
                                            if (Setting_variabel.enable_debug) System.out.println("SET NAMA KHUSUS TC >>>> item.Nama:"+item.Nama);
                                        }

                                        if(curx!=null && !curx.isClosed()){
                                            curx.close();
                                        }
                                    }



                                }
                            }catch (Exception ex2) {}

                        }
                    } catch (Exception e) {
                    }

                    if (usertmp.equals(idasal))
                        item.IsVisibleSeparator = false;
                    else {
                        usertmp = idasal;
                        item.IsVisibleSeparator = true;
                    }


                    list_model_chat.add(item);
                    adapter_chat.notifyDataSetChanged();

                }


            }

            // After the merge the list sticks to the bottom, and every loaded incoming message is
            // marked read.
            EnableScrollListView(listview_chat,true);
            EksekRead();


        }
    }



    /**
     * true sticks the list to its newest row; false returns it to normal scrolling from the top.
     */
    private void EnableScrollListView(ListView listview, boolean enable) {


        if (enable) {
            listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            listview.setStackFromBottom(true);
        } else {
            listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            listview.setStackFromBottom(false);
        }

    }



    private void EksekRead() {
        Update_Pesan_IsRead();
    }

    /**
     * setIntent is not called, so a new intent never changes the conversation chosen in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        processIntent(intent);
    }
    private void processIntent(Intent data) {

    }

    /**
     * Holds the sender id of the last row appended. AddPaketCHAT, AddPaketFILE and the history
     * merge all read and update it to place separators.
     */
    String usertmp ="";


    /**
     * Marks every row from UserIDTujuan that is not yet "R" as read in memory and posts one "R"
     * status packet per row. It reads Setting_variabel.mService without a null check, so it needs
     * the service to be bound.
     */
    private void KirimStatusDiRead() {

        //cari list
        Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
            public boolean apply(Model_Chat input) {
                return !input.getStatus().equals("R") && input.getSourceID().equals(UserIDTujuan);
            }
        };

        Collection<Model_Chat> result = Collections2.filter(list_model_chat,
                predicate);

        if (result != null) {
            android.util.Log.e("", "ADA");

            if (result.size() > 0) {
                Iterator<Model_Chat> iterator = result.iterator();
                while (iterator.hasNext()) {
                    Model_Chat val = iterator.next();
                    val.Status ="R";


                    if (Setting_variabel.enable_debug) System.out.println(">>> kirim status R untuk "+val.getKodeChat());
                    String topik = ""+UserIDTujuan;
                    Setting_variabel.mService.KirimPaketPOST(topik, "R",val.KodeChat,UserIDTujuan,_USERID,KodeCompany,KodeGrup);
                }
            }
        }

        adapter_chat.notifyDataSetChanged();

    }

    private void Update_Pesan_IsRead() {
        // Only incoming rows change: "SourceID not like '%<UserID>'" skips ids that end in this
        // device's UserID. With UserID "U9", rows from "C1_split_U9" stay as they are. Because of
        // IsRead=0, rows already read are not touched again.
        EksekusiCommandSQLite("update HistoryChat set IsRead=1  where KodeChat like ? and KodeCompany=? and KodeGrup=? and SourceID not like ? and IsRead=0",
                new Object[]{"%"+UserIDTujuan+"/%", KodeCompany, KodeGrup, "%"+Setting_variabel.UserID});

        Predicate<Model_Chat_Home> predicate = new Predicate<Model_Chat_Home>() {
            public boolean apply(Model_Chat_Home input) {
                return input.getUserID().equals(UserIDTujuan) && input.getKodeCompany().equals(KodeCompany) && input.getKodeGrup().equals(KodeGrup);
            }
        };

        Collection<Model_Chat_Home> result = Collections2.filter(Setting_variabel.list_model_chat_home,
                predicate);

        if (result != null) {
            android.util.Log.e("", "ADA");

            if (result.size() > 0) {
                android.util.Log.e("", ">0");

                Iterator<Model_Chat_Home> iterator = result.iterator();
                while (iterator.hasNext()) {
                    Model_Chat_Home val = iterator.next();
                    // Resets the unread counter on the home list entry for this conversation. The
                    // home adapter is then refreshed, but only when one exists.
                    val.JmlPesanBaru =0;


                }
            }



        }



        if (Setting_variabel.adapter_chat_home!=null)
        {
            Setting_variabel.adapter_chat_home.notifyDataSetChanged();
            dataSetChangedChatHome();
        }


    }


    @UiThread
    protected void dataSetChangedChatHome() {
        Setting_variabel.adapter_chat_home.notifyDataSetChanged();
    }


    /**
     * Runs SQL with no arguments. Any error is printed and swallowed, so the caller never learns
     * about a failure.
     */
    public void EksekusiCommandSQLite(String query) {
        try {
            ChatActivity.datasource.mDb.execSQL(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The bound-argument form used by every write in this class. Errors are swallowed in the same
     * way as the no-argument form.
     */
    private void EksekusiCommandSQLite(String query, Object[] args) {
        try {
            ChatActivity.datasource.mDb.execSQL(query, args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore at the top of onCreate, so the crop step can still find the
        // camera file after the activity is recreated.
        outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The process-wide handler goes back to the one this screen replaced.
        if (Thread.getDefaultUncaughtExceptionHandler() == uncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(defaultUEH);
        }

        // Marks the conversation read once more as the window closes.
        EksekRead();

        Predicate<Model_Window_Chat_PublicAccountV2> predicate = new Predicate<Model_Window_Chat_PublicAccountV2>() {
            public boolean apply(Model_Window_Chat_PublicAccountV2 input) {
                return input.getUserIDTujuan().equals(UserIDTujuan) && input.getKodeCompany().equals(KodeCompany) && input.getKodeGrup().equals(KodeGrup);
            }
        };

        Collection<Model_Window_Chat_PublicAccountV2> result = Collections2.filter(Setting_variabel.list_window_chat_publicV2,
                predicate);

        if (result != null) {
            android.util.Log.e("", "ADA");

            if (result.size() > 0) {
                // Copies the matches into an ArrayList first. The filtered collection is a live
                // view of the list being changed, and removing while iterating the view would
                // throw ConcurrentModificationException.
                Iterator<Model_Window_Chat_PublicAccountV2> iterator = new ArrayList<Model_Window_Chat_PublicAccountV2>(result).iterator();
                while (iterator.hasNext()) {
                    Model_Window_Chat_PublicAccountV2 val = iterator.next();
                    Setting_variabel.list_window_chat_publicV2.remove(val);
                    android.util.Log.e("", "HAPUS WINDOW "+UserIDTujuan);
                }
            }

        }



    }



}
