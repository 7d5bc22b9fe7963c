/*
 * Displays one feed entry: the poster's name, a label for the feed type, the text, like and
 * comment counts, an optional picture and the poster's profile photo. onCreate copies every value
 * from the Argumen_DetailMomen parcelable in the intent extras, then fills the views. Picasso
 * loads both images, and each image's cache entry is cleared first. While the screen exists, it
 * replaces the process-wide uncaught-exception handler with one that schedules ChatService to
 * restart and ends the process. onDestroy puts back the earlier handler.
 */
package tt.elsa.com.thumbstalk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.Date;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_DetailMomen;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.BitmapTransform;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.library.SquareImageView;

public class DetailMomenActivity extends AppCompatActivity {
    /**
     * These fields are copied from the parcelable. They stay null, or 0 for the counts, when the
     * extra is absent.
     */
    private String KodeFeeds, UserID, Email, Nama, TipeFeeds, TextFeeds, Gambar;
    private Date CreateDate;
    TextView textview_nama, textview_namatipefeeds,textview_textfeeds,textview_jmlkomen,textview_jmllike;
    private int JmlLike, JmlKomen;
    CircularImageView img_foto;
    SquareImageView img_gambar;
    /**
     * Keeps the handler that was installed before onCreate replaced it, so onDestroy can restore
     * it.
     */
    private Thread.UncaughtExceptionHandler defaultUEH;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Log.d("","Uncaught exception start!!!!!!");
            ex.printStackTrace();
            // jadwalkan ChatService dijalankan ulang, lalu matikan proses
            Intent restartServiceIntent = new Intent(getApplicationContext(),
                    ChatService.class);
            restartServiceIntent.putExtra("crash",true);
            // Setting the package limits the restart intent to this application's own ChatService.
            restartServiceIntent.setPackage(getPackageName());

            // FLAG_ONE_SHOT makes the pending intent usable only once. Request code 1 keeps it
            // apart from other service pending intents that differ only in their request code.
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // AlarmManager keeps the alarm outside this process, so it still fires one second
            // later after System.exit below. The non-wakeup type does not wake a sleeping device.
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 1000,
                    restartServicePendingIntent);
            // Ends the process at once with status 2. The saved default handler is never called
            // from here.
            System.exit(2);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_momen);

        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        // The handler is installed before the views are filled, so exceptions thrown later in
        // onCreate also reach it.
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        try {
            Intent intent = getIntent();
            // A missing extras Bundle throws here. The empty catch below swallows that and any
            // other failure, leaving the fields at their defaults.
            Argumen_DetailMomen obj_adddetailmomen = intent.getExtras().getParcelable("Argumen_DetailMomen");
            if (obj_adddetailmomen != null) {
                KodeFeeds=obj_adddetailmomen.KodeFeeds;
                UserID=obj_adddetailmomen.UserID;
                Email=obj_adddetailmomen.Email;
                Nama=obj_adddetailmomen.Nama;
                TipeFeeds=obj_adddetailmomen.TipeFeeds;
                TextFeeds=obj_adddetailmomen.TextFeeds;
                Gambar=obj_adddetailmomen.Gambar;
                CreateDate=obj_adddetailmomen.CreateDate;
                JmlLike=obj_adddetailmomen.JmlLike;
                JmlKomen=obj_adddetailmomen.JmlKomen;
            }
        } catch (Exception e) {
        }

        textview_nama=(TextView)findViewById(R.id.textView_nama);
        textview_namatipefeeds=(TextView)findViewById(R.id.textView_namatipefeed);
        textview_textfeeds=(TextView)findViewById(R.id.textView_textfeeds);
        textview_jmllike=(TextView)findViewById(R.id.textView_jmllike);
        textview_jmlkomen=(TextView)findViewById(R.id.textView_jmlkomen);
        img_foto=(CircularImageView)findViewById(R.id.view_foto);
        img_gambar=(SquareImageView)findViewById(R.id.imageView_gambar);

        textview_nama.setText(Nama);
        textview_namatipefeeds.setText(getNamaTipeFeeds());
        textview_textfeeds.setText(TextFeeds);
        // The count is formatted as a String first. A bare int would select the setText overload
        // that treats the value as a resource ID.
        textview_jmllike.setText(getJmlLike());
        textview_jmlkomen.setText(getJmlKomen());

        // An empty picture string hides the image view entirely instead of showing the error
        // drawable.
        if(Gambar.equals("")){
            img_gambar.setVisibility(View.GONE);
        }else{
            int width=640000;

            // Math.sqrt(640000) is 800, so the picture is resized to 800 by 800, the same size
            // passed to its BitmapTransform.
            width= (int) Math.ceil(Math.sqrt(width));
            img_gambar.setVisibility(View.VISIBLE);
            //hapus cache
            Picasso.with(this).invalidate(Gambar);
            Picasso.with(this)
                    .load(Gambar)
                    .error(R.drawable.user)
                    .placeholder(R.drawable.md_item_selected)
                    .transform(new BitmapTransform(800, 800))
                    .centerInside()
                    .resize(width, width)
                    .into(img_gambar);
        }

        int width=2500;
        // Math.sqrt(2500) is 50, so the profile photo is resized to 50 by 50, the same size passed
        // to its BitmapTransform.
        width= (int) Math.ceil(Math.sqrt(width));
        // Invalidating the exact URL that is loaded next makes Picasso fetch the photo again
        // instead of reusing its cached copy.
        Picasso.with(this).invalidate(getFoto());
        Picasso.with(this)
                .load(getFoto())
                .error(R.drawable.user)
                .placeholder(R.drawable.user)
                .transform(new BitmapTransform(50, 50))
                .centerInside()
                .resize(width, width)
                .into(img_foto);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the process-wide handler goes back to the one this screen replaced
        if(Thread.getDefaultUncaughtExceptionHandler()==uncaughtExceptionHandler){
            Thread.setDefaultUncaughtExceptionHandler(defaultUEH);
        }
    }

    private String getJmlLike(){
        return JmlLike+" Like";
    }

    private String getJmlKomen(){
        return JmlKomen+" Comment";
    }

    public String getFoto(){
        return "http://app-server.example/images/profpic/"+UserID+".jpg";
    }

    /**
     * Maps six feed-type codes to display labels. Any other code falls back to the same label as
     * FMOMEN.
     */
    private String getNamaTipeFeeds(){
        String hasil="";

        if(TipeFeeds.equals("FMOMEN")){
            hasil="Write a moment";
        }else if(TipeFeeds.equals("FSTATS")){
            hasil="Change a status";
        }else if(TipeFeeds.equals("FPROFP")){
            hasil="Change a profile picture";
        }else if(TipeFeeds.equals("FEDUCA")){
            hasil="Change an education";
        }else if(TipeFeeds.equals("FPLACE")){
            hasil="Change an address";
        }else if(TipeFeeds.equals("FCOMPY")){
            hasil="Change a company";
        }else{
            hasil="Write a moment";
        }

        return hasil;
    }
    
}
