package tt.elsa.com.thumbstalk;

import android.support.v7.app.AppCompatActivity;

public class ViewGrupProfileActivity extends AppCompatActivity {
}
