/*
 * Robolectric tests driving the app through AppTestBase's device. Two tests open a chat with Budi,
 * connect a raw socket to the ACP listener, and check both directions of an ACP exchange: app to
 * friend, and a card's accept back to the app. The other two boot the device and check which
 * services are registered.
 */
package tt.elsa.com.thumbstalk;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Arrays;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa.ELSA_MOD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 (the ACP listener and cards) and J15 (the boot start and the wake-up alarm). */
@RunWith(RobolectricTestRunner.class)
public class AcpTest extends AppTestBase {

    /** A local ACP app on ListenerService's port. */
    static class AcpApp implements AutoCloseable {
        /**
         * The socket connects in the field initialiser, so building an AcpApp fails at once if
         * nothing listens on port 2112. Cp1252 is used for both directions.
         */
        final Socket socket = new Socket("127.0.0.1", 2112);
        final Writer out = new OutputStreamWriter(socket.getOutputStream(), "Cp1252");
        final Reader in = new InputStreamReader(socket.getInputStream(), "Cp1252");
        final StringBuilder heard = new StringBuilder();

        AcpApp() throws Exception {
            // The 200 ms read timeout makes each read in hears return, so runUntil can keep the
            // device running between polls.
            socket.setSoTimeout(200);
        }

        void send(String s) throws Exception {
            out.write(s);
            out.flush();
        }

        /** Whether the listener said this within the time, while the device runs. */
        boolean hears(String s, AppTestBase t) {
            return t.device.runUntil(() -> {
                try {
                    char[] b = new char[1024];
                    // Text collects in heard across calls, so a later hears also finds text that
                    // arrived during an earlier one.
                    int n = in.read(b);
                    if (n > 0) {
                        heard.append(b, 0, n);
                    }
                } catch (Exception e) {
                    // nothing yet
                }
                return heard.indexOf(s) >= 0;
            }, 10000);
        }

        @Override
        public void close() throws Exception {
            socket.close();
        }
    }

    @Test
    public void localAcpAppGetsNoLicenceAndItsRequestReachesTheFriend() throws Exception {
        openChatWithBudi();
        // The listener starts asynchronously after the chat opens, so its field is polled.
        assertTrue(device.runUntil(() -> Setting_variabel.mService.tcpserverACP != null, 5000));
        // only apps on the device itself reach the listener, not other hosts on the network
        java.lang.reflect.Field listening = ListenerService.class.getDeclaredField("serverSocket");
        listening.setAccessible(true);
        assertTrue(((ServerSocket) listening.get(Setting_variabel.mService.tcpserverACP)).getInetAddress().isLoopbackAddress());
        try (AcpApp app = new AcpApp()) {
            app.send("<GET>LIC</GET>");
            assertTrue(app.hears("<RLIC>0</RLIC>", this));
            // the request comes in two reads
            app.send("<STARTACPTT><ACPTT><e_asal>hr@example.com</e_asal><e_dest>budi@example.com</e_dest><type>Leave request</type>");
            // The 300 ms of device time between the halves is what makes them arrive as separate
            // reads.
            device.runUntil(() -> false, 300);
            app.send("<des>2 days off</des><paket>LEAVE#17</paket></ACPTT>");
            assertTrue(app.hears("<ACKACPTT>OK</ACKACPTT>", this));
            // budi.next returns Budi's next ACP packet. Its pesan holds the app's paket value, and
            // its type the type value.
            String p = budi.next("ACP");
            assertNotNull(p);
            assertEquals("LEAVE#17", ChatService.Ambil(p, "pesan"));
            assertEquals("Leave request", ChatService.Ambil(p, "type"));
        }
        // once the app has gone, the listener waits for the next one without going a call deeper
        assertFalse(device.runUntil(() -> Thread.getAllStackTraces().values().stream().anyMatch(st -> Arrays.stream(st)
                .filter(f -> f.getMethodName().equals("ketika_accept")).count() > 1), 2000));
    }

    @Test
    public void acceptOnAnAcpCardGoesBackToTheAcpApp() throws Exception {
        openChatWithBudi();
        assertTrue(device.runUntil(() -> Setting_variabel.mService.tcpserverACP != null, 5000));
        try (AcpApp app = new AcpApp()) {
            // The kode is built by generate_kodepesan from Budi's and Ani's ids, so the packet
            // reads as an ACP card from Budi to Ani.
            budi.send("ACM_1001", "<ACP><kode>" + Setting_variabel.generate_kodepesan("ACM_1002", "ACM_1001") + "</kode><id_asal>ACM_1002</id_asal>"
                    + "<id_tujuan>ACM_1001</id_tujuan><e_asal>hr@example.com</e_asal><type>Leave request</type><des>2 days off</des>"
                    + "<nama>Budi Santoso</nama><pesan>LEAVE#17</pesan></ACP>");
            assertTrue(device.runUntil(() -> device.shows("2 days off") && device.visible("btn_acp_accept"), 10000));
            device.click("btn_acp_accept");
            // Accepting writes the card's pesan back to the connected ACP app, closed by the
            // ACPPAK tag. The local ACP row's Aksi then becomes '1'.
            assertTrue(app.hears("LEAVE#17</ACPPAK>", this));
            assertTrue(device.runUntil(() -> device.shows("This task has been accepted"), 5000));
            assertTrue(device.runUntil(() -> rowsLocal("select count(*) from ACP where Aksi='1'") == 1, 5000));
        }
    }

    /**
     * Returns the first column of the first row. It relies on the query yielding a row, which
     * count(*) always does.
     */
    private int rowsLocal(String sql) {
        android.database.Cursor cur = ChatActivity.datasource.mDb.rawQuery(sql, null);
        cur.moveToFirst();
        int n = cur.getInt(0);
        cur.close();
        return n;
    }

    @Test
    public void bootStartsTheChatServiceAndElsa() {
        device.boot();
        // The condition is always false, so this just runs the device for 500 ms to let boot
        // handling start the services.
        device.runUntil(() -> false, 500);
        assertTrue(device.services.containsKey(ChatService.class.getName()));
        assertTrue(device.services.containsKey(ELSA_MOD.class.getName()));
    }

    @Test
    public void theWakeUpAlarmStartsTheChatServiceAgain() {
        device.boot();
        device.runUntil(() -> false, 500);
        // The service is stopped directly, so only the alarm can bring it back.
        RuntimeEnvironment.getApplication().stopService(new Intent(RuntimeEnvironment.getApplication(), ChatService.class));
        device.runUntil(() -> false, 200);
        assertFalse(device.services.containsKey(ChatService.class.getName()));
        // Advances the main looper's clock by 61 seconds, so delayed work due within that span
        // runs; here that restarts ChatService.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        device.runUntil(() -> false, 200);
        assertTrue(device.services.containsKey(ChatService.class.getName()));
    }
}
