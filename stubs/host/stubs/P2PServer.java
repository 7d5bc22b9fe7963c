// Stand-in for the p2p server that p2p.Client connects to (the settings' alamat_ip, port
// Client.SERVERPORT), on 127.0.0.1. It gives each connecting client the next free ID, keeps what the
// client tells about itself (INFO) with the address it connects from, answers it with its own info
// (YOURINFO) and answers a TANYAINFO for a connected client's ID with that client's INFO. One
// packet a line, fields split by tabs, as Client writes them.
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p.ClientInfo;

public class P2PServer {

    public static final int DEFAULT_PORT = 18083;

    private final int port;
    private ServerSocket server;
    private final AtomicLong nextId = new AtomicLong(100000001);
    private final Map<Long, ClientInfo> clients = new ConcurrentHashMap<>();
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();

    public P2PServer(int port) {
        this.port = port;
    }

    public void start() throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    sockets.add(s);
                    new Thread(() -> serve(s)).start();
                }
            } catch (IOException e) {
                // stopped
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        server.close();
        for (Socket s : sockets) {
            s.close();
        }
    }

    private void serve(Socket s) {
        long id = nextId.getAndIncrement();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true)) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\t", -1);
                if (f[0].equals("INFO")) {
                    ClientInfo c = new ClientInfo(f[1], id, s.getInetAddress().getHostAddress(), s.getPort(), f[2], Integer.parseInt(f[3]),
                            new ArrayList<>(Arrays.asList(f[4].split(","))));
                    clients.put(id, c);
                    System.out.println("p2p client " + id + ": " + c);
                    out.println(String.join("\t", "YOURINFO", c.get_Name(), "" + id, c.get_ExternalIP(), c.get_InternalIP(), "" + c.get_ExternalPort()));
                } else if (f[0].equals("TANYAINFO") && clients.containsKey(Long.parseLong(f[1]))) {
                    ClientInfo c = clients.get(Long.parseLong(f[1]));
                    System.out.println("p2p client " + id + " asks for " + c.get_ID() + ": " + c);
                    out.println(String.join("\t", "INFO", c.get_Name(), "" + c.get_ID(), c.get_ExternalIP(), "" + c.get_ExternalPort(),
                            c.get_InternalIP(), "" + c.get_InternalPort(), String.join(",", c.get_InternalAddress())));
                }
            }
        } catch (IOException e) {
            // the client is gone
        } finally {
            clients.remove(id);
            sockets.remove(s);
        }
    }
}
