// Stand-in for ELSA's relay server (ELSA_TCPClient's and ELSA_TCPClientBayangan's SERVERIP /
// SERVERPORT: the settings' alamat_ip, port 20000), on 127.0.0.1. It carries each tunnel session's
// bytes to a TCP target it is given (host:port) and the target's answers back, in ELSA's framing:
//  - The main connection (a connection accepted while no session waits for one) sends
//    #OPEN*#S=<user><ID>;R=<0 new, 1 again>; the relay sends the same #OPEN*# back, and the next
//    connection it accepts is that session's shadow connection. R=0 starts a session with its own
//    connection to the target; R=1 takes the session up again (a new one if the relay has none).
//    #FLDRC# (the app's folder list) is printed.
//  - On a shadow connection both ways: #BEGIN# + 4-byte length + ;U;<n>; or ;C;<n>; (deflated) +
//    payload + #END**#. What the target answers is sent once it pauses, deflated when over 200
//    bytes. The client's #ACK**#<4-byte count>;<n> asks for the rest of the last frame from that
//    count: #CONTU#<count>;<n>;<rest>; a count of 0 (nothing came yet) is answered #WIPRC#.
//    The target's end is sent as #DCNEC#, a target that cannot be reached as #SDOWN#.
//  - A session whose shadow connection drops waits 10 s for an R=1 before its target is closed.
// StubServers runs it on port 20000 with the echo service echo(20001) as its target, or the
// ELSA_TARGET host:port from the environment. Alone: java stubs.ElsaRelay <port> <host:port>.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ElsaRelay {

    public static final int DEFAULT_PORT = 20000;
    public static final int ECHO_PORT = 20001;

    private static final Pattern OPEN = Pattern.compile("#OPEN\\*#S=([^;#]*);R=([0-9])");
    private static final Pattern FRAME = Pattern.compile("(?s)#BEGIN#.{4};([A-Z]);([0-9]*);(.*)#END\\*\\*#");

    /** One tunnel session: its target connection, its shadow connection, the last frame sent on it. */
    static class Sesi {
        final String id;
        Socket target;
        volatile Socket bayangan;
        volatile String terakhir = "";
        volatile String gg = "0";
        long dibuka = System.currentTimeMillis();

        Sesi(String id) {
            this.id = id;
        }
    }

    private final int port;
    private final String targetHost;
    private final int targetPort;
    private ServerSocket server;
    private volatile boolean berhenti = false;
    private final Map<String, Sesi> sesi = new ConcurrentHashMap<>();
    private final ConcurrentLinkedQueue<Sesi> menunggu = new ConcurrentLinkedQueue<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    /** How many #CONTU# it sent. */
    public final AtomicInteger contu = new AtomicInteger();

    public ElsaRelay(int port, String target) {
        this.port = port;
        this.targetHost = target.substring(0, target.lastIndexOf(':'));
        this.targetPort = Integer.parseInt(target.substring(target.lastIndexOf(':') + 1));
    }

    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        jalan(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    sockets.add(s);
                    Sesi x;
                    while ((x = menunggu.poll()) != null && System.currentTimeMillis() - x.dibuka > 5000) {
                        // opened but its shadow never came
                    }
                    Sesi sx = x;
                    jalan(sx == null ? () -> utama(s) : () -> bayangan(s, sx));
                }
            } catch (IOException e) {
                // stopped
            }
        });
    }

    /** Stops as a relay cut off from the network would look to its clients: its connections reset. */
    public void stop() throws IOException {
        berhenti = true;
        server.close();
        for (Socket s : sockets) {
            try {
                s.setSoLinger(true, 0);
                s.close();
            } catch (IOException e) {
                // already gone
            }
        }
    }

    private void utama(Socket s) {
        StringBuilder data = new StringBuilder();
        try {
            InputStream in = s.getInputStream();
            byte[] buff = new byte[4096];
            int n;
            while ((n = in.read(buff)) > 0) {
                data.append(new String(buff, 0, n, StandardCharsets.ISO_8859_1));
                Matcher m = OPEN.matcher(data);
                int akhir = 0;
                while (m.find()) {
                    Sesi x = sesi.get(m.group(1));
                    if (x == null || m.group(2).equals("0")) {
                        if (x != null) {
                            tutup(x);
                        }
                        x = new Sesi(m.group(1));
                        sesi.put(x.id, x);
                    }
                    x.dibuka = System.currentTimeMillis();
                    menunggu.add(x);
                    System.out.println("elsa relay: session " + x.id + " opened (R=" + m.group(2) + ")");
                    tulis(s, m.group());
                    akhir = m.end();
                }
                int fldrc = data.indexOf("#FLDRC#");
                if (fldrc >= 0) {
                    System.out.println("elsa relay: " + data.substring(fldrc));
                    akhir = data.length();
                }
                data.delete(0, akhir);
            }
        } catch (IOException e) {
            // the main connection is gone
        }
    }

    private void bayangan(Socket s, Sesi x) {
        x.bayangan = s;
        synchronized (x) {
            if (x.target == null) {
                try {
                    x.target = new Socket(targetHost, targetPort);
                    sockets.add(x.target);
                    Socket t = x.target;
                    jalan(() -> dariTarget(x, t));
                } catch (IOException e) {
                    System.out.println("elsa relay: session " + x.id + ": " + targetHost + ":" + targetPort + " cannot be reached");
                    sesi.remove(x.id, x);
                    tulis(s, "#SDOWN#");
                    tutup(s);
                    return;
                }
            }
        }
        StringBuilder data = new StringBuilder();
        try {
            InputStream in = s.getInputStream();
            byte[] buff = new byte[8192];
            int n;
            while ((n = in.read(buff)) > 0) {
                data.append(new String(buff, 0, n, StandardCharsets.ISO_8859_1));
                proses(x, s, data);
            }
        } catch (IOException | DataFormatException e) {
            // the shadow connection is gone
        }
        if (x.bayangan == s) {
            x.bayangan = null;
            jalan(() -> {
                tidur(10000);
                if (x.bayangan == null && sesi.remove(x.id, x)) {
                    tutup(x);
                }
            });
        }
    }

    /** Handles the whole frames and ACKs at the start of data, leaving a frame not yet complete. */
    private void proses(Sesi x, Socket s, StringBuilder data) throws IOException, DataFormatException {
        while (data.length() > 0) {
            if (data.indexOf("#BEGIN#") == 0) {
                if (data.length() < 11 || data.length() < panjang(data.substring(7, 11))) {
                    return;
                }
                String frame = data.substring(0, panjang(data.substring(7, 11)));
                data.delete(0, frame.length());
                Matcher m = FRAME.matcher(frame);
                if (m.matches()) {
                    x.gg = m.group(2);
                    byte[] isi = m.group(3).getBytes(StandardCharsets.ISO_8859_1);
                    OutputStream out = x.target.getOutputStream();
                    out.write(m.group(1).equals("C") ? inflate(isi) : isi);
                    out.flush();
                }
            } else if (data.indexOf("#ACK**#") == 0) {
                if (data.length() < 13) {
                    return;
                }
                int n = panjang(data.substring(7, 11));
                data.delete(0, 13);
                String t = x.terakhir;
                if (n == 0 || n >= t.length()) {
                    tulis(s, "#WIPRC#");
                } else {
                    contu.incrementAndGet();
                    tulis(s, "#CONTU#" + ascii(n) + ";" + t.charAt(14) + ";" + t.substring(n));
                }
            } else {
                // anything else is skipped up to the next frame or ACK
                int a = data.indexOf("#BEGIN#", 1);
                int b = data.indexOf("#ACK**#", 1);
                int i = a < 0 ? b : b < 0 ? a : Math.min(a, b);
                data.delete(0, i < 0 ? data.length() : i);
            }
        }
    }

    private void dariTarget(Sesi x, Socket t) {
        byte[] buff = new byte[65536];
        try {
            InputStream in = t.getInputStream();
            int n = 0;
            while (n >= 0) {
                t.setSoTimeout(0);
                n = in.read(buff);
                if (n < 0) {
                    break;
                }
                ByteArrayOutputStream jawab = new ByteArrayOutputStream();
                jawab.write(buff, 0, n);
                t.setSoTimeout(50);
                try {
                    while ((n = in.read(buff)) >= 0) {
                        jawab.write(buff, 0, n);
                    }
                } catch (SocketTimeoutException e) {
                    // the target paused
                }
                kirim(x, jawab.toByteArray());
            }
        } catch (IOException e) {
            // closed
        }
        if (sesi.remove(x.id, x) && !berhenti) {
            System.out.println("elsa relay: session " + x.id + " ended by the target");
            Socket b = x.bayangan;
            if (b != null) {
                tulis(b, "#DCNEC#");
                tutup(b);
            }
        }
        tutup(t);
    }

    private void kirim(Sesi x, byte[] isi) {
        String data = new String(isi, StandardCharsets.ISO_8859_1);
        String ket = ";U;" + x.gg + ";";
        if (data.length() > 200) {
            data = new String(deflate(isi), StandardCharsets.ISO_8859_1);
            ket = ";C;" + x.gg + ";";
        }
        int len = ("#BEGIN#" + data + ket + "#END**#").length() + 4;
        x.terakhir = "#BEGIN#" + ascii(len) + ket + data + "#END**#";
        Socket b = x.bayangan;
        if (b != null) {
            tulis(b, x.terakhir);
        }
    }

    private static void tulis(Socket s, String pesan) {
        synchronized (s) {
            try {
                s.getOutputStream().write(pesan.getBytes(StandardCharsets.ISO_8859_1));
                s.getOutputStream().flush();
            } catch (IOException e) {
                // gone
            }
        }
    }

    private void tutup(Sesi x) {
        Socket t = x.target;
        if (t != null) {
            tutup(t);
        }
    }

    private static void tutup(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // gone
        }
    }

    /** 4-byte big-endian length, one char a byte. */
    static String ascii(int n) {
        return "" + (char) (n >>> 24 & 255) + (char) (n >>> 16 & 255) + (char) (n >>> 8 & 255) + (char) (n & 255);
    }

    static int panjang(String s) {
        return (s.charAt(0) & 255) << 24 | (s.charAt(1) & 255) << 16 | (s.charAt(2) & 255) << 8 | (s.charAt(3) & 255);
    }

    static byte[] deflate(byte[] isi) {
        Deflater d = new Deflater();
        d.setInput(isi);
        d.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[8192];
        while (!d.finished()) {
            out.write(buff, 0, d.deflate(buff));
        }
        d.end();
        return out.toByteArray();
    }

    static byte[] inflate(byte[] isi) throws DataFormatException {
        Inflater i = new Inflater();
        i.setInput(isi);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buff = new byte[8192];
        while (!i.finished()) {
            int n = i.inflate(buff);
            if (n == 0 && i.needsInput()) {
                throw new DataFormatException("frame ends early");
            }
            out.write(buff, 0, n);
        }
        i.end();
        return out.toByteArray();
    }

    /** The echo service StubServers gives the relay as its target: each connection gets its bytes back. */
    public static ServerSocket echo(int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        jalan(() -> {
            try {
                while (true) {
                    Socket s = ss.accept();
                    jalan(() -> {
                        try {
                            InputStream in = s.getInputStream();
                            byte[] buff = new byte[8192];
                            int n;
                            while ((n = in.read(buff)) > 0) {
                                s.getOutputStream().write(buff, 0, n);
                            }
                        } catch (IOException e) {
                            // gone
                        }
                        tutup(s);
                    });
                }
            } catch (IOException e) {
                // stopped
            }
        });
        return ss;
    }

    private static void jalan(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private static void tidur(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // on
        }
    }

    public static void main(String[] args) throws Exception {
        new ElsaRelay(Integer.parseInt(args[0]), args[1]).start();
        System.out.println("elsa relay on 127.0.0.1:" + args[0] + ", sessions to " + args[1]);
        Thread.currentThread().join();
    }
}
