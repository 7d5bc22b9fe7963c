/*
 * Shows one group conversation. The saved history for the group is read from the local SQLite
 * database on a background task and merged into list_model_chat behind Adapter_Chat, and
 * handler_global later appends incoming packets and applies status and image-progress changes.
 * Sending goes through Setting_variabel.mService. Typed text is sent and appended at once. A photo
 * taken or picked is first cropped, saved under ThumbsTalk/TMP Image with its path held in
 * LOKASI_GAMBAR and previewed; on send it is uploaded, appended and inserted into HistoryChat. The
 * input text is kept per group in the Draft table, read on open and written when leaving by Back,
 * and incoming rows are marked read after loading, after each appended text packet and on destroy.
 * While open, the activity installs a process-wide crash handler and attaches itself to matching
 * entries of Setting_variabel.list_window_chat_grup, and onDestroy undoes both.
 */
package tt.elsa.com.thumbstalk;

import android.Manifest;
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
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat_Grup;

public class WindowChatGrupActivity extends AppCompatActivity {

    CircularImageView img_foto;
    /**
     * Header day label. The scroll listener refreshes it from the first visible row each time
     * scrolling stops.
     */
    TextView textview_tgl;

    ImageView  btn_galeri, btn_kamera;

    EditText edittext_input;
    FancyButton btn_send;

    //camera
    public static final int PICK_DARI_CAMERA = 1;
    /**
     * These request codes go to startActivityForResult. onActivityResult also handles
     * Crop.REQUEST_CROP, and the 104 and 107 codes used further down fall to its default branch.
     */
    public static final int CROP_DARI_CAMERA = 2;
    public static final int PICK_DARI_FILE = 3;
    /**
     * File the camera app is told to write to. It is set just before the camera starts and read
     * again when the camera returns. Because the process may be killed meanwhile, it is also saved
     * in onSaveInstanceState and restored in onCreate. It is static, so every instance of this
     * activity shares the last value.
     */
    public static Uri mImageCaptureUri;
    /**
     * Target of the cropper, always the file "cropped" in the app cache directory. It is read into
     * a Bitmap after cropping and then deleted, so each crop starts from a fresh file.
     */
    public static Uri mImageCropUri;
    public static AlertDialog dialog;

    /**
     * Filled from the launching intent's extras. Each stays null when its extra is absent, because
     * the read below swallows any exception.
     */
    private String UserIDTujuan,KodeCompany,KodeGrup,Nama,StatusProfil,Foto,Gender;
    private boolean IsUpdate;

    MarshmallowPermission marshMallowPermission = new MarshmallowPermission(this);

    /**
     * The list the adapter draws, in display order. Every add or field change below is followed by
     * notifyDataSetChanged, and all of it runs on the main thread (UI callbacks, handler_global,
     * onPostExecute).
     */
    private ArrayList<Model_Chat> list_model_chat= new ArrayList<>();

    /**
     * Preview overlay for a pending picture. While it is visible, Back asks whether to discard the
     * picture instead of leaving.
     */
    FrameLayout frame_gambar;
    ImageView imageview_gambar,imageview_gambardepan;
    Button btn_cancel;

    ListView listview_chat;
    private Adapter_Chat adapter_chat;

    /**
     * Only the first entry is read in this class; it is the image Picasso shows when the preview
     * file cannot be loaded.
     */
    private Integer[] imgid = {
            R.drawable.img_galeri,
            PICK_DARI_FILE,
    };

