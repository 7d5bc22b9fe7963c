/*
 * Runs one chat conversation, identified by UserIDTujuan, KodeCompany and KodeGrup from the
 * starting Intent, whose rows live in list_model_chat behind Adapter_Chat. History comes from the
 * local HistoryChat table through Async_Ambil_Daftar_Chat. Live events arrive as parcelables on
 * handler_global, and the local broadcast receiver reloads history when it hears CONNECTED or
 * ELSAOPEN. Outgoing text and picked, cropped images go out through Setting_variabel.mService and
 * are appended to the list at once. Approval rows are refreshed from a remote SQL connection by
 * Async_Ambil_Daftar_Approval, and EksekRead marks the other party's messages read both on the
 * wire and in SQLite. A Timer, the draft table, the window registration and a process-wide crash
 * handler are set up in onCreate and released in onBackPressed and onDestroy.
 */
package tt.elsa.com.thumbstalk;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import mehdi.sakout.fancybuttons.FancyButton;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.adapter.Adapter_Chat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_AddPaketChat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_DownloadIMGFinished;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_GagalDownloadIMG;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateProgressGambar;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateStatusApproval;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateStatusChat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateStatusType;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.BitmapTransform;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.BlurTransformation;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.MarshmallowPermission;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Chat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Chat_Home;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat;

public class WindowChatActivity extends AppCompatActivity  {


    /**
     * Fires countdown_disable_ketik once a second from onCreate onward. It is cancelled in
     * onBackPressed and again in onDestroy; Timer.cancel has no effect on a timer that is already
     * cancelled.
     */
    Timer timer_ketik;
    /**
     * Built in onCreate over list_model_chat and listview_chat. Every change to that list below is
     * followed by notifyDataSetChanged on this adapter.
     */
    private Adapter_Chat adapter_chat;
    ListView listview_chat;
    TextView textview_tgl;
    CircularImageView img_foto;
    /**
     * Request codes matched in onActivityResult. They share that switch with Crop.REQUEST_CROP
     * from the crop library, so they must stay distinct from it.
     */
    public static final int PICK_DARI_CAMERA = 1;
    public static final int CROP_DARI_CAMERA = 2;
    public static final int PICK_DARI_FILE = 3;
    public static AlertDialog dialog;
    EditText edittext_input;
    FancyButton btn_send;
    Button btn_tes;
    ImageView btn_galeri;
    ImageView btn_kamera;
    /**
     * Static, so every instance shares it. It is set just before the camera starts and is read
     * back in the PICK_DARI_CAMERA and Crop.REQUEST_CROP branches of onActivityResult.
     */
    public static Uri mImageCaptureUri;
    /**
     * Always the same cache file named cropped. Both pick branches set it, and the crop branch
     * deletes the file after decoding it.
     */
    public static Uri mImageCropUri;
    FrameLayout frame_gambar;
    ImageView imageview_gambar;
    Button btn_cancel;
    ImageView img_ketik;
    /**
     * These three values together identify the conversation. The history query, the drafts, the
     * notification id, the window registration and the incoming-packet filter in handler_global
     * all match on UserIDTujuan, KodeCompany and KodeGrup.
     */
    private String UserIDTujuan ;
    private String KodeCompany ;
    private String KodeGrup    ;
    /**
     * Display data from the Intent. Nama is copied onto every Model_Chat built in this class, and
     * Foto chooses between setProfilPicture and the bundled user drawable.
     */
    private String Nama        ;
    private String StatusProfil;
    private String Foto   ;
    private String Gender      ;
    private boolean IsUpdate     ;
    /**
     * Holds the default handler that was installed before onCreate replaced it, so onDestroy can
     * put it back.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;
    ImageView imageview_gambardepan;
    MarshmallowPermission marshMallowPermission = new MarshmallowPermission(this);

    /**
     * List shared by reference with adapter_chat. It is changed only from the main thread: from
     * listeners, handler_global, and the onPostExecute methods of the AsyncTasks.
     */
    private ArrayList<Model_Chat> list_model_chat = new ArrayList<Model_Chat>();

    /**
     * Only imgid[0] is read, as Picasso's error drawable for the two attachment previews.
     */
    private Integer[] imgid = {R.drawable.img_galeri, PICK_DARI_FILE};

    /**
     * Registered in onCreate for the local-broadcast action and unregistered in onDestroy. The
     * status text travels in the datanyaELSA extra and is compared without regard to case.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                String serverMessageELSA = bundle.getString("datanyaELSA");
                if (serverMessageELSA != null) {

                    // proses pesan callback dari SERVICE
                    if(serverMessageELSA.equalsIgnoreCase("CONNECTED")){
                        // CONNECTED and ELSAOPEN run the same two steps:
                        // CekDisposedAndSTARTSQLELSA, then a full history reload. A reload adds no
                        // duplicate rows, because onPostExecute skips any KodeChat that is already
                        // listed.
                        Setting_variabel.CekDisposedAndSTARTSQLELSA();
                        // On API 11 and up the task goes to the shared
                        // Setting_variabel.threadPoolExecutor through executeOnExecutor; older
                        // releases fall back to plain execute.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new Async_Ambil_Daftar_Chat().executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
                        }else{
                            new Async_Ambil_Daftar_Chat().execute("");
                        }




                    }else if(serverMessageELSA.equalsIgnoreCase("ELSAOPEN")){
                        Setting_variabel.CekDisposedAndSTARTSQLELSA();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new Async_Ambil_Daftar_Chat().executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
                        }else{
                            new Async_Ambil_Daftar_Chat().execute("");
                        }

                    }else if(serverMessageELSA.equalsIgnoreCase("REFRESH")){



                    }else if(serverMessageELSA.equalsIgnoreCase("DCNEC")){

                        // dari SERVICE

                    }else if(serverMessageELSA.equalsIgnoreCase("SDOWN")){

                        // dari SERVICE

                    }else if(serverMessageELSA.equalsIgnoreCase("DISCONNECTED")){

                        // dari SERVICE

                    }

                    if (Setting_variabel.enable_debug) System.out.println("STATUS ELSA IKI NANG WINDOW CHAT = " + serverMessageELSA);

                }
            }
        }
    };
    /**
     * Becomes true on the first edit after a 0 has been sent, and goes back to false when the idle
     * timer sends the next 0. It is volatile because the TextWatcher writes it on the main thread
     * while countdown_disable_ketik reads and clears it on the Timer thread.
     */
    volatile boolean sudahkirimketik = false;

    /**
     * Runs once a second on the Timer thread started in onCreate. After a short pause in edits it
     * sends KirimPaketTYPE with 0.
     */
    class countdown_disable_ketik extends TimerTask {

        @Override
        public void run() {
            // incon counts idle ticks, and afterTextChanged sets it back to 0. Trace after an
            // edit: the first tick takes incon from 0 to 1, the second from 1 to 2, and the third
            // finds 2, resets it and sends the 0. The 0 therefore goes out two to three seconds
            // after the last edit, depending on where the edit fell between ticks.
            if (incon < 2) {
                incon++;
            } else {
                incon = 0;
                if (sudahkirimketik) {
                    // mService may be null. The flag is cleared either way, so the next edit sends
                    // a 1 again.
                    if (Setting_variabel.mService != null) {
                        Setting_variabel.mService.KirimPaketTYPE(UserIDTujuan, Setting_variabel.UserID, 0);
                    }
                    sudahkirimketik = false;
                }
            }
        }
    }

    ;

    /**
     * Idle tick counter for countdown_disable_ketik. It is volatile because the Timer thread
     * increments it while afterTextChanged resets it on the main thread.
     */
    volatile int incon = 0;


    /**
     * Installed in onCreate as the default handler for every thread. It prints the stack trace,
     * arranges a one-time start of ChatService with the crash extra set to true, and ends the
     * process.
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

            // FLAG_ONE_SHOT lets this PendingIntent be used only once. Request code 1 sets it
            // apart from other PendingIntents built for the same service Intent.
            PendingIntent restartServicePendingIntent = PendingIntent.getService(
                    getApplicationContext(), 1, restartServiceIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE);
            // The start is scheduled one second of elapsed realtime from now. ELAPSED_REALTIME
            // does not wake the device, so a sleeping device starts the service only once it
            // wakes.
            alarmService.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 1000,
                    restartServicePendingIntent);

            // System.exit ends the process without running onDestroy. The timer, the receiver and
            // the window registration then end only with the process itself.
            System.exit(2);

        }
    };

    /**
     * Path, relative to the external storage root, of the cropped image waiting to be sent; empty
     * means there is no attachment. The crop branch sets it. CancelAttachGambar clears it and
     * deletes the file; the send step clears it but keeps the file.
     */
    String LOKASI_GAMBAR = "";
    /**
     * SourceID of the last row appended by any add path. A new row shows its separator only when
     * its sender differs from this value. For example, senders A, A, B, A give separators true,
     * false, true, true.
     */
    String usertmp = "";

