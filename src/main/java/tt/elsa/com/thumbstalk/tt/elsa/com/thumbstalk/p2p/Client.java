package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import tt.elsa.com.thumbstalk.Setting_variabel;

/**
 * The device's connection to the p2p server at the settings' alamat_ip, port SERVERPORT. One packet
 * a line, its fields split by tabs:
 * to the server   INFO name, internal IP, internal port, internal addresses (comma-separated);
 *                 TANYAINFO id;
 * from the server YOURINFO name, id, external IP, internal IP, external port (OnReceiveYourInfoID);
 *                 INFO a client's info in ClientInfo's order (OnTanyaInfoRespon).
 * The listeners are called on the main thread.
 */
public class Client {

    public static int SERVERPORT = 18083;

    private volatile PrintWriter out;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnReceiveYourInfoID mListener_yourInfo;
    private OnTanyaInfoRespon mListener_tanyaInfo;

    public Client() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket(Setting_variabel.alamat_ip, SERVERPORT)) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
                    ArrayList<String> alamat = new ArrayList<String>();
                    for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                            alamat.add(a.getHostAddress());
                        }
                    }
                    Kirim("INFO", Setting_variabel.NamaPengguna, socket.getLocalAddress().getHostAddress(), "" + socket.getLocalPort(), TextUtils.join(",", alamat));
                    String paket;
                    while ((paket = in.readLine()) != null) {
                        TerimaPaket(paket.split("\t", -1));
                    }
                } catch (IOException e) {
                    Log.e(Setting_variabel.TAG, "p2p server: " + e);
                }
            }
        }).start();
    }

    public void setOnReceiveYourInfoIDListener(OnReceiveYourInfoID listener) {
        mListener_yourInfo = listener;
    }

    public void setOnTanyaInfoResponListener(OnTanyaInfoRespon listener) {
        mListener_tanyaInfo = listener;
    }

    /** Asks the server for the info of the client with this ID. */
    public void KirimPaketTanyaInfo(final long ID) {
        Setting_variabel.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Kirim("TANYAINFO", "" + ID);
            }
        });
    }

    private void Kirim(String... isi) {
        if (out != null) {
            out.println(TextUtils.join("\t", isi));
        }
    }

    private void TerimaPaket(final String[] f) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (f[0].equals("YOURINFO") && mListener_yourInfo != null) {
                    mListener_yourInfo.OnReceiveYourInfoID(f[1], f[2], f[3], f[4], Integer.parseInt(f[5]));
                } else if (f[0].equals("INFO") && mListener_tanyaInfo != null) {
                    mListener_tanyaInfo.OnTanyaInfoRespon(f[1], Long.parseLong(f[2]), f[3], Integer.parseInt(f[4]), f[5], Integer.parseInt(f[6]),
                            new ArrayList<String>(Arrays.asList(f[7].split(","))));
                }
            }
        });
    }
}
