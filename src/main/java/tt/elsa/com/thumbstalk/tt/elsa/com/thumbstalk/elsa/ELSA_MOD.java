package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tt.elsa.com.thumbstalk.ServiceBinderELSA_MOD;
import tt.elsa.com.thumbstalk.Setting_variabel;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa.model.Model_ParamUDPServer;

/**
 * ELSA, started at boot and by the app: it keeps the main connection to the relay (tcpclient) and
 * the local SQL Server Browser (_ELSA_UDPServer) whose questions open the tunnel sessions
 * (List_UDPSession).
 */
public class ELSA_MOD extends Service {

    // read and changed from the sessions' threads while they run
    public static List<Model_ParamUDPServer> List_UDPSession = new CopyOnWriteArrayList<Model_ParamUDPServer>();
    public static ELSA_UDPServer _ELSA_UDPServer;
    public static ELSA_TCPClient tcpclient;

    public static boolean udastopclientkrnping = false;
    public static boolean uda_eksek_ganti_alamat = false;
    public static boolean sudahKirimRekonek = false;
    public static int ganjil_genap_seharusnya = 0;

    private boolean jalan = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Setting_variabel.elsaService = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!jalan) {
            jalan = true;
            tcpclient = new ELSA_TCPClient(this);
            tcpclient.run();
            _ELSA_UDPServer = new ELSA_UDPServer();
            _ELSA_UDPServer.run();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // both stay set, stopped: the sessions' threads still call them while they end
        if (jalan) {
            _ELSA_UDPServer.stopServer();
            tcpclient.stopClient();
        }
        Setting_variabel.elsaService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinderELSA_MOD(this);
    }

    /** Tells the open windows ELSA's state (CONNECTED, DISCONNECTED, DCNEC, SDOWN). */
    public static void publishResultsStatic(String data) {
        if (tcpclient != null) {
            Intent intent = new Intent();
            intent.setAction("local-broadcast");
            intent.putExtra("datanyaELSA", data);
            LocalBroadcastManager.getInstance(tcpclient).sendBroadcast(intent);
        }
    }
}
