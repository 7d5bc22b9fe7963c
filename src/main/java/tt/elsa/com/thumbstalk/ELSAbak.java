package tt.elsa.com.thumbstalk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Only the type ServiceBinderELSAbak holds; nothing starts it. */
public class ELSAbak extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinderELSAbak(this);
    }
}
