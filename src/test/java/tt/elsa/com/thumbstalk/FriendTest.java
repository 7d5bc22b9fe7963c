/*
 * Drives the app under Robolectric as Citra (ACM_1003) and checks friend requests sent to Budi
 * (ACM_1002). The paths covered are search by name, invite by e-mail, QR scan and accepting a
 * request from a notification. Packets that reach Budi's peer are taken with budi.next("FREQ") and
 * their fields read with ChatService.Ambil. rows() checks what the route server stored. Native
 * graphics let the QR bitmaps be drawn, saved to files and scanned back.
 */
package tt.elsa.com.thumbstalk;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J10, J11: adding friends by name, e-mail and QR code; answering a request from the notification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendTest extends AppTestBase {

    /** Citra, who has no friends yet, opens Add friend from her contacts. */
    private void openAddFriend() throws Exception {
        signIn("citra@example.com", "citra123");
        // Add friend is opened only once the service's main connection reports connected, so
        // requests sent during the test have a live connection to go out on.
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class) && Setting_variabel.mService != null
                && Setting_variabel.mService.koneksiUtama != null && Setting_variabel.mService.koneksiUtama.isConnected(), 20000));
        device.click("Contacts");
        assertTrue(device.runUntil(() -> device.shows("Add"), 15000));
        device.click("Add");
        assertTrue(device.runUntil(() -> device.isOn(AddFriendActivity.class), 5000));
    }

    @Test
    public void findByNameSendsARequestOnce() throws Exception {
        openAddFriend();
        // A two-letter query must be refused with the three-character minimum message.
        device.type("email", "bu");
        device.enter("email");
        assertTrue(device.runUntil(() -> device.shows("You must enter min 3 character"), 5000));
        device.click("OK");
        device.type("email", "budi");
        device.enter("email");
        assertTrue(device.runUntil(() -> device.shows("Budi Santoso") && device.visible("btn_add"), 10000));
        device.click("btn_add");
        assertTrue(device.runUntil(() -> device.shows("Your request has been sent to Budi Santoso"), 5000));
        // The request must reach Budi with status REQ and source ACM_1003, and exactly one pending
        // REQ row from ACM_1003 to ACM_1002 must exist.
        String p = budi.next("FREQ");
        assertNotNull(p);
        assertEquals("REQ", ChatService.Ambil(p, "status"));
        assertEquals("ACM_1003", ChatService.Ambil(p, "id_asal"));
        assertEquals(1, rows("select count(*) from PendingRequest where SourceID='ACM_1003' and DestinationID='ACM_1002' and StatusRequest='REQ'"));

        device.click("OK");
        // Searching again still finds Budi, but the add button stays hidden while the request is
        // pending.
        device.type("email", "budi");
        device.enter("email");
        assertTrue(device.runUntil(() -> device.shows("Budi Santoso"), 10000));
        assertFalse(device.visible("btn_add"));

        // An unknown name shows the not-found message, and after it is dismissed the earlier
        // result is gone too.
        device.type("email", "xyzq");
        device.enter("email");
        assertTrue(device.runUntil(() -> device.shows("Could not found \"xyzq\""), 10000));
        device.click("OK");
        assertFalse(device.shows("Budi Santoso"));
    }

    @Test
    public void inviteByEmailAndAnUnknownEmail() throws Exception {
        openAddFriend();
        device.click("Email");
        // The condition never holds, so this only lets the looper run for 500 ms while the Email
        // tab appears.
        device.runUntil(() -> false, 500);
        device.type("email", "nobody@example.com");
        device.click("btn_invite");
        assertTrue(device.runUntil(() -> device.shows("Could not invite \"nobody@example.com\""), 10000));
        device.click("OK");
        device.type("email", "budi@example.com");
        device.click("btn_invite");
        assertTrue(device.runUntil(() -> device.shows("Your request has been sent to \"budi@example.com\""), 10000));
        assertEquals("REQ", ChatService.Ambil(budi.next("FREQ"), "status"));
    }

    @Test
    public void scanningAFriendsQrCodeInvitesThem() throws Exception {
        openAddFriend();
        openQrTab();
        // Citra's own QR code is captured from the screen; scanning it must be refused with her
        // own address in the message.
        File own = new File("target/citras-qr-tab.png");
        device.screenshot(own);
        device.scan(own);
        assertTrue(device.runUntil(() -> device.shows("Could not invite \"citra@example.com\""), 10000));
        device.click("OK");

        File budis = budisQrCode();
        device.scan(budis);
        device.scan(budis); // the camera still sees the code while the request goes out
        assertEquals("REQ", ChatService.Ambil(budi.next("FREQ"), "status"));
        device.runUntil(() -> false, 2000);
        // Two scans of the same code must leave only one dialog showing.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void addingTriesTheSecondServerAndEndsWhenBothAnswerNothing() throws Exception {
        // The URLs are static and shared with later tests, so they are saved here and restored in
        // finally.
        String online = Setting_variabel.url_online, online2 = Setting_variabel.url_online2;
        try {
            openAddFriend();
            // the first server cannot be reached: the second answers
            Setting_variabel.url_online = "127.0.0.1:1/download/thumbstalkroute2.php";
            device.type("email", "budi");
            device.enter("email");
            assertTrue(device.runUntil(() -> device.shows("Budi Santoso"), 15000));

            // both servers answer with an empty body: each is asked once
            Setting_variabel.url_online = Setting_variabel.url_online2 = "www.settings-host.example/root.php";
            device.type("email", "budi");
            device.enter("email");
            // An empty body from both servers ends the search with this message instead of
            // retrying.
            assertTrue(device.runUntil(() -> device.shows("Cannot reach the server, please try again"), 10000));
            device.click("OK");
            device.click("Email");
            device.runUntil(() -> false, 500);
            device.type("email", "budi@example.com");
            device.click("btn_invite");
            // The e-mail invite fails with "Could not invite" when neither server answers.
            assertTrue(device.runUntil(() -> device.shows("Could not invite \"budi@example.com\""), 10000));
            device.click("OK");
            openQrTab();
            File budis = budisQrCode();
            device.scan(budis);
            // The QR scan fails the same way, with Budi's address taken from the code.
            assertTrue(device.runUntil(() -> device.shows("Could not invite \"budi@example.com\""), 10000));
        } finally {
            Setting_variabel.url_online = online;
            Setting_variabel.url_online2 = online2;
        }
    }

    /** Add friend's QR Code tab, once it shows the user's own code. */
    private void openQrTab() {
        device.click("QR Code");
        assertTrue(device.runUntil(() -> ((ImageView) device.find("img_qr_code_image")).getDrawable() != null, 10000));
    }

    /** A picture of Budi's QR code, as his QR Code tab shows it. */
    private static File budisQrCode() throws IOException {
        File budis = new File("target/budis-qr.png");
        try (FileOutputStream out = new FileOutputStream(budis)) {
            // The payload joins an e-mail, a user ID and a third field with "<split>" and is drawn
            // at 512; PNG at quality 100 is lossless, so the scan reads back the same text.
            new Fragment_AddFriend_QR().generateQRCode("budi@example.com<split>ACM_1002<split>1234*+3EA", 512).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return budis;
    }

    @Test
    public void requestAcceptedFromTheNotificationMakesBothFriends() throws Exception {
        try (java.sql.Statement st = server.route.db.createStatement()) {
            // A pending request from Budi to Citra is put straight into the route server's
            // database, so accepting it finds a matching row.
            st.executeUpdate("insert into PendingRequest (SourceID, DestinationID, StatusRequest) values ('ACM_1002', 'ACM_1003', 'REQ')");
        }
        openAddFriend();
        device.back();
        // Budi's peer publishes a REQ on Citra's topic ACM_1003, which must raise a notification.
        budi.send("ACM_1003", "<FREQ><id_asal>ACM_1002</id_asal><id_tujuan>ACM_1003</id_tujuan><status>REQ</status><nama>Budi Santoso</nama></FREQ>");
        assertTrue(device.runUntil(() -> device.notification() != null, 10000));
        device.tapNotification();
        assertTrue(device.runUntil(() -> device.isOn(NotifikasiActivity.class) && device.shows("Budi Santoso"), 10000));
        device.click("btn_accept");
        device.click("YES");
        // Accepting sends ACP back to Budi.
        assertEquals("ACP", ChatService.Ambil(budi.next("FREQ"), "status"));
        // Two DetailTeman rows are expected, one for each direction of the friendship.
        assertEquals(2, rows("select count(*) from DetailTeman where (UserID='ACM_1002' and TemanID='ACM_1003') or (UserID='ACM_1003' and TemanID='ACM_1002')"));
        assertTrue(device.runUntil(() -> !device.visible("btn_accept"), 5000));
        device.back();
        // Back on the main screen, Budi must now be listed.
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class) && device.shows("Budi Santoso"), 10000));
    }
}
