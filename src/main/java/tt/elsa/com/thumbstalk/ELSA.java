package tt.elsa.com.thumbstalk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Only the type ServiceBinderELSA holds; nothing starts it. */
public class ELSA extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinderELSA(this);
    }
}
