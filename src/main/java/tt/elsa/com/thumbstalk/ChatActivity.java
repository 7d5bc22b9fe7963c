package tt.elsa.com.thumbstalk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.database.Database;

public class ChatActivity extends AppCompatActivity {

    public static Context context;
    public static Database datasource;

    public Handler handler_global = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        context = this;
        Setting_variabel.chatactivity = this;

        datasource = new Database(this);
        datasource.open();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Setting_variabel.chatactivity == this) {
            Setting_variabel.chatactivity = null;
        }
    }
}
