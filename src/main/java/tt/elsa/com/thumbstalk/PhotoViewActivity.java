/*
 * Decodes the file at that path into a bitmap and shows it in a single image view. If the file
 * cannot be decoded, decodeFile returns null and the view stays empty.
 */
package tt.elsa.com.thumbstalk;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows one picture full screen: String extra "Path", relative to external storage.
 */
public class PhotoViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        File file = new File(Environment.getExternalStorageDirectory(), getIntent().getStringExtra("Path"));
        ((ImageView) findViewById(R.id.img_photo)).setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }
}
