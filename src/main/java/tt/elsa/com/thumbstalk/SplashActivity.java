/*
 * Shows a splash layout, waits five seconds on a background task, then opens LoginActivity for a
 * result with request code 1. When that activity returns result code 123, the splash closes too.
 * Destroying the activity cancels the task, so an unfinished wait never opens the login screen.
 */
package tt.elsa.com.thumbstalk;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    SplashTask task = new SplashTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On API 11 and later the task goes on the shared thread pool instead of the default
            // serial executor; older versions use execute.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }else{
            task.execute(new Void[0]);
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the sleeping thread. A cancelled task gets onCancelled instead
        // of onPostExecute.
        task.cancel(true);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //back on LoginActivity
        if (resultCode == 123 && requestCode == 1) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class SplashTask extends AsyncTask<Void, Void, Boolean> {

        SplashTask() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The success flag is not read; any completed wait opens the login screen.
            Intent win = new Intent(SplashActivity.this, LoginActivity.class);

            startActivityForResult(win, 1);
        }

        @Override
        protected void onCancelled() {

        }
    }



}
