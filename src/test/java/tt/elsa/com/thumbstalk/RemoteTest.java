/*
 * Tests the Remote tab against a P2PServer listening on port 18183. Before each test the server
 * starts and the app's p2p Client is pointed at it; afterwards the server stops and the default
 * port is restored. openRemote signs Ani in and waits until her ID is filled in. The tests check
 * how that ID is grouped, the info exchange with a raw socket acting as the partner's tablet, and
 * the checks on a typed partner ID.
 */
package tt.elsa.com.thumbstalk;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import stubs.P2PServer;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.p2p.Client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J13: the remote screen's own ID from the p2p server, and asking for a partner's info. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest extends AppTestBase {

    static final int P2P_PORT = 18183;
    P2PServer p2p;

    @Before
    public void setUpP2P() throws Exception {
        // SERVERPORT is set before sign-in, so the app's p2p client connects to this server rather
        // than to the default port.
        Client.SERVERPORT = P2P_PORT;
        p2p = new P2PServer(P2P_PORT);
        p2p.start();
    }

    @After
    public void tearDownP2P() throws Exception {
        p2p.stop();
        // SERVERPORT is static and outlives the test, so it is put back for later tests.
        Client.SERVERPORT = P2PServer.DEFAULT_PORT;
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** Ani signs in and opens the Remote tab; returns once her ID shows. */
    private void openRemote() throws Exception {
        signIn("ani@example.com", "ani123");
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 20000));
        device.click("Remote");
        assertTrue(device.runUntil(() -> !text("textview_id").isEmpty(), 10000));
    }

    private void enterPartner(String id) {
        device.click("textview_partnerid");
        assertTrue(device.runUntil(() -> device.shows("OK"), 5000));
        device.type("email", id);
        device.click("OK");
        // A condition that never holds makes runUntil run the device for 300 ms, so the dialog's
        // OK is processed before the test checks the result.
        device.runUntil(() -> false, 300);
    }

    @Test
    public void ownIdShowsInGroupsOfThree() throws Exception {
        openRemote();
        // The nine digits 100000001 are shown as three groups of three, each preceded by two
        // spaces.
        assertEquals("  100  000  001", text("textview_id"));
        assertEquals("100000001", Setting_variabel.ClientID);
        assertEquals("Ani Lestari", Setting_variabel.ClientName);
    }

    @Test
    public void partnersInfoComesBackForItsId() throws Exception {
        openRemote();
        try (Socket tablet = new Socket("127.0.0.1", P2P_PORT)) {
            // The socket registers itself with a tab-separated INFO line: name, internal IP,
            // internal port and a comma list of addresses. The server's first reply carries the ID
            // it assigned in the third tab field.
            new PrintWriter(tablet.getOutputStream(), true).println("INFO\tBudi Tablet\t10.0.0.7\t5000\t10.0.0.7,192.168.1.7");
            String id = new BufferedReader(new InputStreamReader(tablet.getInputStream())).readLine().split("\t")[2];
            enterPartner(id);
            assertEquals(id, text("textview_partnerid"));
            List<String> info = new ArrayList<>();
            // The listener is installed before btn_connect is clicked, so it is in place when the
            // response comes back.
            Setting_variabel.clientp2p.setOnTanyaInfoResponListener((name, ID, extIP, extPort, intIP, intPort, alamat) ->
                    info.add(name + " " + ID + " " + extIP + " " + (extPort == tablet.getLocalPort()) + " " + intIP + ":" + intPort + " " + alamat));
            device.click("btn_connect");
            assertTrue(device.runUntil(() -> !info.isEmpty(), 5000));
            assertEquals("Budi Tablet " + id + " 127.0.0.1 true 10.0.0.7:5000 [10.0.0.7, 192.168.1.7]", info.get(0));
        }
    }

    @Test
    public void partnerIdMustBeANumberOtherThanTheOwnId() throws Exception {
        openRemote();
        enterPartner("abc");
        assertEquals("Please fill the correct partner's ID", ShadowToast.getTextOfLatestToast());
        // Ani's own ID typed with spaces is still refused, and the field is left empty afterwards.
        enterPartner("100 000 001");
        assertEquals("You are not allowed to remote this Device. Please use the correct partner's ID", ShadowToast.getTextOfLatestToast());
        assertEquals("", text("textview_partnerid"));
    }
}
