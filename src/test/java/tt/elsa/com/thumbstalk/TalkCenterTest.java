/*
 * Tests talk-center chats over the MQTT broker, with a Peer taking the other side on its own
 * topic. sendCom builds a SEND packet from ChatService.Tag fields, and the app's outgoing packets
 * are read with ChatService.Ambil. Each test signs in and waits until ChatService's main
 * connection is up, then exchanges packets. It checks both what the screen shows and what the peer
 * receives. The addresses involved are the company topic CMP01, the customer topic CMP01_split_
 * plus the customer's ID, that topic with _RZ added for answers, and users' own IDs for private
 * responses.
 */
package tt.elsa.com.thumbstalk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J7, J8: the talk center (customer and staff sides) and the private response. */
@RunWith(RobolectricTestRunner.class)
public class TalkCenterTest extends AppTestBase {

    /**
     * Fields go in the order kode, id_asal, id_tujuan, kode_img, com, grup, nama, pesan, with
     * kode_img and grup empty. Callers build kode with Setting_variabel.generate_kodepesan.
     */
    static String sendCom(String kode, String from, String to, String com, String nama, String text) {
        return "<SEND>" + ChatService.Tag("kode", kode) + ChatService.Tag("id_asal", from) + ChatService.Tag("id_tujuan", to)
                + ChatService.Tag("kode_img", "") + ChatService.Tag("com", com) + ChatService.Tag("grup", "")
                + ChatService.Tag("nama", nama) + ChatService.Tag("pesan", text) + "</SEND>";
    }

