package tt.elsa.com.thumbstalk;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Device;
import stubs.ElsaRelay;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa.ELSA_MOD;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa.ELSA_TCPClient;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa.ELSA_UDPServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J14: ELSA's tunnel, started as ELSA_MOD starts it (on test ports), with the relay stand-in
 * forwarding to its echo service.
 */
@RunWith(RobolectricTestRunner.class)
public class ElsaTunnelTest {

    /**
     * The relay listens on the first port and forwards to the echo service on the second; ELSA's
     * UDP browser answers on the third.
     */
    static final int RELAY_PORT = 18190, ECHO_PORT = 18191, BROWSER_PORT = 18192;
    final Device device = new Device();
    ElsaRelay relay;
    ServerSocket echo;

    @Before
    public void setUpRelay() throws Exception {
        // The echo server must exist first because the relay is built with its address as the
        // forwarding target.
        echo = ElsaRelay.echo(ECHO_PORT);
        relay = new ElsaRelay(RELAY_PORT, "127.0.0.1:" + ECHO_PORT);
        relay.start();
    }

    @After
    public void tearDownElsa() throws Exception {
        // The field is static and set by app(); when it is set, ELSA's server and client are
        // stopped before the relay goes away.
        if (ELSA_MOD._ELSA_UDPServer != null) {
            ELSA_MOD._ELSA_UDPServer.stopServer();
            ELSA_MOD.tcpclient.stopClient();
            // Waiting for StatusELSA_1 to clear matters because the flag is static, so a stale
            // true could satisfy the next test's wait in app().
            device.runUntil(() -> !Setting_variabel.StatusELSA_1, 5000);
        }
        device.shutdown();
        relay.stop();
        echo.close();
    }

    /** ELSA as its service starts it; a SQL client asks its browser for the port and connects. */
    private Socket app() throws Exception {
        ELSA_MOD._ELSA_UDPServer = new ELSA_UDPServer();
        // PORT and SERVERPORT are assigned before run(), so both must be set between construction
        // and start.
        ELSA_MOD._ELSA_UDPServer.PORT = BROWSER_PORT;
        ELSA_MOD._ELSA_UDPServer.run();
        // The client is pointed at loopback, where the relay listens on RELAY_PORT.
        Setting_variabel.alamat_ip = "127.0.0.1";
        ELSA_MOD.tcpclient = new ELSA_TCPClient(RuntimeEnvironment.getApplication());
        ELSA_MOD.tcpclient.SERVERPORT = RELAY_PORT;
        ELSA_MOD.tcpclient.run();
        // The browser query is sent only after the client reports it has reached the relay.
        assertTrue(device.runUntil(() -> Setting_variabel.StatusELSA_1, 5000));
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.setSoTimeout(5000);
            udp.send(new DatagramPacket(new byte[]{2}, 1, InetAddress.getByName("127.0.0.1"), BROWSER_PORT));
            DatagramPacket answer = new DatagramPacket(new byte[1024], 1024);
            udp.receive(answer);
            // The first three bytes of the answer are skipped and the rest decoded as Cp1252; the
            // port is the digits between ";tcp;" and the next ";", so "...;tcp;40123;..." gives
            // 40123.
            Matcher port = Pattern.compile(";tcp;([0-9]+);").matcher(new String(answer.getData(), 3, answer.getLength() - 3, "Cp1252"));
            assertTrue(port.find());
            return new Socket("127.0.0.1", Integer.parseInt(port.group(1)));
        }
    }

    /** Writes text (one byte a char) to ELSA's local port; returns what comes back. */
    private String through(Socket app, String text) throws Exception {
        // ISO_8859_1 turns each char 0–255 into one byte, so text.length() is also the byte count
        // the wait below expects.
        app.getOutputStream().write(text.getBytes(StandardCharsets.ISO_8859_1));
        InputStream in = app.getInputStream();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Only available bytes are read, so the looper keeps running between polls; the wait ends
        // once as many bytes as were sent have arrived, or after 20 seconds.
        device.runUntil(() -> {
            try {
                while (in.available() > 0) {
                    got.write(in.read());
                }
            } catch (IOException e) {
                // A read error ends the wait early; the partial text is returned and the caller's
                // equality check fails.
                return true;
            }
            return got.size() >= text.length();
        }, 20000);
        return new String(got.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void bytesGoThroughTheRelayToTheTargetAndBack() throws Exception {
        Socket app = app();
        assertEquals("SELECT 1", through(app, "SELECT 1"));
        assertTrue(ELSA_MOD.List_UDPSession.get(0).IsConnected);
        app.close();
        // Closing the app's socket must remove its session from List_UDPSession within five
        // seconds.
        assertTrue(device.runUntil(() -> ELSA_MOD.List_UDPSession.isEmpty(), 5000));
    }

    @Test
    public void aPacketOver200CharsGoesCompressed() throws Exception {
        StringBuilder all = new StringBuilder();
        // Cycles i & 255 twice, so every byte value 0–255 crosses the tunnel.
        for (int i = 0; i < 512; i++) {
            all.append((char) (i & 255));
        }
        try (Socket app = app()) {
            assertEquals(all.toString(), through(app, all.toString()));
            // The last frame ELSA built must read #BEGIN#, four chars of any kind, ";C;", a 0 or
            // 1, the payload and "#END**#"; (?s) lets "." match line breaks in binary data.
            assertTrue(elsa_MemoriSementara.buffer_dari_apps.matches("(?s)#BEGIN#.{4};C;[01];.*#END\\*\\*#"));
            // Being shorter than the 512 input chars shows the frame was compressed.
            assertTrue(elsa_MemoriSementara.buffer_dari_apps.length() < 512);
            // exactly 1024 chars, one full read: sent on without waiting for more
            assertEquals(all.toString() + all, through(app, all.toString() + all));
        }
    }

    @Test
    public void aFrameLongerThanOneReadIsResumedWithContu() throws Exception {
        // Seed 7 makes the 12000-char text identical on every run.
        Random r = new Random(7);
        StringBuilder big = new StringBuilder();
        while (big.length() < 12000) {
            big.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(r.nextInt(62)));
        }
        try (Socket app = app()) {
            assertEquals(big.toString(), through(app, big.toString()));
            // Because 12000 chars exceed one read, the relay must have counted at least one
            // resumed frame.
            assertTrue(relay.contu.get() > 0);
        }
    }

    @Test
    public void afterTheRelayDropsThePacketIsSentAgain() throws Exception {
        try (Socket app = app()) {
            assertEquals("a", through(app, "a"));
            // Stopping the relay drops ELSA's connection, so StatusELSA_1 must go false.
            relay.stop();
            assertTrue(device.runUntil(() -> !Setting_variabel.StatusELSA_1, 5000));
            ElsaRelay again = new ElsaRelay(RELAY_PORT, "127.0.0.1:" + ECHO_PORT);
            // The field is replaced before start, so teardown stops the new relay.
            relay = again;
            // the port may take a moment to be free again
            assertTrue(device.runUntil(() -> {
                try {
                    // start() throws IOException while the port is still bound; returning false
                    // retries on the next poll.
                    again.start();
                    return true;
                } catch (IOException e) {
                    return false;
                }
            }, 5000));
            // ELSA must reconnect to the new relay by itself, and the same app socket must still
            // carry "b" through.
            assertTrue(device.runUntil(() -> Setting_variabel.StatusELSA_1, 5000));
            assertEquals("b", through(app, "b"));
        }
    }
}
