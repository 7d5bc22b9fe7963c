/*
 * Signs in as Ani (ACM_1001), creates groups through the contacts' New dialog and checks the rows
 * the route server stores. It then adds Budi as a member and sends group messages both ways. The
 * budi peer subscribes to the group code taken from his invitation, so it receives what the device
 * publishes, and it publishes replies that the device shows. The last test signs in as Budi
 * instead, with a Peer for ACM_1001 sending him an invitation.
 */
package tt.elsa.com.thumbstalk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J6: creating a group, adding a member, and the group's messages on both sides. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest extends AppTestBase {


    /** Ani signs in and opens her contacts. */
    private void signInToContacts() throws Exception {
        signIn("ani@example.com", "ani123");
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 20000));
        device.click("Contacts");
        // Waiting for Budi Santoso in the contact list shows the contacts have loaded before New
        // is pressed.
        assertTrue(device.runUntil(() -> device.shows("Budi Santoso"), 15000));
    }

    /** The contacts' New button, the dialog filled in, CREATE. */
    private void newGroup(String name, String description) {
        device.click("New");
        assertTrue(device.runUntil(() -> device.shows("CREATE"), 5000));
        device.type("autocom_grupname", name);
        device.type("autocom_deskripsi", description);
        device.click("CREATE");
    }

    @Test
    public void newGroupIsStoredWithItsOwnerAndAnEmptyNameIsRefused() throws Exception {
        signInToContacts();
        // A name of spaces only must be refused with a toast, and no MasterGrup row may be stored.
        newGroup("   ", "nameless");
        // The condition never holds, so this only lets the looper run 500 ms before the toast is
        // read.
        device.runUntil(() -> false, 500);
        assertEquals("You must fill out the data", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows("select count(*) from MasterGrup"));

        newGroup("Weekend Trip", "Sunday hike");
        assertTrue(device.runUntil(() -> device.shows("Weekend Trip"), 10000));
        assertEquals(1, rows("select count(*) from MasterGrup where NamaGrup='Weekend Trip' and OwnerID='ACM_1001' and Deskripsi='Sunday hike'"));
        // The owner must also be stored as a member in DetailGrup.
        assertEquals(1, rows("select count(*) from DetailGrup d, MasterGrup g where d.KodeGrup=g.KodeGrup and d.UserID='ACM_1001'"));
    }

    @Test
    public void memberAddedOnceThenGroupMessagesReachBothSides() throws Exception {
        signInToContacts();
        newGroup("Weekend Trip", "Sunday hike");
        assertTrue(device.runUntil(() -> device.shows("Weekend Trip"), 10000));
        device.click("Weekend Trip");
        assertTrue(device.runUntil(() -> device.isOn(WindowChatGrupActivity.class), 5000));
        device.click("view_foto");
        assertTrue(device.runUntil(() -> device.isOn(ViewGrupProfileActivity.class) && device.shows("Budi Santoso"), 10000));
        assertTrue(device.shows("Sunday hike"));
        device.click("checkBox");
        // The add button is pressed twice; the single DetailGrup row checked below shows the
        // second press adds nothing.
        device.click("btn_add");
        device.click("btn_add");
        assertTrue(device.runUntil(() -> !device.shows("Budi Santoso"), 10000));
        String inv = budi.next("INVGRUP");
        assertNotNull(inv);
        // The group code is read from Budi's invitation, then used for the row check, his
        // subscription and the message fields.
        String kodeGrup = ChatService.Ambil(inv, "grup");
        assertEquals("Weekend Trip", ChatService.Ambil(inv, "nama"));
        assertEquals(1, rows("select count(*) from DetailGrup where UserID='ACM_1002' and KodeGrup='" + kodeGrup + "'"));

        // Budi subscribes to the group's topic so that next("SEND") receives what the device
        // publishes to the group.
        budi.subscribe(kodeGrup);
        device.back();
        assertTrue(device.runUntil(() -> device.isOn(WindowChatGrupActivity.class), 5000));
        device.type("editText_input", "Who brings water?");
        device.click("btn_accept");
        String sent = budi.next("SEND");
        assertEquals("Who brings water?", ChatService.Ambil(sent, "pesan"));
        assertEquals(kodeGrup, ChatService.Ambil(sent, "grup"));

        // The group message comes from the send() template with its empty grup tag filled in and
        // its placeholder sender name replaced, so the row shows Budi Santoso.
        budi.send(kodeGrup, send("SACM_1002/D" + kodeGrup + "/1", "ACM_1002", kodeGrup, "I do").replace("<grup></grup>", "<grup>" + kodeGrup + "</grup>")
                .replace("<nama>Someone</nama>", "<nama>Budi Santoso</nama>"));
        assertTrue(device.runUntil(() -> device.shows("I do"), 5000));
        assertTrue(device.shows("Budi Santoso"));

        // Deleting Budi's message by long press must remove only that row and leave Ani's own
        // message.
        device.hold("I do");
        device.click("Delete");
        device.click("YES");
        assertTrue(device.runUntil(() -> !device.shows("I do"), 5000));
        assertTrue(device.shows("Who brings water?"));
    }

    @Test
    public void invitedMemberGetsTheGroupItsTopicAndANotification() throws Exception {
        signIn("budi@example.com", "budi123");
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class) && Setting_variabel.mService != null
                && Setting_variabel.mService.koneksiUtama != null && Setting_variabel.mService.koneksiUtama.isConnected(), 20000));
        // The condition never holds; this lets the looper run half a second after connecting,
        // before the invitation arrives.
        device.runUntil(() -> false, 500);
        Peer ani = new Peer("ACM_1001");
        try {
            ani.send("ACM_1002", "<INVGRUP><grup>G1001-trip</grup><owner>ACM_1001</owner><nama>Weekend Trip</nama></INVGRUP>");
            assertTrue(device.runUntil(() -> device.notification() != null, 5000));
            device.click("Contacts");
            assertTrue(device.runUntil(() -> device.shows("Weekend Trip"), 5000));
            // The invitation must store the group's code as a subscription in the device's
            // DaftarLangganan table.
            android.database.Cursor cur = ChatActivity.datasource.mDb.rawQuery("select * from DaftarLangganan where Langganan='G1001-trip'", null);
            assertEquals(1, cur.getCount());
            cur.close();
        } finally {
            // The peer is closed in finally, so its connection ends even when an assertion fails.
            ani.close();
        }
    }
}