    /**
     * Default Handler bound to the Looper of the thread that builds this Activity, which is the
     * main thread, so every update below runs there. One Message's Bundle may carry several of
     * these parcelables, and each one found is applied in turn.
     */
    Handler handler_global = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Setting_variabel.enable_debug) System.out.println("HANDLER CHATTTTTT CAKKKK");

            Argumen_AddPaketChat obj_addpaketchat = msg.getData().getParcelable("Argumen_AddPaketChat");
            // A new packet is added only when its IdUser is UserIDTujuan and its company and group
            // match this window; any other packet is ignored here. An empty KodeIMG takes the text
            // path; anything else takes the image path, which keeps Path.
            if (obj_addpaketchat != null && obj_addpaketchat.IdUser.equals(UserIDTujuan)
                    && obj_addpaketchat.KodeCompany.equals(KodeCompany)
                    && obj_addpaketchat.KodeGrup.equals(KodeGrup)) {
                if (obj_addpaketchat.KodeIMG.equals("")) {
                    AddPaketCHAT(obj_addpaketchat.KodePesan, obj_addpaketchat.IdUser, obj_addpaketchat.IdTujuan, obj_addpaketchat.Pesan, obj_addpaketchat.SentTime, obj_addpaketchat.DeliveredTime, obj_addpaketchat.CreateDate, obj_addpaketchat.KodeIMG, obj_addpaketchat.Tipe, obj_addpaketchat.KodePrivat);
                } else {
                    AddPaketIMG(obj_addpaketchat.KodePesan, obj_addpaketchat.IdUser, obj_addpaketchat.IdTujuan, obj_addpaketchat.Pesan, obj_addpaketchat.SentTime, obj_addpaketchat.DeliveredTime, obj_addpaketchat.CreateDate, obj_addpaketchat.KodeIMG, obj_addpaketchat.Tipe, obj_addpaketchat.KodePrivat, obj_addpaketchat.Path);
                }
            }

            // The events below are not filtered by conversation. Each one changes only the models
            // in list_model_chat whose code matches, so an event meant for another chat changes no
            // row and only causes a redraw.
            Argumen_UpdateStatusChat obj_updatestatuschat = msg.getData().getParcelable("Argumen_UpdateStatusChat");
            if (obj_updatestatuschat != null) {
                UpdateStatusChat(obj_updatestatuschat.KodePesan, obj_updatestatuschat.Status);
            }

            Argumen_UpdateProgressGambar obj_updateprogresgambar = msg.getData().getParcelable("Argumen_UpdateProgressGambar");
            if (obj_updateprogresgambar != null) {
                UpdateProgressGambar(obj_updateprogresgambar.KodeIMG, obj_updateprogresgambar.Progress);
            }

            Argumen_GagalDownloadIMG obj_updategagalimg = msg.getData().getParcelable("Argumen_GagalDownloadIMG");
            if (obj_updategagalimg != null) {
                UpdateGagalGambar(obj_updategagalimg.KodeIMG);
            }

            Argumen_DownloadIMGFinished obj_updatefinishimg = msg.getData().getParcelable("Argumen_DownloadIMGFinished");
            if (obj_updatefinishimg != null) {
                UpdateFinishGambar(obj_updatefinishimg.KodeIMG);
            }

            // Enable shows img_ketik, whose frame animation was started in onCreate; false hides
            // it again.
            Argumen_UpdateStatusType obj_updatestatusketik = msg.getData().getParcelable("Argumen_UpdateStatusType");
            if (obj_updatestatusketik != null) {
                if (obj_updatestatusketik.Enable) {
                    img_ketik.setVisibility(View.VISIBLE);
                } else {
                    img_ketik.setVisibility(View.GONE);
                }
            }

            Argumen_UpdateStatusApproval obj_updatestatusapproval = msg.getData().getParcelable("Argumen_UpdateStatusApproval");
            if (obj_updatestatusapproval != null) {
                UpdateStatusApproval(obj_updatestatusapproval.KodeApproval, obj_updatestatusapproval.Status, obj_updatestatusapproval.ApprovedBy, obj_updatestatusapproval.Nama);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // the camera's target file, kept in case the process ends while the camera app is in front
        if (savedInstanceState != null)
            mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
        setContentView(R.layout.activity_window_chat);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The handler in place before this call is kept so that onDestroy can restore it, and
        // onDestroy does so only if this class's handler is still the installed one.
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        // The permission request is asynchronous, so the rest of onCreate carries on without
        // waiting for the answer.
        if (!marshMallowPermission.checkPermissionForReadExternalStorage()) {
            marshMallowPermission.requestPermissionForReadExternalStorage();
        }
        listview_chat = (ListView) findViewById(R.id.listView_chat);
        adapter_chat = new Adapter_Chat(WindowChatActivity.this, list_model_chat, listview_chat);
        listview_chat.setAdapter(adapter_chat);

        img_foto = (CircularImageView) findViewById(R.id.view_foto);
        TextView textview_nama = (TextView) findViewById(R.id.textView_nama);
        textview_tgl = (TextView) findViewById(R.id.textView_tgl);

        edittext_input = (EditText) findViewById(R.id.editText_input);
        btn_send = (FancyButton) findViewById(R.id.btn_accept);
        btn_tes = (Button) findViewById(R.id.button6);
        btn_galeri = (ImageView) findViewById(R.id.imageView17);
        btn_kamera = (ImageView) findViewById(R.id.imageView21);
        frame_gambar = (FrameLayout) findViewById(R.id.frame_gambar);
        imageview_gambar = (ImageView) findViewById(R.id.imageView_gambar);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        imageview_gambardepan = (ImageView) findViewById(R.id.imageView20);
        img_ketik = (ImageView) findViewById(R.id.img_ketik);

        // The frame animation is started once here and left running, so when img_ketik is shown
        // later it is already animating. Stopping first makes a running animation start again from
        // its first frame.
        if (img_ketik != null) {

            img_ketik.setVisibility(View.VISIBLE);

            AnimationDrawable frameAnimation = (AnimationDrawable) img_ketik.getDrawable();
            frameAnimation.setCallback(img_ketik);
            frameAnimation.setVisible(true, true);
            if (frameAnimation.isRunning()) {
                frameAnimation.stop();
            }
            frameAnimation.start();

        }

        // Hidden until an Argumen_UpdateStatusType with Enable set arrives.
        img_ketik.setVisibility(View.GONE);
        // If the Intent carries no extras Bundle, the getString calls throw inside this try and
        // the identity fields stay null.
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
        } catch (Exception e) {

        }

        // The notification id comes from UserIDTujuan, KodeCompany and KodeGrup joined in that
        // order. The cancel matches only a notification that was posted under the id derived from
        // that same string.
        int IdUnik = Setting_variabel.getUniqueInteger(UserIDTujuan+KodeCompany+KodeGrup);
        cancelNotification(IdUnik);

        if (Setting_variabel.enable_debug) System.out.println("#UserIDTujuan:" + UserIDTujuan);
        if (Setting_variabel.enable_debug) System.out.println("#KodeCompany:" + KodeCompany);
        if (Setting_variabel.enable_debug) System.out.println("#KodeGrup:" + KodeGrup);
        textview_nama.setText(Nama);
        // A null or empty Foto shows the bundled user drawable; any other value is loaded as the
        // image source by setProfilPicture.
        if(Foto != null){
            if(!Foto.equals("")){
                setProfilPicture();

            }else{
                Picasso.with(WindowChatActivity.this)
                        .load(R.drawable.user)
                        .error(R.drawable.user)
                        .placeholder(R.drawable.user)
                        .into(img_foto);
            }
        }else{
            Picasso.with(WindowChatActivity.this)
                    .load(R.drawable.user)
                    .error(R.drawable.user)
                    .placeholder(R.drawable.user)
                    .into(img_foto);
        }

        {
            // buat comparernya
            com.google.common.base.Predicate<Model_Window_Chat> predicate = new com.google.common.base.Predicate<Model_Window_Chat>() {
                // Matches on all three conversation keys. Each matching entry in the shared
                // Setting_variabel.list_window_chat gets this instance as its WindowReal, and
                // onDestroy removes those same entries.
                public boolean apply(Model_Window_Chat input) {

                    return input.getUserIDTujuan().equals(UserIDTujuan)
                            && input.getKodeCompany().equals(KodeCompany)
                            && input.getKodeGrup().equals(KodeGrup)
                            ;
                }
            };


            Collection<Model_Window_Chat> result = Collections2.filter(Setting_variabel.list_window_chat, predicate);
            if (result != null) {
                Log.e("", "ADA");

                if (result.size() > 0) {
                    Log.e("", ">0");

                    for (Model_Window_Chat val : result) {
                        val.WindowReal = WindowChatActivity.this;

                    }

                }
            }


        }

        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("local-broadcast"));
        } catch (Exception e1) {
        }
        // ambil draft
        AmbilDraft();
        // First history load. The receiver may start more loads later, and those merge into the
        // list by KodeChat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new Async_Ambil_Daftar_Chat().executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);

        } else {
            new Async_Ambil_Daftar_Chat().execute("");

        }
        btn_galeri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for any image type through a chooser. The returned Uri reaches the
                // PICK_DARI_FILE branch of onActivityResult and goes straight to cropping.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_DARI_FILE);
            }
        });
        btn_kamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Camera permission is checked first, then storage. A missing permission is only
                // requested and the camera does not start, so the user has to tap again after
                // granting it.
                if (!marshMallowPermission.checkPermissionForCamera()) {
                    marshMallowPermission.requestPermissionForCamera();

                } else {

                    if (!marshMallowPermission.checkPermissionForExternalStorage()) {
                        marshMallowPermission.requestPermissionForExternalStorage();

                    } else {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The capture target sits at the root of external storage, named
                        // tmp_avatar_ followed by the current millis and ending in .jogo. The crop
                        // branch deletes it once the crop result has been read.
                        mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jogo"));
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
        // Only YES discards the attachment, and CancelAttachGambar also deletes the saved file; NO
        // keeps both the preview and the file.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(WindowChatActivity.this)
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

        btn_tes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Integer division by zero throws ArithmeticException on the main thread. The
                // exception reaches uncaughtExceptionHandler, which exercises the service-restart
                // path.
                int i = 6 / 0;

            }
        });
        img_foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onActivityResult has no case for 107 or 104, so the results of the profile and
                // photo screens are ignored.
                Intent win = new Intent(WindowChatActivity.this, FriendProfileActivity.class);
                Bundle myBundle = new Bundle();
                myBundle.putString("UserID", UserIDTujuan);
                myBundle.putString("NamaTeman", Nama);

                win.putExtras(myBundle);
                WindowChatActivity.this.startActivityForResult(win, 107);
            }
        });

        listview_chat.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, the date label shows getCreateDayText of the first visible
                // row. An empty list leaves the label as it was.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Log.i("a", "scrolling stopped...");
                    if (list_model_chat.size() > 0) {
                        int firstVisibleRow = listview_chat.getFirstVisiblePosition();

                        Model_Chat model = (Model_Chat) listview_chat.getItemAtPosition(firstVisibleRow);
                        textview_tgl.setText(model.getCreateDayText());

                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        listview_chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int posisi, long l) {
                Model_Chat model = (Model_Chat) listview_chat.getItemAtPosition(posisi);
                // A downloaded image, meaning KodeIMG is set and IsFinishedDownload is true, opens
                // from /ThumbsTalk/TMP Image/ under its KodeIMG plus .jogo. An image this user
                // sent that is not yet marked finished opens from its own Path, which is the
                // LOKASI_GAMBAR value stored at send time. Taps on other rows do nothing.
                if (!model.getKodeIMG().equals("") && model.getIsFinishedDownload()) {

                    Intent win = new Intent(WindowChatActivity.this, PhotoViewActivity.class);
                    Bundle myBundle = new Bundle();

                    String filename = model.getKodeIMG() + ".jogo";
                    myBundle.putString("Path", "/ThumbsTalk/TMP Image/" + filename);
                    win.putExtras(myBundle);
                    WindowChatActivity.this.startActivityForResult(win, 104);
                } else if (!model.getKodeIMG().equals("") && !model.getPath().equals("") && model.getSourceID().equals(Setting_variabel.UserID)) {

                    // ini gambar asli yg sblm diupload
                    Intent win = new Intent(WindowChatActivity.this, PhotoViewActivity.class);
                    Bundle myBundle = new Bundle();

                    myBundle.putString("Path", model.getPath());
                    win.putExtras(myBundle);
                    WindowChatActivity.this.startActivityForResult(win, 104);
                }

            }
        });
        // Returning true consumes the long press, so the item click listener does not also fire
        // for it.
        listview_chat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int posisi, final long l) {
                final Model_Chat model = (Model_Chat) listview_chat.getItemAtPosition(posisi);
                 /* MATERIAL DIALOG */

                {
                    LayoutInflater li = LayoutInflater.from(WindowChatActivity.this);
                    // promptsView is shown inside the MaterialDialog below. Its btn_kamera and
                    // btn_galeri views serve as the copy and delete buttons here.
                    View promptsView = li.inflate(R.layout.dialog_opsi_window_chat, null);

                    AlertDialog.Builder builder_dialog = new AlertDialog.Builder(WindowChatActivity.this);

                    // set view opsi ke alertdialog builder
                    builder_dialog.setView(promptsView);


                    final MaterialDialog dialog = new MaterialDialog.Builder(WindowChatActivity.this)
                            .title(null)
                            .customView(promptsView, true)
                            .theme(Theme.LIGHT)
                            .show();

                    Button btn_copy = (Button) promptsView.findViewById(R.id.btn_kamera);
                    Button btn_delete = (Button) promptsView.findViewById(R.id.btn_galeri);

                    btn_copy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Copies the row's Pesan as plain text and then closes the options
                            // dialog.
                            CharSequence selectedTexts = model.getPesan();
                            ClipboardManager clipboard = (ClipboardManager)
                                    getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Intent", selectedTexts);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();
                            dialog.cancel();

                        }
                    });

                    btn_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The options dialog closes before the confirmation dialog opens, so
                            // only one dialog is on screen at a time.
                            dialog.cancel();

                            new MaterialDialog.Builder(WindowChatActivity.this)
                                    .title(null)
                                    .theme(Theme.LIGHT)
                                    .content("Do you want to delete this chat?")
                                    .positiveText("YES")
                                    .negativeText("NO")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                            // hapus chat bersangkutan di listview, hapus di sql

                                            {
                                                // The row is removed from SQLite by a parameterised
                                                // delete on KodeChat. The first in-memory model with
                                                // the same KodeChat is then removed from
                                                // list_model_chat.
                                                EksekusiCommandSQLite("delete from HistoryChat where KodeChat=?", new Object[]{model.getKodeChat()});

                                                // hapus model itu

                                                {
                                                    // buat comparernya
                                                    com.google.common.base.Predicate<Model_Chat> predicate = new com.google.common.base.Predicate<Model_Chat>() {
                                                        public boolean apply(Model_Chat input) {

                                                            return input.getKodeChat().equals(model.getKodeChat())
                                                                    ;
                                                        }
                                                    };

                                                    Collection<Model_Chat> result = Collections2.filter(list_model_chat, predicate);
                                                    if (result != null) {
                                                        list_model_chat.remove(result.iterator().next());
                                                    }

                                                    {
                                                        // TRANSCRIPT_MODE_NORMAL stops the list from jumping
                                                        // to the bottom after the removal, unless the last
                                                        // row was already visible.
                                                        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                                                        adapter_chat.notifyDataSetChanged();

                                                    }
                                                }

                                            }

                                        }
                                    })
                                    .show();

                        }
                    });
                }

                return true;
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing can go out while the chat service is not bound; the text and the
                // picture stay for the next tap.
                if (Setting_variabel.mService == null) {
                    return;
                }
                // Input that is only whitespace sends no text, but the attachment step below still
                // runs, so an image can go out without text.
                String strInput = edittext_input.getText().toString().trim();
                if (!strInput.equals("")) {

                    // topik is UserIDTujuan as a string. kodeimg stays empty, which is what routes
                    // this message to the text path when it comes back through handler_global.
                    String topik = "" + UserIDTujuan;
                    String kodepesan = Setting_variabel.generate_kodepesan(Setting_variabel.UserID,UserIDTujuan);

                    String kodeimg = "";
                    Setting_variabel.mService.KirimPaketSEND(topik, Setting_variabel.UserID, UserIDTujuan, strInput, kodepesan, kodeimg, KodeCompany, KodeGrup, Setting_variabel.NamaPengguna);

                    Date today = Calendar.getInstance().getTime();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS");
                    formatter.format(today);


                    // The message is appended at once, using the current time as its sent,
                    // delivered and created time. Empty tipe and kodeprivat mean neither the ACP
                    // lookup nor the APPROVAL lookup runs. Nothing is written to HistoryChat for
                    // text here.
                    AddPaketCHAT(kodepesan, Setting_variabel.UserID, UserIDTujuan, strInput, today, today, today, kodeimg,"","");


                    edittext_input.setText("");

                }
                // The preview is hidden but the file is kept, because the block below still reads
                // it through LOKASI_GAMBAR.
                CloseAttachGambar();

                if (!LOKASI_GAMBAR.equals("")) {
                    // masukkan ke TT
                    File file_gambar = new File(Environment.getExternalStorageDirectory(), LOKASI_GAMBAR);
                    // If the file at LOKASI_GAMBAR no longer exists, nothing is sent and
                    // LOKASI_GAMBAR is still cleared below.
                    if (file_gambar.exists()) {

                        Date today = Calendar.getInstance().getTime();
                        // The kodeimg from generate_kodeImage fills both KodeIMG and KodeFILE of
                        // the new row. Later progress, failure and finish events find the row
                        // through that KodeIMG.
                        String kodeimg = Setting_variabel.generate_kodeImage(Setting_variabel.UserID,today);

                        Setting_variabel.mService.KirimPaketIMG(kodeimg, file_gambar, Setting_variabel.UserID, UserIDTujuan, KodeGrup, KodeCompany);

                        // masukkan ke local di HistoryChat

                        {
                            today = Calendar.getInstance().getTime();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            String waktuskrg = formatter.format(today);
                            final String kodepesan = Setting_variabel.generate_kodepesan(Setting_variabel.UserID,UserIDTujuan);

                            // The row is appended with StatusProgres Waiting for response... and
                            // with Path set to the local file. An item click uses that Path until
                            // the row is marked finished.
                            AddPaketFILE(kodepesan, Setting_variabel.UserID, UserIDTujuan, "Image", today, today, today, kodeimg, "Image Attachment", "JPG", LOKASI_GAMBAR, "Waiting for response...", kodeimg,"","");

                            // The insert is guarded by where not exists on KodeChat, so running it
                            // twice for one kodepesan leaves a single row. It stores Status P and
                            // IsRead 1. The same timestamp fills every time column, including
                            // CreateDateText, which is the sort key of the history query.
                            EksekusiCommandSQLite("insert into HistoryChat(KodeChat,SourceID,DestinationID,Pesan,Status,DeliveredTime,ReadTime,CreateDate,KodeIMG,CreateDateText,KodeFILE,Caption,Ekstensi,Path,KodeCompany,KodeGrup,IsRead) select * from (select '" + kodepesan + "','" + Setting_variabel.UserID + "','" + UserIDTujuan + "','Image','P','" + waktuskrg + "','" + waktuskrg + "','" + waktuskrg + "','" + kodeimg + "','" + waktuskrg + "','" + kodeimg + "','Image Attachment','JPG','" + LOKASI_GAMBAR + "','" + KodeCompany + "','" + KodeGrup + "'," + 1 + ") as tmp  where not exists (select * from HistoryChat where KodeChat='" + kodepesan + "' )  ");



                        }


                    }

                    LOKASI_GAMBAR = "";
                }


            }
        });

        {
            // Started once per window, with the first tick right away and then one every 1000 ms.
            timer_ketik = new Timer();
            timer_ketik.scheduleAtFixedRate(new countdown_disable_ketik(), 0, 1000);
        }

        // This listener returns false for every key, including Enter, so the EditText handles
        // every key as usual.
        edittext_input.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                }
                return false;
            }
        });
        // The listener is added after AmbilDraft has filled the field, so restoring a draft does
        // not send a 1.
        edittext_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // Every edit restarts the idle count, and only the first edit since the last 0
                // sends a 1, so a burst of edits costs one packet. Clearing the field after a send
                // also counts as an edit.
                incon = 0;
                if (!sudahkirimketik) {
                    if (Setting_variabel.mService != null) {
                        Setting_variabel.mService.KirimPaketTYPE(UserIDTujuan, Setting_variabel.UserID, 1);
                    }
                    sudahkirimketik = true;
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

    }
    /**
     * Hides the preview, deletes the saved crop and forgets its path, so a later send carries no
     * image.
     */
    private void CancelAttachGambar() {
        frame_gambar.setVisibility(View.GONE);
        File file_gambar = new File(Environment.getExternalStorageDirectory(), LOKASI_GAMBAR);
        if (file_gambar.exists()) {

            file_gambar.delete();

        }
        LOKASI_GAMBAR = "";

    }
    /**
     * Only hides the preview. The file and LOKASI_GAMBAR stay for the send step, which reads them
     * next.
     */
    private void CloseAttachGambar() {
        frame_gambar.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {

        // While the attachment preview is visible, back only offers to discard the attachment and
        // the screen stays open. The draft is saved and the window finishes only on a back press
        // with the frame hidden.
        if (frame_gambar.getVisibility() == View.VISIBLE) {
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
        } else {

            //SIMPAN DRAFT
            SimpanDraft();

            // kirim status berhenti mengetik
            if (Setting_variabel.mService != null) {
                // The 0 is sent at once here because the timer that would otherwise send it is
                // cancelled just below.
                Setting_variabel.mService.KirimPaketTYPE(UserIDTujuan, Setting_variabel.UserID, 0);

            }
            // close timer
            if (timer_ketik != null) {
                try {
                    timer_ketik.cancel();
                } catch (Exception e) {

                }
            }


            WindowChatActivity.this.finish();
        }
    }

    /**
     * Loads IsiDraft for this conversation into the input field. If several rows match, the last
     * one read ends up in the field; if none match, the field is left unchanged.
     */
    public void AmbilDraft() {
        {
            // ambil dari local
            Cursor cur = ChatActivity.datasource.mDb.rawQuery("select IsiDraft from Draft  where UserID='" + UserIDTujuan + "' and KodeCompany='" + KodeCompany + "' and KodeGrup='" + KodeGrup + "' ", null);
            if (cur != null) {
                while (cur.moveToNext()) {
                    edittext_input.setText("" + cur.getString(0));
                }
                if (!cur.isClosed()) {
                    cur.close();
                }
            }


        }
    }

    /**
     * A conditional insert followed by an unconditional update: the first save creates the row and
     * later saves overwrite IsiDraft. An empty field stores an empty draft, so text that has
     * already been sent does not come back next time.
     */
    public void SimpanDraft() {
        // escape tanda petik agar draft aman dimasukkan ke SQL
        String draft = edittext_input.getText().toString().trim().replace("'", "''");
        EksekusiCommandSQLite("insert into Draft (UserID,KodeCompany,KodeGrup,IsiDraft)  select * from (select '" + UserIDTujuan + "','" + KodeCompany + "','" + KodeGrup + "','" + draft + "') as tmp  where not exists (select * from Draft where UserID='" + UserIDTujuan + "' and KodeCompany='" + KodeCompany + "' and KodeGrup='" + KodeGrup + "' )  ");
        EksekusiCommandSQLite("update Draft set IsiDraft='" + draft + "' where UserID='" + UserIDTujuan + "' and KodeCompany='" + KodeCompany + "' and KodeGrup='" + KodeGrup + "' ");

    }


    /**
     * Any failure from the NotificationManager is swallowed.
     */
    public void cancelNotification(int notifyId) {

        try {
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(notifyId);

        } catch (Exception e) {
        }


    }

    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId) {
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    /**
     * Any result other than RESULT_OK returns at once, including a cancelled crop, so
     * LOKASI_GAMBAR and the preview stay as they were. Both pick cases hand their image to the
     * crop library, whose result comes back under Crop.REQUEST_CROP.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Setting_variabel.enable_debug) System.out.println(requestCode + ", " + resultCode);
        if (resultCode != RESULT_OK) {

            return;

        }

        switch (requestCode) {
            case PICK_DARI_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Both pick paths crop into the same cache file, with output capped at 1024 by
                    // 1024.
                    mImageCropUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    Crop.of(mImageCaptureUri, mImageCropUri).withMaxSize(1024, 1024).start(WindowChatActivity.this);

                }
                break;
            case PICK_DARI_FILE:
                if (resultCode == RESULT_OK) {
                    mImageCropUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    // The gallery case crops the Uri carried by the result Intent rather than
                    // mImageCaptureUri.
                    Crop.of(data.getData(), mImageCropUri).withMaxSize(1024, 1024).start(WindowChatActivity.this);

                }
                break;
            case Crop.REQUEST_CROP:


                    // Decodes the cropped file. A decode failure is printed and leaves photo null,
                    // which skips the attachment.
                    Bitmap photo = null;

                    try {
                        photo = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCropUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (photo != null) {

                        // replaceAll takes a regex, and in this name the only match for .jpg is
                        // the literal suffix. With currentTimeMillis 12345, for example, the name
                        // becomes tmp_tt_12345.jogo.
                        String nama = ("tmp_tt_" + String.valueOf(System.currentTimeMillis()) + ".jpg").replaceAll(".jpg",".jogo");
                        // LOKASI_GAMBAR is set before the save. If the save fails, the path points
                        // at a missing file and the send step skips it.
                        LOKASI_GAMBAR = "/ThumbsTalk/TMP Image/" + nama;

                        simpan_foto_ke_sd(photo, nama);

                        File file = new File(Environment.getExternalStorageDirectory(), "/ThumbsTalk/TMP Image/" + nama);
                        // invalidate drops any cached bitmap for this file, so the new crop is
                        // what loads.
                        Picasso.with(WindowChatActivity.this).invalidate(file);

                        // The same file loads twice: sharp into imageview_gambardepan, and through
                        // BlurTransformation with 30 into imageview_gambar. Both are fitted and
                        // centre-cropped to their views, and frame_gambar is then shown.
                        Picasso.with(WindowChatActivity.this)
                                .load(file)

                                .fit()
                                .centerCrop()
                                .error(imgid[0])
                                .into(imageview_gambardepan);

                        Picasso.with(WindowChatActivity.this)
                                .load(file)

                                .fit()
                                .centerCrop()
                                .error(imgid[0])
                                .transform(new BlurTransformation(WindowChatActivity.this, 30))
                                .into(imageview_gambar);

                        frame_gambar.setVisibility(View.VISIBLE);
                    }
                    // This cleanup runs whether or not the decode worked. mImageCaptureUri is
                    // static, so after a gallery pick it may still name an earlier camera file,
                    // and the exists check guards each delete.
                    if (mImageCaptureUri != null) {
                        File f = new File(mImageCaptureUri.getPath());
                        if (f.exists())
                            f.delete();
                    }
                    File g = new File(mImageCropUri.getPath());
                    if (g.exists())
                        g.delete();
                    if (Looper.myLooper() == null) Looper.prepare();

                break;
        }

    }
    /**
     * Returns false only when the directory is missing and mkdirs fails; a directory that already
     * exists gives true.
     */
    public boolean createDirIfNotExists(String path) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            // requestPermissions returns at once, so the mkdirs below runs before the user answers
            // the request.
            if (ContextCompat.checkSelfPermission(WindowChatActivity.this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(WindowChatActivity.this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(WindowChatActivity.this,
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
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
     * Writes the bitmap as PNG to /ThumbsTalk/TMP Image/ plus nama under the external storage
     * root, creating the folder first. Errors are printed, and the stream is closed in finally.
     */
    public void simpan_foto_ke_sd(Bitmap b, String nama) {

        createDirIfNotExists("/ThumbsTalk/TMP Image/");

        File dest = new File(Environment.getExternalStorageDirectory(), "/ThumbsTalk/TMP Image/" + nama);

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(dest);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            // PNG is a lossless format, the compression factor (100) is ignored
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
     * Reads this conversation's rows from HistoryChat on a worker thread into list_tmp, then in
     * onPostExecute appends the rows not yet on screen. Each run gets a fresh list_tmp from
     * onPreExecute, and list_model_chat is touched only in onPostExecute, on the main thread.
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

            // Pool threads are reused across tasks, and Looper.prepare throws if the thread
            // already has a Looper, so it is called only when there is none.
            if (Looper.myLooper() == null) Looper.prepare();

            try {


                if (!this.isCancelled()) {
                    // ambil dari local
                    {


                            // A row belongs to this conversation when its KodeChat contains
                            // UserIDTujuan followed by a slash and its company and group match;
                            // for example, UserIDTujuan 42 matches any KodeChat containing 42/.
                            // Rows come back oldest first by CreateDateText, which is also the
                            // order in which separators are decided.
                            Cursor cur = ChatActivity.datasource.mDb.rawQuery(" select distinct KodeChat,SourceID,DestinationID,Pesan,Status,DeliveredTime,ReadTime,CreateDate,KodeIMG,Caption,KodeFILE,Ekstensi,KodeCompany,KodeGrup,KodePrivat,AksiP2P,Path,PathFinal,Progress,StatusProgres,IsSenderP2P,IsClickedAksi,IsFinishedDownload,Tipe,KodePrivat from HistoryChat where KodeChat like '%" + UserIDTujuan + "/%' and KodeCompany='" + KodeCompany + "' and KodeGrup='" + KodeGrup + "' order by CreateDateText  asc", null);
                            if (cur != null) {
                                while (cur.moveToNext()) {

                                    // The time columns are parsed with the pattern yyyy-MM-dd
                                    // kk:mm:ss.SSS. A null or unparsable value leaves that Date
                                    // null but keeps the row.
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
                                    item.Nama = Nama;

                                    // Column 22: 0 means not finished, and any other integer means
                                    // finished.
                                    boolean isfinish = false;
                                    if(cur.getInt(22)==0){
                                        isfinish = false;

                                    }else{
                                        isfinish = true;
                                    }
                                    item.IsFinishedDownload = isfinish;

                                    // Tipe and the second KodePrivat column, at index 24, turn
                                    // null into empty, because the equals calls below and in the
                                    // Predicates need non-null strings. Index 24 overwrites the
                                    // value already read from index 14.
                                    if(cur.getString(23) == null){
                                        item.Tipe = "";
                                    }else{
                                        item.Tipe = cur.getString(23);
                                    }
                                    if(cur.getString(24) == null){
                                        item.KodePrivat = "";
                                    }else{
                                        item.KodePrivat = cur.getString(24);
                                    }

                                    // An ACP row takes its description, package and action from
                                    // the ACP table. An Aksi that is not numeric becomes 0, and if
                                    // several rows match, the last one wins.
                                    if(item.Tipe.equals("ACP") ){

                                        Cursor cur2 = ChatActivity.datasource.mDb.rawQuery("select Deskripsi,Paket,Aksi from ACP where KodeACP='" + item.KodePrivat + "'", null);
                                        if (cur2 != null) {
                                            while (cur2.moveToNext()) {


                                                item.AcpDeskripsi = cur2.getString(0);
                                                item.AcpPaket = cur2.getString(1);
                                                String straksi = cur2.getString(2);
                                                int aksi = 0;
                                                try{
                                                    aksi = Integer.parseInt(straksi);
                                                }catch (Exception e){}

                                                item.AcpAksi = aksi;

                                            }
                                            if (!cur2.isClosed()) {
                                                cur2.close();
                                            }
                                        }
                                    }else  if(item.Tipe.equals("APPROVAL") ){

                                        // An APPROVAL row takes its subject, message, action and
                                        // IsUpdate from the local Approval table. Each numeric
                                        // field falls back to 0 when it does not parse.
                                        Cursor cur2 = ChatActivity.datasource.mDb.rawQuery("select Message,Keterangan,Aksi,IsUpdate from Approval where KodeApproval='" + item.KodePrivat + "'", null);
                                        if (cur2 != null) {
                                            while (cur2.moveToNext()) {


                                                item.ApprovalSubject = cur2.getString(0);
                                                item.ApprovalMessage = cur2.getString(1);
                                                String straksi = cur2.getString(2);
                                                int aksi = 0;
                                                try{
                                                    aksi = Integer.parseInt(straksi);
                                                }catch (Exception e){}

                                                item.ApprovalAksi = aksi;
                                                String strupd = cur2.getString(3);
                                                int isupdate = 0;
                                                try{
                                                    isupdate = Integer.parseInt(strupd);
                                                }catch (Exception e){}

                                                item.ApprovalIsUpdate = isupdate;
                                            }
                                            if (!cur2.isClosed()) {
                                                cur2.close();
                                            }
                                        }
                                    }

                                    list_tmp.add(item);

                                }
                                if (!cur.isClosed()) {
                                    cur.close();
                                }
                            }


                    }


                }
            } catch (Exception e) {
                // Any exception ends the scan. Rows already in list_tmp are still merged in
                // onPostExecute, which runs either way.
                e.printStackTrace();
            }

            return null;

        }


        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);


        }

        /**
         * For each loaded row, a model with the same KodeChat already in list_model_chat is kept
         * as it is, and at most its approval is refreshed; otherwise a copy is appended. For
         * example, with K1 and K2 on screen, a reload returning K1, K2 and K3 adds only K3.
         */
        protected void onPostExecute(String res) {


            Log.e("", "onPostExecute EKSEKUSI AMBIL CHAT");

            for(int i = 0 ; i < list_tmp.size();i++){
                // finalI freezes the current index for the anonymous Predicate, which can only
                // read effectively final locals.
                final int finalI = i;

                {
                    // buat comparernya
                    com.google.common.base.Predicate<Model_Chat> predicate = new com.google.common.base.Predicate<Model_Chat>() {
                        public boolean apply(Model_Chat input) {

                            return input.getKodeChat().equals(list_tmp.get(finalI).getKodeChat());
                        }
                    };


                    Collection<Model_Chat> result = Collections2.filter(list_model_chat, predicate);
                    if (result != null) {
                        Log.e("", "ADA");

                        if (result.size() > 0) {
                            Log.e("", ">0");
                            Log.e("", "onPostExecute EKSEKUSI AMBIL CHAT - ADA!!!!");

                            for (Model_Chat var : result) {

                                // An APPROVAL with ApprovalAksi 0 and ApprovalIsUpdate 0 has not
                                // been refreshed yet, so a remote fetch starts for its KodePrivat.
                                // Once that fetch writes IsUpdate 1 locally, later reloads no
                                // longer start one.
                                if (var.Tipe.equals("APPROVAL") && var.ApprovalAksi==0 && var.ApprovalIsUpdate==0) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        new Async_Ambil_Daftar_Approval(var.KodePrivat).executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
                                    }else{
                                        new Async_Ambil_Daftar_Approval(var.KodePrivat).execute("");
                                    }

                                }
                            }
                        }else{
                            Log.e("", "onPostExecute EKSEKUSI AMBIL CHAT - TIDAK ADA!!!!");


                            {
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
                                item.Tipe = list_tmp.get(finalI).getTipe();
                                item.KodePrivat = list_tmp.get(finalI).getKodePrivat();

                                item.AcpDeskripsi = list_tmp.get(finalI).getAcpDeskripsi();
                                item.AcpPaket = list_tmp.get(finalI).getAcpPaket();
                                item.AcpAksi = list_tmp.get(finalI).getAcpAksi();
                                item.ApprovalAksi = list_tmp.get(finalI).getApprovalAksi();
                                item.ApprovalMessage = list_tmp.get(finalI).getApprovalMessage();
                                item.ApprovalIsUpdate = list_tmp.get(finalI).getApprovalIsUpdate();
                                item.ApprovalSubject = list_tmp.get(finalI).getApprovalSubject();


                                if (item.Tipe.equals("APPROVAL") && item.ApprovalAksi==0 && item.ApprovalIsUpdate==0) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                        new Async_Ambil_Daftar_Approval(item.KodePrivat).executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
                                    }else{
                                        new Async_Ambil_Daftar_Approval(item.KodePrivat).execute("");
                                    }

                                }

                                item.Nama = list_tmp.get(finalI).getNama();

                                // Same separator rule as the add paths, using the shared usertmp.
                                // Rows therefore continue the run of senders left by the last add.
                                if (usertmp.equals(item.SourceID)) {
                                    item.IsVisibleSeparator = false;

                                } else {
                                    usertmp = item.SourceID;
                                    item.IsVisibleSeparator = true;

                                }

                                list_model_chat.add(item);
                                WindowChatActivity.this.adapter_chat.notifyDataSetChanged();
                            }


                        }
                    }else{
                        Log.e("", "onPostExecute EKSEKUSI AMBIL CHAT - TIDAK ADA!!!!");


                        {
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
                            item.Tipe = list_tmp.get(finalI).getTipe();
                            item.KodePrivat = list_tmp.get(finalI).getKodePrivat();

                            item.AcpDeskripsi = list_tmp.get(finalI).getAcpDeskripsi();
                            item.AcpPaket = list_tmp.get(finalI).getAcpPaket();
                            item.AcpAksi = list_tmp.get(finalI).getAcpAksi();

                            item.ApprovalAksi = list_tmp.get(finalI).getApprovalAksi();
                            item.ApprovalMessage = list_tmp.get(finalI).getApprovalMessage();
                            item.ApprovalIsUpdate = list_tmp.get(finalI).getApprovalIsUpdate();
                            item.ApprovalSubject = list_tmp.get(finalI).getApprovalSubject();


                            if (item.Tipe.equals("APPROVAL") && item.ApprovalAksi==0 && item.ApprovalIsUpdate==0) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    new Async_Ambil_Daftar_Approval(item.KodePrivat).executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
                                }else{
                                    new Async_Ambil_Daftar_Approval(item.KodePrivat).execute("");
                                }

                            }
                            item.Nama = list_tmp.get(finalI).getNama();

                            if (usertmp.equals(item.SourceID)) {
                                item.IsVisibleSeparator = false;

                            } else {
                                usertmp = item.SourceID;
                                item.IsVisibleSeparator = true;

                            }

                            list_model_chat.add(item);
                            WindowChatActivity.this.adapter_chat.notifyDataSetChanged();
                        }

                    }
                }



            }

            // After the merge, the list pins to its newest row, and EksekRead reports and stores
            // the other party's rows as read.
            EnableScrollListView(listview_chat, true);
            EksekRead();

        }
    }
    /**
     * Looks up one approval by its code, transid, which is the row's KodePrivat, on the last
     * connection in Setting_variabel.ListKoneksiSQLELSA. It writes the result into the local
     * Approval table, then updates the matching models in onPostExecute. kode stays empty unless a
     * row comes back, and in that case onPostExecute does nothing.
     */
    class Async_Ambil_Daftar_Approval extends AsyncTask<String, String, String> {
        private String transid = "";
        private String kode = "";
        private String kodenota;
        private String modul;
        /**
         * This default and the default for keterangan are used only when no row is found, and
         * onPostExecute returns early then, so neither ever reaches a model.
         */
        private String messages = "Approval";
        private String grouptoauthorize;
        private String authorizedby;
        private String authorizeddate;
        private String status;
        private String createdate;
        private String createby;
        private String keterangan="Please approve this request";
        private boolean gagal;

        public Async_Ambil_Daftar_Approval(String transid) {
            this.transid = transid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            gagal = true;


        }

        @Override
        protected String doInBackground(String... message) {
            Log.e("", "doInBackground Async_Ambil_Daftar_Approval ");
            if (Looper.myLooper() == null) Looper.prepare();

            // Calls CekDisposedAndSTARTSQLELSA before anything else; the query below waits for
            // Setting_variabel.IsUsahaKonekSQLELSA.
            Setting_variabel.CekDisposedAndSTARTSQLELSA();

            Statement stmt = null;
            try {


                if (this.isCancelled()) {

                } else {

{
                    // The empty while loop that follows has no sleep and ends only once
                    // Setting_variabel.IsUsahaKonekSQLELSA is false, so the query never starts
                    // while that flag is set.
                    try {

                        // tunggu sampai proses koneksi ke ELSA selesai
                        while (Setting_variabel.IsUsahaKonekSQLELSA) {
                        }

                        String query = "";

                        // SQL SERVER
                        {
                            // top 1 returns at most one row, and the code is bound as a parameter
                            // rather than joined into the text.
                            query = "select top 1 kode,kodenota,modul,message,GroupToAuthorize,AuthorizedBy,AuthorizedDate,status,CreateDate,CreateBy,Keterangan from otorisasi where Kode=?";

                        }

                        ResultSet reader;
                        {

                            // Uses the most recently added connection. With an empty list, get(-1)
                            // throws, and the catch below then shows the connection toast.
                            PreparedStatement pstmt = Setting_variabel.ListKoneksiSQLELSA.get(Setting_variabel.ListKoneksiSQLELSA.size()-1).getKoneksiSQL().prepareStatement(query);
                            stmt = pstmt;
                            // A query that runs longer than 5 seconds throws and lands in the
                            // catch below, leaving kode empty.
                            pstmt.setQueryTimeout(5);
                            pstmt.setString(1, transid);
                            reader = pstmt.executeQuery();
                            while (reader.next()) {

                                Log.i("", "transid:"+reader.getString(1)+" message:"+reader.getString(2));
                                kode = reader.getString(1);
                                kodenota = reader.getString(2);
                                modul = reader.getString(3);
                                messages = reader.getString(4);
                                grouptoauthorize = reader.getString(5);
                                authorizedby = reader.getString(6);
                                authorizeddate = reader.getString(7);
                                status = reader.getString(8);
                                createdate = reader.getString(9);
                                createby = reader.getString(10);
                                keterangan = reader.getString(11);

                                // MASUKKIN KELOKAL

                                int aksi = 0;
                                // Maps the status text to an action code: OPEN gives 0, APPROVE
                                // gives 1, REJECT gives 2, and any other text stays 0.
                                // onPostExecute repeats the same mapping, so the two must change
                                // together.
                                if(status.equals("OPEN")){
                                    aksi = 0;

                                }else if(status.equals("APPROVE")){
                                    aksi = 1;
                                }else if(status.equals("REJECT")){
                                    aksi = 2;
                                }


                                try {
                                    // Writes IsUpdate 1, which is what stops
                                    // Async_Ambil_Daftar_Chat and AddPaketCHAT from fetching this
                                    // approval again. The action code is stored as a string, to
                                    // match the Integer.parseInt reads elsewhere. A failed local
                                    // write is printed and the loop continues.
                                    ChatActivity.datasource.mDb.execSQL("update Approval set Kodenota=?,Modul=?,Message=?,GroupToAuthorize=?,AuthorizedBy=?,AuthorizedDate=?, CreateDateText=?,CreateBy=?,Keterangan=?,IsUpdate=1,Aksi=?  where KodeApproval=? ",
                                            new Object[]{kodenota, modul, messages, grouptoauthorize, authorizedby, authorizeddate, createdate, createby, keterangan, String.valueOf(aksi), kode});
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                            stmt.close();
                            gagal = false;

                        }


                    } catch (Exception e) {
                        // The toast appears only when no connection exists at all; other failures
                        // are only printed. runOnUiThread is needed because this code runs on the
                        // worker thread.
                        if (Setting_variabel.ListKoneksiSQLELSA.size() == 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(WindowChatActivity.this, "Connection to ELSA could not be established, make sure you have enter a valid staff's username and password", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        e.printStackTrace();
                    }

                    // This close covers the path where the query threw before the close above. An
                    // exception from closing a closed or null statement is swallowed.
                    try {
                        stmt.close();
                    } catch (Exception e) {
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

        protected void onPostExecute(String res) {


            // A non-empty kode means a row came back. Every model whose KodePrivat equals transid
            // then gets the subject, the message, IsUpdate 1 and the mapped action code.
            if (!kode.equals("")) {
                {
                    {
                        // buat comparernya
                        com.google.common.base.Predicate<Model_Chat> predicate = new com.google.common.base.Predicate<Model_Chat>() {
                            public boolean apply(Model_Chat input) {

                                return input.getKodePrivat().equals(transid)
                                        ;
                            }
                        };


                        Collection<Model_Chat> result = Collections2.filter(list_model_chat, predicate);
                        if (result != null) {
                            Log.e("", "ADA");

                            if (result.size() > 0) {
                                Log.e("", ">0");
                                for (Model_Chat val : result) {

                                    Log.e("", "COBA");
                                    val.ApprovalSubject = messages;
                                    val.ApprovalMessage = keterangan;
                                    val.ApprovalIsUpdate = 1;
                                    int aksi = 0;
                                    if(status.equals("OPEN")){
                                        aksi = 0;

                                    }else if(status.equals("APPROVE")){
                                        aksi = 1;
                                    }else if(status.equals("REJECT")){
                                        aksi = 2;
                                    }
                                    val.ApprovalAksi = aksi;
                                }

                            }

                            adapter_chat.notifyDataSetChanged();
                        }


                    }
                }
            }


        }
    }




    @Override
    protected void onNewIntent(Intent intent) {
        // processIntent has an empty body, so a new Intent delivered to a running window does not
        // change the conversation shown.
        processIntent(intent);
    }

    private void processIntent(Intent intent) {

    }
    /**
     * For each model sent by UserIDTujuan whose Status is not R, sets R in memory and sends an R
     * POST through mService with its KodeChat. Because rows already at R are skipped, each message
     * is posted once per window. The filtered view is live, but only fields of its elements
     * change, not the list itself.
     */
    private void KirimStatusDiRead(){
        {
            // buat comparernya
            com.google.common.base.Predicate<Model_Chat> predicate = new com.google.common.base.Predicate<Model_Chat>() {
                public boolean apply(Model_Chat input) {

                    return !input.getStatus().equals("R")
                            && input.getSourceID().equals(UserIDTujuan)
                            ;
                }
            };


            Collection<Model_Chat> result = Collections2.filter(list_model_chat, predicate);
            if (result != null) {
                Log.e("", "ADA");

                if (result.size() > 0) {

                    for (Model_Chat val : result) {

                        val.Status = "R";

                        if (Setting_variabel.enable_debug) System.out.println(">>> kirim status R untuk " + val.getKodeChat());
                        String topik = "" + UserIDTujuan;
                        Setting_variabel.mService.KirimPaketPOST(topik, "R", val.KodeChat, UserIDTujuan, Setting_variabel.UserID, KodeCompany, KodeGrup);
                        adapter_chat.notifyDataSetChanged();

                    }



                }
            }


        }

        adapter_chat.notifyDataSetChanged();
    }
    /**
     * Writes IsRead 1 and Status R to this conversation's rows from UserIDTujuan, only where
     * either value is not set yet. It then sets JmlPesanBaru to zero on the matching home-list
     * entries and refreshes that adapter when it exists.
     */
    private void Update_Pesan_IsRead() {
        // tandai pesan dari lawan chat sudah dibaca di local

        EksekusiCommandSQLite("update HistoryChat set IsRead=1,Status='R'  where KodeChat like '%" + UserIDTujuan + "/%' and KodeCompany='"+KodeCompany+"' and KodeGrup='"+KodeGrup+"' and SourceID='" + UserIDTujuan + "' and (IsRead=0 or Status!='R')");


        {
            // buat comparernya
            com.google.common.base.Predicate<Model_Chat_Home> predicate_home = new com.google.common.base.Predicate<Model_Chat_Home>() {
                public boolean apply(Model_Chat_Home input) {

                    return input.getUserID().equals(UserIDTujuan)
                            && input.getKodeCompany().equals(KodeCompany)
                            && input.getKodeGrup().equals(KodeGrup)
                            ;
                }
            };


            Collection<Model_Chat_Home> result_home = Collections2.filter(Setting_variabel.list_model_chat_home, predicate_home);
            if (result_home != null) {
                Log.e("", "ADA");

                if (result_home.size() > 0) {
                    Log.e("", ">0");

                    for (Model_Chat_Home val : result_home) {
                        val.JmlPesanBaru = 0;
                    }



                }
            }


        }

        // update homechat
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
     * Sets the given status on the models with this KodeChat. Models already at R are excluded by
     * the predicate and models at C are skipped in the loop, so neither status is ever replaced by
     * a later event.
     */
    private void UpdateStatusChat(final String kodepesan, final String status) {
        // edit status semua model chat yg sama dengan kodechat

        {
            // buat comparernya
            com.google.common.base.Predicate<Model_Chat> predicate = new com.google.common.base.Predicate<Model_Chat>() {
                public boolean apply(Model_Chat input) {

                    return input.getKodeChat().equals(kodepesan)  && !input.getStatus().equals("R")
                            ;
                }
            };


            Collection<Model_Chat> result = Collections2.filter(list_model_chat, predicate);
            if (result != null) {
                Log.e("", "ADA");

                if (result.size() > 0) {
                    Log.e("", ">0");

                    for (Model_Chat val : result) {

                        // khusus utk status close,jangan di rubah lagi
                        if(!val.getStatus().equalsIgnoreCase("C")) {
                            val.Status = "" + status;
                        }

                    }



                }
            }


        }

        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        adapter_chat.notifyDataSetChanged();
    }
    /**
     * status is parsed as the numeric action code, with non-numeric text becoming 0, and set on
     * every model whose KodePrivat equals kodeapproval. The local Approval table is not written
     * here.
     */
    private void UpdateStatusApproval(final String kodeapproval, final String status, final String approvedby, final String nama) {

        {

            int aksi = 0;
            try {
                aksi = Integer.parseInt(status);
            } catch (Exception e) {

            }
            final int finalaksi = aksi;

            {
                // buat comparernya
                com.google.common.base.Predicate<Model_Chat> predicate = new com.google.common.base.Predicate<Model_Chat>() {
                    public boolean apply(Model_Chat input) {

                        return input.getKodePrivat().equals(kodeapproval)
                                ;
                    }
                };


                Collection<Model_Chat> result = Collections2.filter(list_model_chat, predicate);
                if (result != null) {
                    Log.e("", "ADA");

                    if (result.size() > 0) {
                        Log.e("", ">0");

                        for (Model_Chat val : result) {

                            val.ApprovalAksi = finalaksi;

                        }


                    }
                }


            }
        }

        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        adapter_chat.notifyDataSetChanged();
    }
    /**
     * Builds a row for this window's company and group, whatever the sender's packet said, and
     * fills ACP or APPROVAL details from SQLite by kodeprivat. It then appends the row, pins the
     * list to the bottom and runs EksekRead, so a text arriving from UserIDTujuan while the window
     * is open is marked read at once.
     */
    public void AddPaketCHAT(String kodepesan,String idasal,String idtujuan,String pesan,Date senttime,Date deliveredtime,Date createddate,String kodeimg,String tipe,String kodeprivat) {

        Model_Chat m = new Model_Chat();
        m.KodeChat = kodepesan;
        m.SourceID = idasal;
        m.DestinationID = idtujuan;
        m.Pesan = pesan;
        m.SentTime = senttime;
        m.DeliveredTime = deliveredtime;
        m.CreateDate = createddate;
        m.KodeIMG = kodeimg;

        m.KodeCompany = KodeCompany;
        m.KodeGrup = KodeGrup;


        m.Tipe = tipe;
        m.KodePrivat = kodeprivat;

        if (m.Tipe.equals("ACP")) {
            // ambil acp
            Cursor cur = ChatActivity.datasource.mDb.rawQuery("select Deskripsi,Paket,Aksi from ACP where KodeACP='" + kodeprivat + "'", null);
            if (cur != null) {
                while (cur.moveToNext()) {

                    m.AcpDeskripsi = cur.getString(0);
                    m.AcpPaket = cur.getString(1);
                    String straksi = cur.getString(2);
                    int aksi = 0;
                    try {
                        aksi = Integer.parseInt(straksi);
                    } catch (Exception e) {

                    }
                    m.AcpAksi = aksi;

                }
                if (!cur.isClosed()) {
                    cur.close();
                }
            }
        }else  if (m.Tipe.equals("APPROVAL")) {
            // ambil approval
            Cursor cur2 = ChatActivity.datasource.mDb.rawQuery("select IsUpdate,Message,Keterangan from Approval where KodeApproval='" + kodeprivat + "'", null);
            if (cur2 != null) {
                while (cur2.moveToNext()) {

                    String strupd =  cur2.getString(0);
                    int isupdate=0;
                    try {
                        isupdate = Integer.parseInt(strupd);

                    } catch (Exception e) {}
                    m.ApprovalIsUpdate = isupdate;
                    m.ApprovalSubject = cur2.getString(1);
                    m.ApprovalMessage = cur2.getString(2);

                    System.out.println("ISUPDATE===="+isupdate);

                    if(isupdate == 0) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            new Async_Ambil_Daftar_Approval(kodeprivat).executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
                        }else{
                            new Async_Ambil_Daftar_Approval(kodeprivat).execute("");
                        }

                    }

                }
                if (!cur2.isClosed()) {
                    cur2.close();
                }
            }
        }

        m.Nama = Nama;

        if (usertmp.equals(idasal)) {
            m.IsVisibleSeparator = false;

        } else {
            usertmp = idasal;
            m.IsVisibleSeparator = true;

        }
        list_model_chat.add(m);
        // Notify ListView that data has been changed


        adapter_chat.notifyDataSetChanged();
        if (Setting_variabel.enable_debug) System.out.println("ADDPAKET " + kodepesan + " - " + pesan);
        EnableScrollListView(listview_chat, true);
        EksekRead();


    }
    /**
     * Same append as AddPaketCHAT but with the file fields set and without the ACP or APPROVAL
     * lookup or EksekRead. The send button uses it for this user's outgoing image.
     */
    public void AddPaketFILE(String kodepesan,String idasal,String idtujuan,String pesan,Date senttime,Date deliveredtime,Date createddate,String kodefile,String caption,String ekstensi,String path,String statusprogres,String kodeimg,String tipe,String kodeprivat) {

        Model_Chat m = new Model_Chat();
        m.KodeChat = kodepesan;
        m.SourceID = idasal;
        m.DestinationID = idtujuan;
        m.Pesan = pesan;
        m.SentTime = senttime;
        m.DeliveredTime = deliveredtime;
        m.CreateDate = createddate;
        m.KodeFILE = kodefile;
        m.Caption = caption;
        m.Ekstensi = ekstensi;
        m.Path = path;
        m.StatusProgres = statusprogres;
        m.KodeIMG = kodeimg;

        m.KodeCompany = KodeCompany;
        m.KodeGrup = KodeGrup;

        m.Tipe = tipe;
        m.KodePrivat = kodeprivat;

        m.Nama = Nama;

        if (usertmp.equals(idasal)) {
            m.IsVisibleSeparator = false;

        } else {
            usertmp = idasal;
            m.IsVisibleSeparator = true;

        }
        list_model_chat.add(m);
        // Notify ListView that data has been changed


        adapter_chat.notifyDataSetChanged();
        if (Setting_variabel.enable_debug) System.out.println("ADDPAKET " + kodepesan + " - " + pesan);
        EnableScrollListView(listview_chat, true);


    }
    /**
     * Append path for image packets from handler_global. It stores Path and KodeIMG so that
     * progress, failure and finish events can find the row. It does not call EksekRead, so the row
     * is reported read only at the next EksekRead.
     */
    public void AddPaketIMG(String kodepesan,String idasal,String idtujuan,String pesan,Date senttime,Date deliveredtime,Date createddate,String kodeimg,String tipe,String kodeprivat,String path) {

        Model_Chat m = new Model_Chat();
        m.KodeChat = kodepesan;
        m.SourceID = idasal;
        m.DestinationID = idtujuan;
        m.Pesan = pesan;
        m.SentTime = senttime;
        m.DeliveredTime = deliveredtime;
        m.CreateDate = createddate;
        m.Path = path;
        m.KodeIMG = kodeimg;

        m.KodeCompany = KodeCompany;
        m.KodeGrup = KodeGrup;

        m.Tipe = tipe;
        m.KodePrivat = kodeprivat;


        m.Nama = Nama;

        if (usertmp.equals(idasal)) {
            m.IsVisibleSeparator = false;

        } else {
            usertmp = idasal;
            m.IsVisibleSeparator = true;

        }
        list_model_chat.add(m);
        // Notify ListView that data has been changed


        adapter_chat.notifyDataSetChanged();
        if (Setting_variabel.enable_debug) System.out.println("ADDPAKET " + kodepesan + " - " + pesan);
        EnableScrollListView(listview_chat, true);


    }

    /**
     * size is ceil(sqrt(50*50)) = ceil(50.0) = 50, so after BitmapTransform(50, 50) the avatar is
     * resized to fit inside a 50 by 50 box, keeping its aspect ratio through centerInside.
     */
    private void setProfilPicture() {

        int size = (int) Math.ceil(Math.sqrt(50 * 50));
        Picasso.with(WindowChatActivity.this)
                .load(Foto)
                .error(R.drawable.user)
                .placeholder(R.drawable.user)
                .transform(new BitmapTransform(50, 50))
                .centerInside()

                .resize(size, size)

                .into(img_foto);

    }
    /**
     * true pins the list to its newest row: ALWAYS_SCROLL jumps to the end on every data change,
     * and stackFromBottom fills the list from the bottom edge. false restores NORMAL mode, which
     * scrolls only when the last row is already visible.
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
    /**
     * Sets Progress on every row with this KodeIMG. NORMAL transcript mode keeps a reader who has
     * scrolled up in place while progress updates arrive.
     */
    private void UpdateProgressGambar(final String kodeimg, final int progres) {
        // update progres semua model chat yg sama dengan kodeimg

        {

            {
                // buat comparernya
                com.google.common.base.Predicate<Model_Chat> predicate = new com.google.common.base.Predicate<Model_Chat>() {
                    public boolean apply(Model_Chat input) {

                        return input.getKodeIMG().equals(kodeimg)
                                ;
                    }
                };


                Collection<Model_Chat> result = Collections2.filter(list_model_chat, predicate);
                if (result != null) {


                    if (result.size() > 0) {


                        for (Model_Chat val : result) {

                            val.Progress = progres;

                        }


                    }
                }


            }
        }

        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        adapter_chat.notifyDataSetChanged();
    }

    /**
     * On an Argumen_GagalDownloadIMG event, clears IsClickedAksi on every row with this KodeIMG
     * and redraws the list.
     */
    private void UpdateGagalGambar(final String kodeimg) {

        {
            // buat comparernya
            com.google.common.base.Predicate<Model_Chat> predicate = new com.google.common.base.Predicate<Model_Chat>() {
                public boolean apply(Model_Chat input) {

                    return input.getKodeIMG().equals(kodeimg)
                            ;
                }
            };


            Collection<Model_Chat> result = Collections2.filter(list_model_chat, predicate);
            if (result != null) {
                Log.e("", "ADA kodeimg");

                if (result.size() > 0) {
                    Log.e("", ">0");

                    for (Model_Chat val : result) {

                        val.IsClickedAksi = false;

                    }


                }
            }


        }

        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        adapter_chat.notifyDataSetChanged();
    }
    /**
     * Sets IsFinishedDownload on every row with this KodeIMG. From then on, tapping such a row
     * opens the file under /ThumbsTalk/TMP Image/ named after its KodeIMG.
     */
    private void UpdateFinishGambar(final String kodeimg) {

        {
            // buat comparernya
            com.google.common.base.Predicate<Model_Chat> predicate = new com.google.common.base.Predicate<Model_Chat>() {
                public boolean apply(Model_Chat input) {

                    return input.getKodeIMG().equals(kodeimg)
                            ;
                }
            };


            Collection<Model_Chat> result = Collections2.filter(list_model_chat, predicate);
            if (result != null) {
                Log.e("", "ADA kodeimg");

                if (result.size() > 0) {
                    Log.e("", ">0");

                    for (Model_Chat val : result) {

                        val.IsFinishedDownload = true;

                    }


                }
            }


        }

        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        adapter_chat.notifyDataSetChanged();
    }
    /**
     * Both halves are needed: KirimStatusDiRead changes the models and sends the R packets but
     * writes nothing to disk, while Update_Pesan_IsRead writes the table and the home counters.
     */
    private void EksekRead() {


            KirimStatusDiRead();
            Update_Pesan_IsRead();


    }
    /**
     * SQLite errors are printed and swallowed, so callers get no sign that a write failed. The
     * overload below binds arguments instead.
     */
    public void EksekusiCommandSQLite(String query) {
        try {
            ChatActivity.datasource.mDb.execSQL(query);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void EksekusiCommandSQLite(String query, Object[] args) {
        try {
            ChatActivity.datasource.mDb.execSQL(query, args);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
    }

    /**
     * Besides releasing the receiver, the timer and the crash handler, this runs EksekRead once
     * more, so rows that arrived after the last mark are reported read. The conversation's entries
     * then leave list_window_chat.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        // the typing timer ends with the window, however it closes
        if (timer_ketik != null) {
            timer_ketik.cancel();
        }
        // the process-wide crash handler goes back to the one this window replaced
        if (Thread.getDefaultUncaughtExceptionHandler() == uncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(defaultUEH);
        }

        EksekRead();


        {
            // buat comparernya
            com.google.common.base.Predicate<Model_Window_Chat> predicate = new com.google.common.base.Predicate<Model_Window_Chat>() {
                public boolean apply(Model_Window_Chat input) {

                    return input.getUserIDTujuan().equals(UserIDTujuan)
                            && input.getKodeCompany().equals(KodeCompany)
                            && input.getKodeGrup().equals(KodeGrup)
                            ;
                }
            };


            Collection<Model_Window_Chat> result = Collections2.filter(Setting_variabel.list_window_chat, predicate);
            if (result != null) {
                Log.e("", "ADA");

                if (result.size() > 0) {

                    // The result is copied first because the filtered Collection is a live view of
                    // list_window_chat. Removing from that list while iterating the view would
                    // throw ConcurrentModificationException.
                    for (Model_Window_Chat val : new ArrayList<Model_Window_Chat>(result)) {

                        Setting_variabel.list_window_chat.remove(val);
                        Log.e("", "HAPUS WINDOW "+UserIDTujuan);

                    }



                }
            }


        }

    }


}