    private void signInAndWaitForBroker(String email, String password) throws Exception {
        Setting_variabel.list_daftar_mywork.clear(); // static: what an earlier test's sign-in left
        signIn(email, password);
        // The test waits for koneksiUtama to be connected, so any peer packet is published only
        // after the app can receive it.
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class) && Setting_variabel.mService != null
                && Setting_variabel.mService.koneksiUtama != null && Setting_variabel.mService.koneksiUtama.isConnected(), 20000));
    }

    @Test
    public void customerWritesToTheCompanyAndReadsItsAnswer() throws Exception {
        // Subscribes to CMP01, the topic a customer's messages to the company go to.
        Peer staff = new Peer("CMP01");
        try {
            signInAndWaitForBroker("ani@example.com", "ani123");
            searchMaju();
            device.click("Toko Maju Support");
            assertTrue(device.runUntil(() -> device.isOn(WindowChatPublicV2Activity.class), 5000));
            // Runs the device for 500 ms after the chat window opens, before typing.
            device.runUntil(() -> false, 500);
            device.type("editText_input", "Is my order shipped?");
            device.click("btn_accept");
            String p = staff.next("SEND");
            assertNotNull(p);
            // The sender is the company ID joined by _split_ to Ani's ID, ACM_1001.
            assertEquals("CMP01_split_ACM_1001", ChatService.Ambil(p, "id_asal"));
            assertEquals("Is my order shipped?", ChatService.Ambil(p, "pesan"));
            // The answer is published on the customer's topic with _RZ added. Its kode is
            // generated from Citra's ID ACM_1003 joined with CMP01.
            staff.send("CMP01_split_ACM_1001_RZ", sendCom(Setting_variabel.generate_kodepesan("ACM_1003_CMP01", "CMP01_split_ACM_1001"), "CMP01", "CMP01_split_ACM_1001", "CMP01", "Citra Dewi", "Yes, it left today"));
            // the answer is signed by the staff member who wrote it
            assertTrue(device.runUntil(() -> device.shows("Yes, it left today") && device.shows("Citra Dewi"), 15000));

            // From here the same conversation must be reachable from the chat list and from
            // Contacts, and each route must show the answer.
            device.back();
            assertTrue(device.runUntil(() -> device.isOn(SearchPublicAccountActivity.class), 5000));
            device.back();
            assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 5000));
            device.click("btn_chat");
            assertTrue(device.runUntil(() -> device.shows("Toko Maju Support"), 5000));
            device.click("Toko Maju Support");
            assertTrue(device.runUntil(() -> device.isOn(WindowChatPublicV2Activity.class) && device.shows("Citra Dewi"), 5000));
            device.back();
            assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 5000));
            device.click("Contacts");
            // The test waits until a non-header PUBLIC row for the account is in list_model_teman,
            // so the scroll below has a row to reach.
            assertTrue(device.runUntil(() -> Setting_variabel.list_model_teman.stream()
                    .anyMatch(m -> m.TipeAkun.equals("PUBLIC") && !m.IsHeader && m.NamaTeman.equals("Toko Maju Support")), 5000));
            // the account is the last row: the user scrolls down to it
            ((android.support.v7.widget.RecyclerView) device.find("recycler_contact")).scrollToPosition(Setting_variabel.list_model_teman.size() - 1);
            assertTrue(device.runUntil(() -> device.shows("Toko Maju Support"), 5000));
            device.click("Toko Maju Support");
            assertTrue(device.runUntil(() -> device.isOn(WindowChatPublicV2Activity.class) && device.shows("Yes, it left today"), 5000));
        } finally {
            staff.close();
        }
    }

    @Test
    public void staffAnswersACustomerFromTheChatList() throws Exception {
        // Subscribes to the _RZ topic of customer ACM_1002, where the staff's answer is expected.
        Peer customer = new Peer("CMP01_split_ACM_1002_RZ");
        try {
            signInAndWaitForBroker("citra@example.com", "citra123");
            // A non-empty list_daftar_mywork means Citra's staff membership has loaded; one more
            // second of device time follows before the customer writes.
            assertTrue(device.runUntil(() -> !Setting_variabel.list_daftar_mywork.isEmpty(), 15000));
            device.runUntil(() -> false, 1000);
            // The customer writes to the company topic CMP01, not to Citra's own ID.
            customer.send("CMP01", sendCom(Setting_variabel.generate_kodepesan("CMP01_split_ACM_1002", "CMP01"), "CMP01_split_ACM_1002", "CMP01", "CMP01", "Budi Santoso", "Do you ship to Bandung?"));
            device.click("btn_chat");
            assertTrue(device.runUntil(() -> device.shows("Do you ship to Bandung?"), 15000));
            device.click("Budi Santoso");
            assertTrue(device.runUntil(() -> device.isOn(WindowChatPublicV2Activity.class) && device.shows("Do you ship to Bandung?"), 5000));
            device.type("editText_input", "Yes, we do");
            device.click("btn_accept");
            String p = customer.next("SEND");
            assertNotNull(p);
            // The answer goes out under the company ID CMP01, not under Citra's.
            assertEquals("CMP01", ChatService.Ambil(p, "id_asal"));
            assertEquals("Yes, we do", ChatService.Ambil(p, "pesan"));
        } finally {
            customer.close();
        }
    }

    @Test
    public void staffOpeningItsOwnCompanyIsWarned() throws Exception {
        signInAndWaitForBroker("citra@example.com", "citra123");
        assertTrue(device.runUntil(() -> !Setting_variabel.list_daftar_mywork.isEmpty(), 15000));
        searchMaju();
        device.click("Toko Maju Support");
        assertTrue(device.runUntil(() -> device.shows("You are staff of this talk center: chats from its customers come to your chat list."), 5000));
        // The warning replaces the chat window, which never opens.
        assertFalse(device.isOn(WindowChatPublicV2Activity.class));
    }

    @Test
    public void privateResponseExchange() throws Exception {
        // Subscribes to Citra's own topic, ACM_1003, where Ani's reply is expected.
        Peer citra = new Peer("ACM_1003");
        try {
            signInAndWaitForBroker("ani@example.com", "ani123");
            // Sent straight to Ani's topic ACM_1001 with com set to CMP01, so it arrives as a
            // private response from that company.
            citra.send("ACM_1001", sendCom(Setting_variabel.generate_kodepesan("ACM_1003", "ACM_1001"), "ACM_1003", "ACM_1001", "CMP01", "Citra Dewi", "About your complaint"));
            assertTrue(device.runUntil(() -> device.shows("About your complaint"), 15000));
            device.click("Citra Dewi");
            assertTrue(device.runUntil(() -> device.isOn(WindowChatPublicActivity.class) && device.shows("Citra Dewi (Private Response)"), 5000));
            device.type("editText_input", "Thank you");
            device.click("btn_accept");
            String p = citra.next("SEND");
            assertNotNull(p);
            // The reply carries the company in com, so Citra can tell which talk center it belongs
            // to.
            assertEquals("CMP01", ChatService.Ambil(p, "com"));
            assertEquals("Thank you", ChatService.Ambil(p, "pesan"));
        } finally {
            citra.close();
        }
    }
}