    //EXCEPTION HANDLER
    private Thread.UncaughtExceptionHandler defaultUEH;
    /**
     * Handles an exception that no thread caught. It prints the trace, schedules ChatService to be
     * started again with the extra "crash" set to true, and ends the process. defaultUEH is not
     * called from here.
     */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread t, Throwable e) {
            Log.d("", "Uncaught exception start!!!!!!");
            e.printStackTrace();
            Intent intent = new Intent(
                    getApplicationContext(),
                    ChatService.class);
            intent.putExtra("crash", true);

            intent.setPackage(getPackageName());
            // FLAG_ONE_SHOT lets the pending intent be used once, and request code 1 keeps it
            // apart from other service pending intents with a different code.
            PendingIntent pendingIntent = PendingIntent.getService(
                    getApplicationContext(), 1, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME counts time since boot without waking the device. The alarm fires
            // about 1000 ms later, after the process has already exited below.
            alarmService.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 1000, pendingIntent);
            // Exit status 2 ends the whole process at once, so no further code in this handler or
            // the activity runs.
            System.exit(2);
        }
    };

    /**
     * Path of the cropped picture waiting to be sent, relative to the external storage root, for
     * example "/ThumbsTalk/TMP Image/tmp_tt_123.jogo". The empty string means no picture is
     * pending. It is set after cropping and cleared by sending or discarding.
     */
    String LOKASI_GAMBAR="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the camera's target file, kept in case the process ends while the camera app is in front
        if (savedInstanceState != null)
            mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
        setContentView(R.layout.activity_window_chat_grup);

        // Keeps the soft keyboard closed when the window opens, even though the input field may
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //EXCEPTION HANDLER
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // setup handler for uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);


        // Asks for read access to storage up front; the code below goes on without waiting for the
        // answer.
        if( !marshMallowPermission.checkPermissionForReadExternalStorage()){
            marshMallowPermission.requestPermissionForReadExternalStorage();
        }

        //INISIALISASI
        listview_chat = (ListView) findViewById(R.id.listView_chat);
        // The adapter also receives the ListView itself, besides the shared list.
        adapter_chat = new Adapter_Chat(WindowChatGrupActivity.this, list_model_chat,listview_chat);
        listview_chat.setAdapter(adapter_chat);

        img_foto = (CircularImageView) findViewById(R.id.view_foto);
        TextView textview_nama = (TextView) findViewById(R.id.textView_nama);
        textview_tgl = (TextView) findViewById(R.id.textView_tgl);

        // The gallery and camera buttons are looked up by generic layout ids.
        btn_galeri = (ImageView) findViewById(R.id.imageView17);
        btn_kamera = (ImageView) findViewById(R.id.imageView21);

        //PREVIEW GAMBAR
        frame_gambar= (FrameLayout)findViewById(R.id.frame_gambar);
        imageview_gambar= (ImageView)findViewById(R.id.imageView_gambar);
        btn_cancel= (Button)findViewById(R.id.btn_cancel);
        imageview_gambardepan= (ImageView)findViewById(R.id.imageView20);

        edittext_input= (EditText)findViewById(R.id.editText_input);
        btn_send= (FancyButton)findViewById(R.id.btn_accept);

        //EKSTRAK INTENT
        try{
            // getExtras() gives null when the intent has no extras; the NullPointerException that
            // follows is caught below, leaving every field unset.
            Bundle myBundle = getIntent().getExtras();
            UserIDTujuan = myBundle.getString("UserIDTujuan");
            KodeCompany = myBundle.getString("KodeCompany");
            KodeGrup = myBundle.getString("KodeGrup");
            Nama = myBundle.getString("Nama");
            StatusProfil = myBundle.getString("StatusProfil");
            Foto = myBundle.getString("Foto");
            Gender = myBundle.getString("Gender");
            IsUpdate = myBundle.getBoolean("IsUpdate");
        }
        catch(Exception ea){

        }

        // ""+KodeGrup turns a null code into the text "null" rather than throwing. The resulting
        // integer is the id under which this group's notification is cancelled, so opening the
        // window clears it.
        int IdUnik=Setting_variabel.getUniqueInteger(""+KodeGrup);
        cancelNotification(IdUnik);  //CANCEL NOTIFIKASI

        if (Setting_variabel.enable_debug)  System.out.println("#UserIDTujuan:"+UserIDTujuan);
        if (Setting_variabel.enable_debug)  System.out.println("#KodeCompany:"+KodeCompany);
        if (Setting_variabel.enable_debug)  System.out.println("#KodeGrup:"+KodeGrup);

        textview_nama.setText(Nama);
        // A null or empty Foto falls back to the bundled group drawable; only a non-empty value is
        // loaded through setProfilPicture.
        if(Foto != null){
            if(!Foto.equals("")) {
                setProfilPicture();
            }else{
                Picasso.with(WindowChatGrupActivity.this)
                        .load(R.drawable.grup).error(R.drawable.grup).placeholder(R.drawable.grup)
                        .into(img_foto);
            }
        }else{
            Picasso.with(WindowChatGrupActivity.this)
                    .load(R.drawable.grup).error(R.drawable.grup).placeholder(R.drawable.grup)
                    .into(img_foto);
        }

        //ambil window dari list window chat grup
        Predicate<Model_Window_Chat_Grup> predicate = new Predicate<Model_Window_Chat_Grup>() {
            @Override
            public boolean apply(Model_Window_Chat_Grup input) {
                return (input.getUserIDTujuan().equals(UserIDTujuan) && input.getKodeCompany().equals(KodeCompany) && input.getKodeGrup().equals(KodeGrup));
            }
        };
        // Collections2.filter returns a live view of the shared registry, never a copy. onCreate
        // adds no entry; it only sets WindowReal on entries already registered for this user,
        // company and group, so code holding the registry can reach this activity.
        Collection<Model_Window_Chat_Grup> result = Collections2.filter(Setting_variabel.list_window_chat_grup, predicate);
        if (result != null ) {
            Log.e("","ADA");
            if(result.size()>0){
                Log.e("",">0");
                for (Model_Window_Chat_Grup val: result) {
                    val.WindowReal=WindowChatGrupActivity.this;
                }
            }
        }

        // The draft is put into the input field before the history starts loading.
        AmbilDraft();

        // From HONEYCOMB on, the load runs on the shared Setting_variabel.threadPoolExecutor.
        // Older versions use plain execute().
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            new Async_Ambil_Daftar_Chat().executeOnExecutor(Setting_variabel.threadPoolExecutor, new String[0]);
        }else{
            new Async_Ambil_Daftar_Chat().execute("");
        }

        btn_galeri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lets any app that returns images answer ACTION_GET_CONTENT; the picked Uri comes
                // back as PICK_DARI_FILE.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_DARI_FILE);
            }
        });
        btn_kamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap asks for at most one missing permission, camera first and then storage.
                // So with nothing granted, the camera opens only on the third tap.
                if(!marshMallowPermission.checkPermissionForCamera()){
                    marshMallowPermission.requestPermissionForCamera();
                }else if(!marshMallowPermission.checkPermissionForExternalStorage()){
                    marshMallowPermission.requestPermissionForExternalStorage();
                }else{
                    final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The capture target is a new file in the external storage root, named with
                    // the current millisecond so two captures never share a name.
                    mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) +
                            ".jogo"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                    try {
                        // If no camera app can take the intent, the ActivityNotFoundException is
                        // printed and the tap does nothing more.
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, PICK_DARI_CAMERA);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discarding also deletes the saved picture file; answering NO keeps the preview
                // and LOKASI_GAMBAR unchanged.
                new MaterialDialog.Builder(WindowChatGrupActivity.this)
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
                        }).show();
            }
        });

        img_foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the group profile with request code 107; onActivityResult treats that
                // result as a no-op.
                Intent win = new Intent(WindowChatGrupActivity.this, ViewGrupProfileActivity.class);
                Bundle myBundle = new Bundle();
                myBundle.putString("KodeGrup", KodeGrup);
                myBundle.putString("NamaGrup", Nama);
                win.putExtras(myBundle);
                startActivityForResult(win, 107);   //107=view_profile_grup
            }
        });
        listview_chat.setOnScrollListener( new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged( AbsListView view, int scrollState) {
                // The header changes only when scrolling stops, not on every scroll step, and it
                // shows the day of the row at the top of the screen.
                if(scrollState == SCROLL_STATE_IDLE){
                    Log.i("a", "scrolling stopped...");
                    // getItemAtPosition would find no row on an empty list, so the header is left
                    // alone then.
                    if(list_model_chat.size()>0) {
                        int firstVisibleRow = listview_chat.getFirstVisiblePosition();
                        Model_Chat model = (Model_Chat) listview_chat.getItemAtPosition(firstVisibleRow);
                        textview_tgl.setText(model.getCreateDayText());
                    }
                }
            }
            @Override
            public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listview_chat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int posisi, long l) {
                // Two cases open the photo viewer. First, any image whose download is finished,
                // read from TMP Image under its KodeIMG with the .jogo suffix. Second, an image
                // this user sent that has a stored local Path. Text rows, where KodeIMG is empty,
                // do nothing.
                Model_Chat model = (Model_Chat) listview_chat.getItemAtPosition(posisi);

                if(!model.getKodeIMG().equals("") &&  model.getIsFinishedDownload()) {
                    Intent win;
                    win = new Intent(WindowChatGrupActivity.this, PhotoViewActivity.class);
                    Bundle myBundle = new Bundle();
                    String filename = model.getKodeIMG() + ".jogo";
                    myBundle.putString("Path", "/ThumbsTalk/TMP Image/" + filename);

                    win.putExtras(myBundle);
                    startActivityForResult(win, 104);   //104=photo viewer gambar
                }else if(!model.getKodeIMG().equals("") && !model.getPath().equals("") && model.getSourceID().equals(Setting_variabel.UserID)){
                    Intent win;
                    win = new Intent(WindowChatGrupActivity.this, PhotoViewActivity.class);
                    Bundle myBundle = new Bundle();
                    myBundle.putString("Path", model.getPath());
                    win.putExtras(myBundle);
                    startActivityForResult(win, 104);   //104=photo viewer gambar
                }
            }
        });

        listview_chat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int posisi, long l) {
                // Long press shows a two-button menu. The layout's btn_kamera button copies the
                // text and its btn_galeri button deletes the chat.
                Model_Chat model = (Model_Chat) listview_chat.getItemAtPosition(posisi);

                //tampilkan dialog
                LayoutInflater layoutInflater = LayoutInflater .from(WindowChatGrupActivity.this);
                View promptsView = layoutInflater.inflate(R.layout.dialog_opsi_window_chat,null);
                AlertDialog.Builder builder_dialog = new AlertDialog.Builder(WindowChatGrupActivity.this);
                builder_dialog.setView(promptsView);

                MaterialDialog dialog = new MaterialDialog.Builder(WindowChatGrupActivity.this)
                        .title(null)
                        .customView(promptsView, true)
                        .theme(Theme.LIGHT)
                        .show();

                // The buttons are looked up in promptsView after show(), which is the view the
                // MaterialDialog displays.
                Button btn_copy = (Button) promptsView.findViewById(R.id.btn_kamera);
                Button btn_delete = (Button) promptsView.findViewById(R.id.btn_galeri);

                btn_copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Copies getPesan() as plain text, so for a picture row this is the stored
                        // message text such as "Image".
                        CharSequence selectedTexts = model.getPesan();
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Intent", selectedTexts);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(getApplicationContext(), "Copied", Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });


                btn_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu closes before the confirm dialog opens, so only one dialog is
                        // on screen.
                        dialog.cancel();
                        new MaterialDialog.Builder(WindowChatGrupActivity.this)
                                .title(null)
                                .theme(Theme.LIGHT)
                                .content("Do you want to delete this chat?")
                                .positiveText("YES")
                                .negativeText("NO")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // The database row and the list item are both found by
                                        // KodeChat. A failed delete is only printed, and the item
                                        // is still removed from the list.
                                        EksekusiCommandSQLite("delete from HistoryChat where KodeChat=?", new Object[]{model.getKodeChat()});

                                        Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
                                            @Override
                                            public boolean apply(Model_Chat input) {
                                                return (input.getKodeChat().equals(model.getKodeChat()));
                                            }
                                        };
                                        // Removes the first in-memory item with that KodeChat.
                                        Collection<Model_Chat> result = Collections2.filter(list_model_chat, predicate);
                                        if (result != null ) {
                                            list_model_chat.remove(result.iterator().next());
                                        }
                                        // NORMAL transcript mode makes the refresh keep the user's
                                        // scroll position instead of jumping to the newest row.
                                        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                                        adapter_chat.notifyDataSetChanged();
                                    }
                                }).show();

                    }
                });



                // Returning true consumes the long press, so the item click listener does not also
                // fire.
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
                // Trimmed, so input of only spaces sends no text; a pending picture is still
                // handled below.
                String strInput = edittext_input.getText().toString().trim();
                if (!strInput.equals("")) {

                    //kirim ke server
                    String topik = "" + UserIDTujuan;

                    // One code names the message both on the server and in the local list, so
                    // later status packets can find the row by KodeChat.
                    String kodepesan= Setting_variabel.generate_kodepesan(Setting_variabel.UserID,UserIDTujuan);
                    String kodeimg = "";


                    // Sends the trimmed text with the company, group and this user's display name.
                    Setting_variabel.mService.KirimPaketSEND(topik,Setting_variabel.UserID,UserIDTujuan,strInput,kodepesan,kodeimg,KodeCompany,KodeGrup,Setting_variabel.NamaPengguna);

                    //kirim ke device sendiri
                    Date today = Calendar.getInstance().getTime();
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS");
                    String waktuskrg = formatter.format(today);
                    // The three times are all the same moment. The shown code puts the text into
                    // list_model_chat only; no HistoryChat row is written here.
                    AddPaketCHAT(kodepesan,Setting_variabel.UserID, UserIDTujuan, strInput, today, today,today, kodeimg);
                    edittext_input.setText("");
                }

                // The preview is hidden on every tap, but the file and LOKASI_GAMBAR are kept so
                // the picture can still be sent just below.
                CloseAttachGambar();

                // A pending path whose file is gone sends nothing, but is still cleared below.
                if(!LOKASI_GAMBAR.equals("")){
                    File file_gambar = new File(Environment.getExternalStorageDirectory(), LOKASI_GAMBAR);
                    if(file_gambar.exists()){
                        //kirim ke server
                        Date today = Calendar.getInstance().getTime();
                        // The image code comes from this user's id and the current time; it is
                        // later used as KodeIMG and KodeFILE alike.
                        String kodeimg = Setting_variabel.generate_kodeImage(Setting_variabel.UserID,today);

                        // Hands the file to the service for upload, under the same group and
                        // company as the text path.
                        Setting_variabel.mService.KirimPaketIMG(kodeimg, file_gambar, Setting_variabel.UserID, UserIDTujuan, KodeGrup, KodeCompany);


                        //kirim ke device sendiri
                        today = Calendar.getInstance().getTime();

                        // HH runs the hour 0 to 23, so CreateDateText sorts in time order. The
                        // history's kk pattern reads these hours as written.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        String waktuskrg = formatter.format(today);

                        String kodepesan = Setting_variabel.generate_kodepesan(Setting_variabel.UserID,UserIDTujuan);
                        // Appends the picture row locally with status text "Waiting for
                        // response...". The statement below stores it in HistoryChat with Status
                        // 'P' and IsRead 1. All time columns, including CreateDateText, get the
                        // same waktuskrg value. The not-exists clause on KodeChat turns a second
                        // insert with the same code into a no-op. The statement has thirteen
                        // placeholders and thirteen values in order, the last being the KodeChat
                        // for that check.
                        AddPaketFILE(kodepesan, Setting_variabel.UserID,UserIDTujuan,"Image", today,today,today, kodeimg, "Image Attachment", "JPG", LOKASI_GAMBAR,"Waiting for response...",kodeimg,"","");

                        // INSERT ke HISTORY CHAT
                        EksekusiCommandSQLite("insert into HistoryChat(KodeChat,SourceID,DestinationID,Pesan,Status,DeliveredTime,ReadTime,CreateDate,KodeIMG,CreateDateText,KodeFILE,Caption,Ekstensi,Path,KodeCompany,KodeGrup,IsRead)  " +
                                "select * from (select " +
                                "?,?,?,'Image','P',?,?,?,?,?," +
                                "?,'Image Attachment','JPG',?,?,?,1) as tmp " +
                                " where not exists (select * from HistoryChat where KodeChat=? )  ",
                                new Object[]{kodepesan, Setting_variabel.UserID, UserIDTujuan, waktuskrg, waktuskrg, waktuskrg, kodeimg, waktuskrg,
                                        kodeimg, LOKASI_GAMBAR, KodeCompany, KodeGrup, kodepesan});
                    }
                    // Cleared even when the file was missing, so one picture is never offered
                    // twice.
                    LOKASI_GAMBAR = "";
                }
            }
        });
        edittext_input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is detected but nothing is done with it. Returning false lets the EditText
                // handle every key as usual.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                }
                return false;
            }
        });
    }

    /**
     * Hides the preview and deletes the saved picture, so a discarded attachment leaves no file
     * behind. LOKASI_GAMBAR is emptied last because the path is still needed for the delete.
     */
    private void CancelAttachGambar() {
        frame_gambar.setVisibility(View.GONE);
        File file_gambar = new File(Environment.getExternalStorageDirectory(),LOKASI_GAMBAR);
        if(file_gambar.exists()){
            file_gambar.delete();
        }
        LOKASI_GAMBAR="";
    }

    /**
     * Only hides the preview; unlike CancelAttachGambar it keeps the file and path for sending.
     */
    private void CloseAttachGambar() {
        frame_gambar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // A visible preview means a picture is pending. Back then only asks about discarding it
        // and stays on screen, whatever the answer.
        if(frame_gambar.getVisibility()==View.VISIBLE){
            new MaterialDialog.Builder(WindowChatGrupActivity.this)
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
                    }).show();
        }else{
            //keluar dari activity
            SimpanDraft();
            // In this class the draft is written only here, on a Back press with no pending
            // picture.
            finish();
        }

    }

    public void AmbilDraft(){
        // Draft rows are keyed by target user, company and group. If several rows match, the last
        // one read ends up in the field; no match leaves the field empty.
        Cursor cur = ChatActivity.datasource.mDb.rawQuery("select IsiDraft from Draft  where UserID=? and KodeCompany=? and KodeGrup=? ",
                new String[]{String.valueOf(UserIDTujuan), String.valueOf(KodeCompany), String.valueOf(KodeGrup)});
        if (cur != null) {
            while (cur.moveToNext()) {
                edittext_input.setText(""+cur.getString(0));
            }
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
    }

    /**
     * Saves the trimmed input as two statements, insert if absent and then update. Each runs even
     * if the other fails, so an existing row always takes the new text. An empty field stores an
     * empty draft, which clears the old one.
     */
    public void SimpanDraft(){
        String draft = edittext_input.getText().toString().trim();

        //isi draft diikat sebagai parameter agar tanda kutip tidak merusak query
        try{
            // The seven values fill the four inserted columns and then the three key columns of
            // the not-exists check, in that order.
            ChatActivity.datasource.mDb.execSQL("insert into Draft (UserID,KodeCompany,KodeGrup,IsiDraft)  " +
                    "select * from (select " +
                    "?,?,?,?) as tmp " +
                    " where not exists (select * from Draft where UserID=? and KodeCompany=? and KodeGrup=? )  ",
                    new Object[]{UserIDTujuan, KodeCompany, KodeGrup, draft, UserIDTujuan, KodeCompany, KodeGrup});
        }catch(Exception ea){
            ea.printStackTrace();
        }

        try{
            ChatActivity.datasource.mDb.execSQL("update Draft set IsiDraft=? where UserID=? and KodeCompany=? and KodeGrup=? ",
                    new Object[]{draft, UserIDTujuan, KodeCompany, KodeGrup});
        }catch(Exception ea){
            ea.printStackTrace();
        }
    }

    /**
     * Cancels the status-bar notification with this id. Any failure is swallowed, since a missing
     * notification needs nothing done.
     */
    public void cancelNotification(int notifyId) {

        try{
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancel(notifyId);
        }catch (Exception ea){}
    }

    /**
     * Replaces the image in the given view with the given drawable resource.
     */
    private void changeEmojiKeyboardIcon(ImageView iconToBeChanged, int drawableResourceId){
        iconToBeChanged.setImageResource(drawableResourceId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Setting_variabel.enable_debug) System.out.println(requestCode+", "+resultCode);
        // Only RESULT_OK is handled. A cancelled camera, gallery or crop leaves everything as it
        // was, including any pending picture.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PICK_DARI_CAMERA:
                    if (resultCode != RESULT_CANCELED) {
                        // The camera writes its full-size picture to mImageCaptureUri. The cropper
                        // reads it from there, writes at most 1024x1024 into the cache file, and
                        // reports back under Crop.REQUEST_CROP.
                        mImageCropUri = Uri.fromFile(new File(getCacheDir(),"cropped"));
                        Crop.of(mImageCaptureUri,mImageCropUri).withMaxSize(1024,1024).start(this);
                    }
                    break;
                case PICK_DARI_FILE:
                    if (resultCode != RESULT_CANCELED) {
                        // The picked Uri is cropped as it is and left out of mImageCaptureUri, so
                        // the cleanup after cropping never deletes the user's own picture.
                        mImageCropUri = Uri.fromFile(new File(getCacheDir(),"cropped"));
                        Crop.of(data.getData(),mImageCropUri).withMaxSize(1024,1024).start(this);
                    }
                    break;
                case Crop.REQUEST_CROP:
                    Bitmap photo=null;
                    try {
                        // A crop file that cannot be read leaves photo null, so no preview
                        // appears; the temporary files are still deleted below.
                        photo=MediaStore.Images.Media.getBitmap(getContentResolver(),mImageCropUri);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if(photo!=null) {
                        //simpan ke sdcard utuh
                        String nama = ("tmp_tt_"+ String.valueOf(System.currentTimeMillis()) +".jpg").replaceAll(".jpg",".jogo");
                        LOKASI_GAMBAR = "/ThumbsTalk/TMP Image/"+nama;
                        // The bitmap is written as PNG at full quality, even though the file name
                        // does not end in .png.
                        simpan_foto_ke_sd(photo, nama);

                        //ambil dari lokasi
                        File file = new File(Environment.getExternalStorageDirectory(), "/ThumbsTalk/TMP Image/" + nama);
                        // The cache entry for this file is dropped first, so Picasso reads the
                        // file just written.
                        Picasso.with(WindowChatGrupActivity.this).invalidate(file);
                        Picasso.with(WindowChatGrupActivity.this).load(file)
                                .fit().centerCrop()
                                .error(imgid[0])
                                .into(imageview_gambardepan);
                        // The same file fills two views: imageview_gambardepan shows it sharp, and
                        // imageview_gambar shows it blurred with radius 30 behind it.
                        final int blur    = 30;
                        Picasso.with(WindowChatGrupActivity.this).load(file)
                                .fit().centerCrop()
                                .error(imgid[0])
                                .transform(new BlurTransformation(WindowChatGrupActivity.this,blur))
                                .into(imageview_gambar);

                        // Showing the overlay is what marks a picture as pending for Back and for
                        // Send.
                        frame_gambar.setVisibility(View.VISIBLE);
                    }

                    //hapus file sementara dari sdcard
                    if (mImageCaptureUri != null) {
                        // Removes the camera's full-size file once its crop has been saved. A
                        // gallery pick leaves the user's own picture alone, as noted above.
                        File f = new File(mImageCaptureUri.getPath());
                        if (f.exists()) f.delete();
                    }
                    // The crop output is deleted too; only the copy under TMP Image remains.
                    File g = new File(mImageCropUri.getPath());
                    if (g.exists()) g.delete();


                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns false only when the folder did not exist and mkdirs failed. On Android M and later,
     * missing storage permissions are requested but not awaited, so the first call may still find
     * mkdirs failing.
     */
    public boolean createDirIfNotExists(String path) {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
        }
        // The path is resolved against the external storage root, and mkdirs also creates any
        // missing parent folders.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ret = false;
            }
        }
        return ret;
    }
    /**
     * The file goes into TMP Image under the given name; the result of creating the folder is not
     * checked.
     */
    public void simpan_foto_ke_sd(Bitmap b,String nama){
        createDirIfNotExists("/ThumbsTalk/TMP Image/");

        //ubah bitmap ke File
        File dest = new File(Environment.getExternalStorageDirectory(), "/ThumbsTalk/TMP Image/" + nama);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            // PNG ignores the quality argument, so 100 changes nothing here.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in finally, so a failed compress or flush still releases
                // the file.
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    ///////////////HANDLER MESSAGE DARI PARENT///////////
    Handler handler_global= new Handler() {
        // Created with the no-argument Handler constructor while the activity is being constructed
        // on the main thread, so every message runs on the UI thread where the list and adapter
        // may be changed. One message may carry several arguments; each is checked on its own and
        // applied in the order below.
        @Override
        public void handleMessage(Message msg) {
            if (Setting_variabel.enable_debug)  System.out.println("HANDLER CHATTTTTT CAKKKK");
            //TAMBAH PAKET CHAT
            Argumen_AddPaketChat obj_addpaketchat = msg.getData().getParcelable("Argumen_AddPaketChat");
            if (obj_addpaketchat != null) {
                if (Setting_variabel.enable_debug)  System.out.println("IdUser="+obj_addpaketchat.IdUser);
                if (Setting_variabel.enable_debug)  System.out.println("IdTujuan="+obj_addpaketchat.IdTujuan);
                if (Setting_variabel.enable_debug)  System.out.println("KodeCompany="+obj_addpaketchat.KodeCompany);
                if (Setting_variabel.enable_debug)  System.out.println("KodeGrup="+obj_addpaketchat.KodeGrup);
                if (Setting_variabel.enable_debug)  System.out.println("UserIDTujuan="+UserIDTujuan);
                if (Setting_variabel.enable_debug)  System.out.println("KodeCompany="+KodeCompany);
                if (Setting_variabel.enable_debug)  System.out.println("KodeGrup="+KodeGrup);
                //tampilkan paket yang masuk bila dari grup yang sedang terbuka
                if(obj_addpaketchat.KodeGrup.equals(UserIDTujuan) && obj_addpaketchat.KodeCompany.equals(KodeCompany) && obj_addpaketchat.KodeGrup.equals(KodeGrup))
                {
                    // The packet is appended only when its KodeGrup equals both this window's
                    // UserIDTujuan and KodeGrup, and its KodeCompany equals this window's
                    // KodeCompany.
                    AddPaketCHAT(obj_addpaketchat.KodePesan, obj_addpaketchat.IdUser, obj_addpaketchat.IdTujuan, obj_addpaketchat.Pesan, obj_addpaketchat.SentTime, obj_addpaketchat.DeliveredTime, obj_addpaketchat.CreateDate, obj_addpaketchat.KodeIMG);
                }

            }

            //UPDATE STATUS CHAT
            Argumen_UpdateStatusChat obj_updatestatuschat = msg.getData().getParcelable("Argumen_UpdateStatusChat");
            if (obj_updatestatuschat != null) {
                // Changes the status of the matching row, unless that row is already read.
                UpdateStatusChat(obj_updatestatuschat.KodePesan, obj_updatestatuschat.Status);
            }

            //UPDATE PROGRESS GAMBAR
            Argumen_UpdateProgressGambar obj_updateprogresgambar = msg.getData().getParcelable("Argumen_UpdateProgressGambar");
            if (obj_updateprogresgambar != null) {
                // Sets the upload or download percentage on every row that carries this image
                // code.
                UpdateProgressGambar(obj_updateprogresgambar.KodeIMG, obj_updateprogresgambar.Progress);
            }

            //UPDATE GAGAL GAMBAR
            Argumen_GagalDownloadIMG obj_updategagalimg = msg.getData().getParcelable("Argumen_GagalDownloadIMG");
            if (obj_updategagalimg != null) {
                // Clears IsClickedAksi on the rows for this image, so their action can be used
                // again.
                UpdateGagalGambar(obj_updategagalimg.KodeIMG);
            }

            //UPDATE FINISH GAMBAR
            Argumen_DownloadIMGFinished obj_updatefinishimg = msg.getData().getParcelable("Argumen_DownloadIMGFinished");
            if (obj_updatefinishimg != null) {
                // Marks the image as downloaded, which also makes the item click open it from TMP
                // Image.
                UpdateFinishGambar(obj_updatefinishimg.KodeIMG);
            }
        }
    };

    /**
     * Sets status on every row with this KodeChat whose status is not "R". A late packet with an
     * earlier status therefore never replaces read. For example, a row at "R" stays "R" when a
     * delivered packet arrives after it.
     */
    private void UpdateStatusChat(final String kodepesan, final String status) {
        Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
            @Override
            public boolean apply(Model_Chat input) {
                return (input.getKodeChat().equals(kodepesan) && !input.getStatus().equals("R"));
            }
        };
        Collection<Model_Chat> result = Collections2.filter(list_model_chat, predicate);
        if (result != null ) {
            Log.e("","ADA");
            if(result.size()>0){
                Log.e("",">0");
                for (Model_Chat val: result) {
                    val.Status=""+status;
                }
            }
        }
        // NORMAL mode is set before the refresh so that a status change does not scroll the list.
        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        adapter_chat.notifyDataSetChanged();
    }
    /**
     * Matches by KodeIMG rather than KodeChat, so every row that shares the image code gets the
     * new progress value.
     */
    private void UpdateProgressGambar(final String kodeimg, final int progres) {
        Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
            @Override
            public boolean apply(Model_Chat input) {
                return input.getKodeIMG().equals(kodeimg);
            }
        };
        Collection<Model_Chat> result = Collections2.filter(list_model_chat, predicate);
        if (result != null ) {
            if(result.size()>0){
                for (Model_Chat val: result) {
                    val.Progress=progres;
                }
            }
        }
        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        adapter_chat.notifyDataSetChanged();
    }

    /**
     * The download failed, so the image's action flag goes back to false on every row with this
     * code.
     */
    private void UpdateGagalGambar(final String kodeimg) {
        Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
            @Override
            public boolean apply(Model_Chat input) {
                return input.getKodeIMG().equals(kodeimg);
            }
        };
        Collection<Model_Chat> result = Collections2.filter(list_model_chat, predicate);
        if (result != null ) {
            Log.e("","ADA kodeimg");
            if(result.size()>0){
                Log.e("",">0");
                for (Model_Chat val: result) {
                    val.IsClickedAksi=false;
                }
            }
        }
        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        adapter_chat.notifyDataSetChanged();
    }

    /**
     * Once this is set, the row's picture opens from TMP Image on click.
     */
    private void UpdateFinishGambar(final String kodeimg) {
        Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
            @Override
            public boolean apply(Model_Chat input) {
                return input.getKodeIMG().equals(kodeimg);
            }
        };
        Collection<Model_Chat> result = Collections2.filter(list_model_chat, predicate);
        if (result != null ) {
            Log.e("","ADA kodeimg");
            if(result.size()>0){
                Log.e("",">0");
                for (Model_Chat val: result) {
                    val.IsFinishedDownload=true;
                }
            }
        }
        listview_chat.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        adapter_chat.notifyDataSetChanged();
    }

    /**
     * Builds a text row from a packet or from one's own send and appends it at the end of the
     * list. The sender name, separator flag, scrolling and read marking are all handled here.
     * Company and group come from this window rather than from the packet.
     */
    public void AddPaketCHAT(String kodepesan,String idasal, String idtujuan,String pesan,Date senttime,Date deliveredtime,Date createddate,String kodeimg)
    {
        Model_Chat m= new Model_Chat();
        m.KodeChat =kodepesan;
        m.SourceID= idasal;
        m.DestinationID= idtujuan;
        m.Pesan= pesan;
        m.SentTime= senttime;
        m.DeliveredTime= deliveredtime;
        m.CreateDate= createddate;
        m.KodeIMG = kodeimg;
        m.KodeCompany = KodeCompany;
        m.KodeGrup = KodeGrup;

        // The name defaults to "Someone" when no MasterDaftarPengguna row matches the sender; with
        // several matches, the last one read wins.
        String nama = "Someone";
        //coba juga ambil dari master_daftar_pengguna
        Cursor cur2 = ChatActivity.datasource.mDb.rawQuery("select Nama from MasterDaftarPengguna where UserID=?", new String[]{String.valueOf(idasal)});
        if (cur2 != null) {
            while (cur2.moveToNext()) {
                nama = cur2.getString(0);
            }
            if (cur2 != null && !cur2.isClosed()) {
                cur2.close();
            }
        }

        m.Nama = nama;

        // usertmp holds the sender of the last appended row, and a separator is shown only when
        // the sender changes. For example, senders A, A, B give true, false, true. It starts as
        // "", so the first row always has one.
        if(usertmp.equals(idasal)){
            m.IsVisibleSeparator=false;
        }else{
            usertmp=idasal;
            m.IsVisibleSeparator=true;
        }

        // The list is refreshed right away, so the new row shows even while the history load is
        // still running.
        list_model_chat.add(m);
        adapter_chat.notifyDataSetChanged();
        if (Setting_variabel.enable_debug)  System.out.println("ADDPAKET " + kodepesan + " - " + pesan);

        // ALWAYS_SCROLL plus stacking from the bottom keeps the newest row in view after this
        // append.
        EnableScrollListView(listview_chat, true);

        // Each incoming text row is marked read at once, since the window showing it is open.
        EksekRead();
    }
    /**
     * The picture or file counterpart of AddPaketCHAT: it fills the file fields, resolves the name
     * and separator the same way, and scrolls to the end. Unlike AddPaketCHAT, it does not call
     * EksekRead.
     */
    public void AddPaketFILE(String kodepesan,String idasal, String idtujuan,String pesan,Date senttime,Date deliveredtime,Date createddate,String kodefile,String caption,String ekstensi,String path,String statusprogres,String kodeimg,String tipe,String kodeprivat )
    {
        Model_Chat m= new Model_Chat();
        m.KodeChat =kodepesan;
        m.SourceID= idasal;
        m.DestinationID= idtujuan;
        m.Pesan= pesan;
        m.SentTime= senttime;
        m.DeliveredTime= deliveredtime;
        m.CreateDate= createddate;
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

        String nama = "Someone";
        //coba juga ambil dari master_daftar_pengguna
        Cursor cur2 = ChatActivity.datasource.mDb.rawQuery("select Nama from MasterDaftarPengguna where UserID=?", new String[]{String.valueOf(idasal)});
        if (cur2 != null) {
            while (cur2.moveToNext()) {
                nama = cur2.getString(0);
            }
            if (cur2 != null && !cur2.isClosed()) {
                cur2.close();
            }
        }
        m.Nama = nama;

        if (Setting_variabel.enable_debug)  System.out.println("select Nama from MasterDaftarPengguna where UserID='"+idasal+"'");
        if (Setting_variabel.enable_debug)  System.out.println("NAMAAAAA:"+ nama);

        if(usertmp.equals(idasal)){
            m.IsVisibleSeparator=false;
        }else{
            usertmp=idasal;
            m.IsVisibleSeparator=true;
        }

        list_model_chat.add(m);
        adapter_chat.notifyDataSetChanged();
        if (Setting_variabel.enable_debug)  System.out.println("ADDPAKET " + kodepesan + " - " + pesan);

        // Scrolls to show the new row, as AddPaketCHAT does.
        EnableScrollListView(listview_chat, true);
    }

    private void setProfilPicture() {
        // Math.ceil(Math.sqrt(2500)) is 50, so the picture is resized to 50 by 50 pixels, the same
        // size passed to BitmapTransform.
        int largeIconWidth = (int) Math.ceil(Math.sqrt( 2500));

        Picasso.with(WindowChatGrupActivity.this)
                .load(Foto)
                .error(R.drawable.grup)
                .placeholder(R.drawable.grup)
                .transform(new BitmapTransform(50, 50))
                .centerInside().resize(largeIconWidth,largeIconWidth)
                .into(img_foto);
    }
    /**
     * Sender of the row last appended. The history load and live packets share it, so the
     * separator rule carries on from one to the other.
     */
    private String usertmp="";
    /**
     * true pins the list to the newest row, and false returns it to normal top-down scrolling. The
     * Update methods switch to NORMAL just before refreshing for the same reason.
     */
    private void EnableScrollListView(final ListView listview,boolean enable){
        if(enable){
            listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            listview.setStackFromBottom(true);
        }else{
            listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            listview.setStackFromBottom(false);
        }
    }


    /**
     * Reads this group's history on a worker thread into list_tmp. onPostExecute then merges it
     * into list_model_chat on the UI thread, skipping any KodeChat that live packets have already
     * added.
     */
    class Async_Ambil_Daftar_Chat extends AsyncTask<String, String, String> {
        ArrayList<Model_Chat> list_tmp;
        private boolean gagal;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            gagal=true;
            // A new buffer for each run; only the worker fills it, and only onPostExecute reads
            // it.
            list_tmp= new ArrayList<>();
        }
        @Override
        protected String doInBackground(String... message) {
            // Looper.prepare throws if the thread already has a Looper, hence the check. Pool
            // threads are reused, so a thread may already have one from an earlier task.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            try{
                if(!isCancelled()){
                        String userId = String.valueOf(Setting_variabel.UserID);
                        // Selects rows whose KodeChat contains the target id followed by "/", in
                        // this company and group, oldest first by CreateDateText. The four userId
                        // values pick the other party of each row: the destination when this user
                        // sent it, else the sender. The name comes from MasterTeman, then
                        // MasterDaftarPengguna, then the text 'Someone', and is read back as
                        // column 23.
                        Cursor cur =ChatActivity.datasource.mDb.rawQuery("select distinct h.KodeChat,h.SourceID,h.DestinationID,h.Pesan,h.Status,h.DeliveredTime,h.ReadTime,h.CreateDate,h.KodeIMG,h.Caption,h.KodeFILE,h.Ekstensi,h.KodeCompany,h.KodeGrup,h.KodePrivat,h.AksiP2P,h.Path,h.PathFinal,h.Progress,h.StatusProgres,h.IsSenderP2P,h.IsClickedAksi,h.IsFinishedDownload,( case when (select Nama from MasterTeman where UserID=(case when h.SourceID=? then h.DestinationID  else  h.SourceID end)) is NULL then " +
                                "(case when (select Nama from MasterDaftarPengguna where UserID=(case when h.SourceID=? then h.DestinationID  else  h.SourceID end)) is NULL then " +
                                " 'Someone' " +
                                "else " +
                                "(select Nama from MasterDaftarPengguna where UserID=(case when h.SourceID=? then h.DestinationID  else  h.SourceID end)) end) " +
                                "else" +
                                " (select Nama from MasterTeman where UserID=(case when h.SourceID=? then h.DestinationID  else  h.SourceID end)) " +
                                " end" +
                                ") as Nama  " +
                                "from HistoryChat h " +
                                "where KodeChat like ? and KodeCompany=? and KodeGrup=? order by CreateDateText  asc",
                                new String[]{userId, userId, userId, userId, "%" + UserIDTujuan + "/%", String.valueOf(KodeCompany), String.valueOf(KodeGrup)});
                        if (cur != null) {
                            while (cur.moveToNext()) {
                                // kk is the 1 to 24 hour field. A value that cannot be parsed
                                // leaves its Date null instead of failing the whole row.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SSS");

                                Date DeliveredTime = null;
                                if (cur.getString(5) != null) {
                                    try {
                                        DeliveredTime = sdf.parse(cur.getString(5));
                                    } catch (Exception ea) {
                                    }
                                }

                                Date ReadTime = null;
                                if (cur.getString(6) != null) {
                                    try {
                                        ReadTime = sdf.parse(cur.getString(6));
                                    } catch (Exception ea) {
                                    }
                                }

                                Date CreateDate = null;
                                if (cur.getString(7) != null) {
                                    try {
                                        CreateDate = sdf.parse(cur.getString(7));
                                    } catch (Exception ea) {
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
                                // getInt on a NULL Progress gives 0.
                                item.Progress = cur.getInt(18);
                                item.StatusProgres = cur.getString(19);
                                item.Nama = cur.getString(23);

                                boolean isfinish;
                                // Any non-zero IsFinishedDownload counts as finished; 0 or NULL
                                // counts as not finished.
                                if (cur.getInt(22) == 0) {
                                    isfinish = false;
                                } else {
                                    isfinish = true;
                                }
                                item.IsFinishedDownload = isfinish;

                                if (Setting_variabel.enable_debug)  System.out.println("item.KodeCompany:" + item.KodeCompany);
                                if (Setting_variabel.enable_debug)  System.out.println("item.KodeGrup:" + item.KodeGrup);
                                // Any exception, such as a closed database, is printed and ends
                                // the read. Rows read so far stay in list_tmp and are still
                                // merged.
                                list_tmp.add(item);
                            }
                            if (cur != null && !cur.isClosed()) {
                                cur.close();
                            }
                        }
                }
            }catch (Exception ea){
                ea.printStackTrace();
            }

            return null;
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }
        @Override
        protected void onPostExecute(String res) {

            // Each loaded row is checked against the current list by KodeChat, which takes the
            // loaded count times the list size steps. A row already there, for example one added
            // by handler_global while the query ran, is left as is and not added twice.
            for(int i=0;i<list_tmp.size();i=i+1) {
                final int finalI = i;
                Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
                    @Override
                    public boolean apply(Model_Chat input) {
                        // finalI is a copy of i, because the anonymous predicate may only capture
                        // a final local.
                        return (input.getKodeChat().equals(list_tmp.get(finalI).getKodeChat()));
                    }
                };

                Collection<Model_Chat> result = Collections2.filter(list_model_chat, predicate);
                if (result != null ) {
                    Log.e("","ADA");
                    // A match means the row is already shown, so nothing is added.
                    if(result.size()>0){
                        Log.e("",">0");

                        for (int k=0;k<result.size();k++) {
                            Log.e("","COBA");
                        }
                    }else{
                        //Tidak ada di daftar, tambahkan
                        Log.e("","TIDAK ADA - tambah " +list_tmp.get(finalI).getKodeChat());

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

                        // The separator rule continues from whatever usertmp was before the load,
                        // including rows that live packets appended.
                        if(usertmp.equals(item.SourceID)){
                            item.IsVisibleSeparator=false;
                        }else{
                            usertmp=item.SourceID;
                            item.IsVisibleSeparator=true;
                        }

                        list_model_chat.add(item);
                        adapter_chat.notifyDataSetChanged();
                    }
                } else {
                    Log.e("", "TIDAK ADA - tambah " +list_tmp.get(finalI).getKodeChat());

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

                    if(usertmp.equals(item.SourceID)){
                        item.IsVisibleSeparator=false;
                    }else{
                        usertmp=item.SourceID;
                        item.IsVisibleSeparator=true;
                    }

                    list_model_chat.add(item);
                    adapter_chat.notifyDataSetChanged();
                }

            }
            // After the merge the list sticks to the newest row, and the loaded incoming rows are
            // marked read.
            EnableScrollListView(listview_chat, true);

            EksekRead();
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        processIntent(intent);
    }
    private void processIntent(Intent intent) {

    }

    /**
     * Marks incoming rows read in the database and on the chat home list; see Update_Pesan_IsRead.
     */
    private void EksekRead(){
        Update_Pesan_IsRead();
    }

    /**
     * Marks every row from UserIDTujuan that is not yet "R" as read in the list, and sends one "R"
     * packet per such row through the service.
     */
    private void KirimStatusDiRead(){
        Predicate<Model_Chat> predicate = new Predicate<Model_Chat>() {
            @Override
            public boolean apply(Model_Chat input) {
                // Only rows whose sender is UserIDTujuan count, and rows already at "R" are
                // skipped, so no row is reported twice.
                return (!input.getStatus().equals("R") && input.getSourceID().equals(UserIDTujuan));
            }
        };
        Collection<Model_Chat> result = Collections2.filter(list_model_chat, predicate);
        if (result != null ) {
            Log.e("","ADA");
            if(result.size()>0){
                for (Model_Chat val: result) {
                    val.Status="R"; //tanda read

                    if (Setting_variabel.enable_debug)  System.out.println(">>> kirim status R untuk "+val.getKodeChat());
                    //KIRIM PAKET READ
                    String topik = "" + UserIDTujuan;
                    // The packet names UserIDTujuan as sender and this user as receiver of the
                    // original message, together with the company and group.
                    Setting_variabel.mService.KirimPaketPOST(topik, "R", val.KodeChat, UserIDTujuan, Setting_variabel.UserID, KodeCompany, KodeGrup);
                }
            }
        }
        adapter_chat.notifyDataSetChanged();
    }

    /**
     * Sets IsRead=1 on this group's incoming rows, those not sent by this user, that are still 0.
     * The group's unread counter on the home list is then reset to 0, and the home adapter is
     * refreshed when one exists.
     */
    private void Update_Pesan_IsRead(){

        // The KodeChat pattern is the same as the history load uses, so exactly the loaded
        // incoming rows are affected.
        EksekusiCommandSQLite("update HistoryChat set IsRead=1  " +
                "where KodeChat like ? and KodeCompany=? and KodeGrup=? " +
                "and SourceID!=? and IsRead=0",
                new Object[]{"%" + UserIDTujuan + "/%", KodeCompany, KodeGrup, Setting_variabel.UserID});

        //update counter dari window chat grup dari ChatHome
        Predicate<Model_Chat_Home> predicate = new Predicate<Model_Chat_Home>() {
            @Override
            public boolean apply(Model_Chat_Home input) {
                return (input.getUserID().equals(UserIDTujuan) && input.getKodeCompany().equals(KodeCompany) && input.getKodeGrup().equals(KodeGrup));
            }
        };
        // Matches home entries by user, company and group, the same key the window registry uses.
        Collection<Model_Chat_Home> result = Collections2.filter(Setting_variabel.list_model_chat_home, predicate);
        if (result != null) {
            Log.e("", "ADA");
            if (result.size() > 0) {
                Log.e("", ">0");
                for (Model_Chat_Home val : result) {
                    val.JmlPesanBaru=0;
                }
            }
        }
        //execute dataChangeChatHome
        if ( Setting_variabel.adapter_chat_home!=null ) {
            // The home adapter may be null while the home screen has not been built, and then only
            // the database changes.
            Setting_variabel.adapter_chat_home.notifyDataSetChanged();
            dataSetChangedChatHome();
        }

    }

    @UiThread
    protected void dataSetChangedChatHome() {
        Setting_variabel.adapter_chat_home.notifyDataSetChanged();
    }

    /**
     * Runs the SQL text as given, binding no values. Errors are printed and swallowed, so callers
     * cannot tell a failed statement from a successful one.
     */
    public void EksekusiCommandSQLite(String query){
        try{
            ChatActivity.datasource.mDb.execSQL(query);
        }catch(Exception ea){
            ea.printStackTrace();
        }
    }

    /**
     * Binds each args value to a "?" in order, so quotes inside values cannot change the
     * statement. Errors are printed and swallowed as in the overload above.
     */
    private void EksekusiCommandSQLite(String query, Object[] args){
        try{
            ChatActivity.datasource.mDb.execSQL(query, args);
        }catch(Exception ea){
            ea.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera target, so onCreate can restore it if the process is killed while the
        // camera app is in front.
        outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The process-wide handler goes back to the one this window replaced.
        if (Thread.getDefaultUncaughtExceptionHandler() == uncaughtExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(defaultUEH);
        }

        // Marks read one last time, covering rows that arrived after the last read marking.
        EksekRead();

        //hapus dari list window chat grup
        Predicate<Model_Window_Chat_Grup> predicate = new Predicate<Model_Window_Chat_Grup>() {
            @Override
            public boolean apply(Model_Window_Chat_Grup input) {
                return (input.getUserIDTujuan().equals(UserIDTujuan) && input.getKodeCompany().equals(KodeCompany) && input.getKodeGrup().equals(KodeGrup));
            }
        };
        // Drops every registry entry for this user, company and group, not only the one this
        // window set WindowReal on.
        Collection<Model_Window_Chat_Grup> result = Collections2.filter(Setting_variabel.list_window_chat_grup, predicate);
        if (result != null ) {
            Log.e("","ADA");
            if(result.size()>0){
                // The filtered collection is a live view of the registry, so removing from the
                // registry while looping over the view would break the iteration. The matches are
                // copied into an ArrayList first.
                for (Model_Window_Chat_Grup val: new ArrayList<Model_Window_Chat_Grup>(result)) {
                    Setting_variabel.list_window_chat_grup.remove(val);
                    Log.e("","HAPUS WINDOW "+UserIDTujuan);
                }
            }
        }
    }
}
