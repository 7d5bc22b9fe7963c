package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import tt.elsa.com.thumbstalk.ServiceBinderELSA_MOD;

public class ELSA_MOD extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinderELSA_MOD(this);
    }
}
