package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tt.elsa.com.thumbstalk.Setting_variabel;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa.model.Model_ParamUDPServer;

/**
 * ELSA's SQL Server Browser on the device (UDP port PORT): a SQL client asking it for the instance's
 * port (as jTDS does for Setting_variabel.ELSA_connString's instance) opens a tunnel session; once
 * the session's ELSA_TCPServer listens, kirimUDPLoginJeh answers the client with that port (the
 * browser's answer: 0x05, length, "ServerName;...;tcp;<port>;;"). At most MaxConSession sessions.
 */
public class ELSA_UDPServer {

    public int PORT = 1434;
    public int MaxConSession = 10;

    private DatagramSocket socket;
    // the client that asked for each session not yet answered
    private final Map<Integer, SocketAddress> peminta = new ConcurrentHashMap<Integer, SocketAddress>();

    /** Opens the port, then answers on it in the background. */
    public void run() {
        try {
            socket = new DatagramSocket(PORT);
        } catch (SocketException e) {
            Log.e("ELSA", "UDP " + PORT + ": " + e.getMessage());
            return;
        }
        new AsyncStartUDPServer().executeOnExecutor(Setting_variabel.threadPoolExecutor);
    }

    public void stopServer() {
        if (socket != null) {
            socket.close();
        }
        for (Model_ParamUDPServer val : ELSA_MOD.List_UDPSession) {
            handler_tcp_diss(1, "" + val.ID);
        }
    }

    /** A browser question (CLNT_BCAST_EX 0x02, CLNT_UCAST_EX 0x03, CLNT_UCAST_INST 0x04): a new session. */
    private void bukaSesi(SocketAddress alamat) {
        int id = 0;
        while (cariSesi(id) != null) {
            id++;
        }
        if (id >= MaxConSession) {
            Log.e("ELSA", "MELEBIHI BATAS MAX SESSION");
            return;
        }
        Model_ParamUDPServer val = new Model_ParamUDPServer();
        val.ID = id;
        val.TCPClientBayangan = new ELSA_TCPClientBayangan();
        val.TCPClientBayangan.ID = id;
        val.TCPClientBayangan.SERVERIP = ELSA_MOD.tcpclient.SERVERIP;
        val.TCPClientBayangan.SERVERPORT = ELSA_MOD.tcpclient.SERVERPORT;
        peminta.put(id, alamat);
        ELSA_MOD.List_UDPSession.add(val);
        ELSA_MOD.tcpclient.sendOpenSession("#OPEN*#S=" + Setting_variabel.ELSA_user + id + ";R=0");
    }

    private Model_ParamUDPServer cariSesi(int id) {
        for (Model_ParamUDPServer val : ELSA_MOD.List_UDPSession) {
            if (val.ID == id) {
                return val;
            }
        }
        return null;
    }

    /** Answers the client that asked for the session now listening on PORT. */
    public void kirimUDPLoginJeh(int PORT) throws IOException {
        for (Model_ParamUDPServer val : ELSA_MOD.List_UDPSession) {
            SocketAddress alamat = val.TCPServer != null && val.TCPServer.PORT == PORT ? peminta.remove(val.ID) : null;
            if (alamat != null) {
                byte[] isi = ("ServerName;ELSA;InstanceName;" + Setting_variabel.ELSA_instance + ";IsClustered;No;Version;;tcp;" + PORT + ";;").getBytes("Cp1252");
                byte[] paket = new byte[isi.length + 3];
                paket[0] = 0x05;
                paket[1] = (byte) isi.length;
                paket[2] = (byte) (isi.length >> 8);
                System.arraycopy(isi, 0, paket, 3, isi.length);
                socket.send(new DatagramPacket(paket, paket.length, alamat));
            }
        }
    }

    /** status 0: the app connected to session ID's port; 1: the session ended, on either side. */
    public void handler_tcp_diss(int status, String ID) {
        int id;
        try {
            id = Integer.parseInt(ID);
        } catch (NumberFormatException e) {
            return;
        }
        Model_ParamUDPServer val = cariSesi(id);
        if (val == null) {
            return;
        }
        if (status == 0) {
            val.IsConnected = true;
            return;
        }
        ELSA_MOD.List_UDPSession.remove(val);
        peminta.remove(id);
        if (val.TCPClientBayangan != null) {
            val.TCPClientBayangan.stopClient();
        }
        if (val.TCPServer != null) {
            val.TCPServer.stopServer();
            try {
                if (val.TCPServer.serverSocket != null) {
                    val.TCPServer.serverSocket.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public class AsyncStartUDPServer extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                byte[] buff = new byte[1024];
                while (true) {
                    DatagramPacket paket = new DatagramPacket(buff, buff.length);
                    socket.receive(paket);
                    if (paket.getLength() > 0 && buff[0] >= 0x02 && buff[0] <= 0x04) {
                        bukaSesi(paket.getSocketAddress());
                    }
                }
            } catch (IOException e) {
                Log.e("ELSA", "UDP " + PORT + ": " + e.getMessage());
            }
            return null;
        }
    }
}
