package tt.elsa.com.thumbstalk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Only the type ServiceBinderNextELSA holds; nothing starts it. */
public class NextELSA extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinderNextELSA(this);
    }
}
