/*
 * Runs one background loop that connects to the relay, reads its text stream in Cp1252 and, for
 * each session-open confirmation found in it, starts the matching session's shadow connection from
 * ELSA_MOD.List_UDPSession. Connection changes go through setStatus, which updates the shared
 * flags in Setting_variabel, ELSA_MOD and elsa_MemoriSementara, the ongoing notification and a
 * local broadcast. run must be called before sendMessage has a writer to use. stopClient ends the
 * loop, while stopClientKrnPINGX only closes the socket, so the loop connects again.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tt.elsa.com.thumbstalk.R;
import tt.elsa.com.thumbstalk.Setting_variabel;
import tt.elsa.com.thumbstalk.elsa_MemoriSementara;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa.model.Model_ParamUDPServer;

/**
 * ELSA's main connection to the relay, at the settings' alamat_ip (read at each connection) and the
 * relay's port (the one ELSA_TCPClientBayangan uses). Sessions are opened on it with #OPEN*#S=<user><ID>;R=<0 new, 1
 * again>; for each #OPEN*# the relay sends back, that session's shadow connection
 * (ELSA_TCPClientBayangan) connects. When the connection drops it connects again.
 */
public class ELSA_TCPClient extends ContextWrapper {

    /**
     * Set from Setting_variabel.alamat_ip at each connection attempt; ELSA_UDPServer copies this
     * and SERVERPORT into each new session's shadow connection.
     */
    public String SERVERIP;
    public int SERVERPORT = 20000;

    /**
     * Group 1 is the session name up to the next ; or #, and group 2 is the single-digit R flag,
     * which is matched but not read.
     */
    private static final Pattern OPEN = Pattern.compile("#OPEN\\*#S=([^;#]*);R=([0-9])");
    private static final int ID_NOTIF = 1434;

    private volatile Socket socket;
    private volatile PrintWriter out;
    private volatile boolean mRun = false;
    private boolean terkoneksi = false;

    public ELSA_TCPClient(Context context) {
        super(context);
    }

    public void run() {
        mRun = true;
        // A thread pool is used instead of AsyncTask's default serial executor, so this endless
        // loop does not hold up other tasks.
        new AsyncStartTCPClient().executeOnExecutor(Setting_variabel.threadPoolExecutor);
    }

    public void stopClient() {
        // Clearing mRun first keeps the loop from connecting again once closing the socket breaks
        // its read.
        mRun = false;
        tutupSoket();
    }

    /** A session got no answer: drops the main connection, which then connects again. */
    public void stopClientKrnPINGX() {
        ELSA_MOD.udastopclientkrnping = true;
        tutupSoket();
    }

    private void tutupSoket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void sendOpenSession(String pesan) {
        sendMessage(pesan);
    }

    public void sendMessage(String pesan) {
        // out is read once into a local, so the check and the write use the same writer even if
        // the loop clears out meanwhile. A message sent while disconnected or after a write error
        // is dropped without notice.
        PrintWriter o = out;
        if (o != null && !o.checkError()) {
            o.write(pesan);
            // The writer's auto-flush covers only println, printf and format, so write needs this
            // flush.
            o.flush();
        }
    }

    public void updateNotifServisELSA(String status) {
        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nMgr.createNotificationChannel(new NotificationChannel("elsa", "ELSA", NotificationManager.IMPORTANCE_LOW));
        }
        // The fixed ID makes each status replace the previous notification.
        nMgr.notify(ID_NOTIF, new NotificationCompat.Builder(this, "elsa")
                .setContentTitle("ELSA")
                .setContentText(status)
                .setSmallIcon(R.mipmap.logobaru)
                .setOngoing(true)
                .build());
    }

    /** Keeps the last packet from the tunnel, as it was unpacked. */
    public void simpan_pretelan_paket(String paket) {
        ELSA_TCPServer.simpan_file(new File(getFilesDir(), ELSA_TCPClientBayangan.strtunnel_pesan).toString(), paket);
    }

    /** Keeps the first packet a session handed to the app. */
    public void simpan_first_paket(String paket) {
        ELSA_TCPServer.simpan_file(new File(getFilesDir(), ELSA_TCPClientBayangan.strtunnel_pesan_apps).toString(), paket);
    }

    private void setStatus(boolean konek) {
        // Written on every call, while the rest below runs only when the state changes, so
        // repeated failed attempts send a single disconnect notice.
        elsa_MemoriSementara.tanda_rekonek_tcp_utama = konek;
        if (konek == terkoneksi) {
            return;
        }
        terkoneksi = konek;
        if (konek) {
            ELSA_MOD.udastopclientkrnping = false;
        }
        Setting_variabel.StatusELSA_1 = konek;
        Setting_variabel.StrStatusELSA = konek ? "Connected" : "Disconnected";
        updateNotifServisELSA(Setting_variabel.StrStatusELSA);
        ELSA_MOD.publishResultsStatic(konek ? "CONNECTED" : "DISCONNECTED");
    }

    /** The relay confirmed #OPEN*#S=<user><ID>: the session's shadow connection connects. */
    private void bukaBayangan(String sesi) {
        String user = Setting_variabel.ELSA_user;
        if (!sesi.startsWith(user)) {
            return;
        }
        int id;
        try {
            // Example: with ELSA_user "u", the session "u3" gives id 3. A name for another user,
            // or one with a non-numeric tail, is ignored.
            id = Integer.parseInt(sesi.substring(user.length()));
        } catch (NumberFormatException e) {
            return;
        }
        for (Model_ParamUDPServer val : ELSA_MOD.List_UDPSession) {
            if (val.ID == id && val.TCPClientBayangan != null) {
                val.TCPClientBayangan.run();
                elsa_MemoriSementara.tanda_rekonek_tcp_bayangan = true;
            }
        }
    }

    public class AsyncStartTCPClient extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            while (mRun) {
                try {
                    SERVERIP = Setting_variabel.alamat_ip;
                    socket = new Socket(SERVERIP, SERVERPORT);
                    out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "Cp1252")), true);
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "Cp1252"));
                    setStatus(true);

                    StringBuilder data = new StringBuilder();
                    char[] buff = new char[1024];
                    int charsin;
                    // A read returning -1 means the relay closed the connection, which ends this
                    // inner loop and leads to a reconnect.
                    while ((charsin = in.read(buff, 0, buff.length)) > 0) {
                        data.append(buff, 0, charsin);
                        Matcher m = OPEN.matcher(data);
                        int akhir = 0;
                        while (m.find()) {
                            bukaBayangan(m.group(1));
                            akhir = m.end();
                        }
                        // Text up to the end of the last match is dropped and the rest is kept, so
                        // a marker split across two reads still matches once its tail arrives.
                        data.delete(0, akhir);
                    }
                } catch (IOException e) {
                    Log.e("ELSA", "relay " + SERVERIP + ":" + SERVERPORT + ": " + e.getMessage());
                }
                // out is cleared first so sendMessage stops writing to the old socket. Then the
                // state turns disconnected, and the loop waits one second before trying again.
                out = null;
                tutupSoket();
                setStatus(false);
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
            }
            return null;
        }
    }
}
