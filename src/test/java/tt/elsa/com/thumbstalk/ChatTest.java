/*
 * Robolectric tests that sign Ani in and drive her screens through the device, while Peer objects
 * on the broker play Budi and Citra. Each test checks three things: what the screen shows, which
 * packets the peers receive, and what the local HistoryChat table or the shared Setting_variabel
 * lists hold. Helpers at the end read notification ids and live Timer threads.
 */
package tt.elsa.com.thumbstalk;

import android.app.Notification;
import android.database.Cursor;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 and J5 (text): the main screen, and a one-to-one chat with another user on the broker. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestBase {


    @Test
    public void mainScreenListsFriendsAndOpensTheirChat() throws Exception {
        signIn("ani@example.com", "ani123");
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 20000));
        // A fresh sign-in has no history, so the home screen shows its empty text.
        assertTrue(device.runUntil(() -> device.shows("No chats yet"), 5000));
        device.click("Contacts");
        assertTrue(device.runUntil(() -> device.shows("Budi Santoso") && device.shows("Busy"), 15000));
        assertTrue(device.shows("FRIENDS") && device.shows("GROUPS") && device.shows("PUBLIC ACCOUNTS"));
        assertFalse(device.shows("Citra Dewi"));
        device.click("Budi Santoso");
        assertTrue(device.runUntil(() -> device.isOn(WindowChatActivity.class), 5000));
        // Index 0 of list_window_chat is the window just opened, and its destination must be
        // Budi's id.
        assertEquals("ACM_1002", Setting_variabel.list_window_chat.get(0).UserIDTujuan);
        assertTrue(device.shows("Budi Santoso"));
    }

    @Test
    public void twoUsersExchangeTextAndStatusMovesToRead() throws Exception {
        openChatWithBudi();
        device.type("editText_input", "Hello Budi");
        // Typing alone, before any send tap, sends Budi a TYPE packet with status 1.
        assertTrue(budi.next("TYPE").contains("<status>1</status>"));
        device.click("btn_accept");
        String sent = budi.next("SEND");
        assertNotNull(sent);
        assertEquals("Hello Budi", ChatService.Ambil(sent, "pesan"));
        assertEquals("Ani Lestari", ChatService.Ambil(sent, "nama"));
        // The kode of the sent message is reused, so the POST receipts Budi sends back refer to
        // this message.
        String kode = ChatService.Ambil(sent, "kode");
        assertTrue(device.runUntil(() -> device.shows("Sent"), 5000));
        // The label moves Sent, then D gives Delivered, then R gives Read.
        budi.send("ACM_1001", post(kode, "D", "ACM_1002", "ACM_1001"));
        assertTrue(device.runUntil(() -> device.shows("Delivered"), 5000));
        budi.send("ACM_1001", post(kode, "R", "ACM_1002", "ACM_1001"));
        assertTrue(device.runUntil(() -> device.shows("Read"), 5000));

        budi.send("ACM_1001", "<TYPE><id_asal>ACM_1002</id_asal><id_tujuan>ACM_1001</id_tujuan><status>1</status></TYPE>");
        assertTrue(device.runUntil(() -> device.shows("[typing...]"), 5000));
        // The tags in the text must show literally, so the message is not rendered as HTML.
        budi.send("ACM_1001", send("SACM_1002/DACM_1001/1", "ACM_1002", "ACM_1001", "Hi <b>Ani</b>"));
        assertTrue(device.runUntil(() -> device.shows("Hi <b>Ani</b>"), 5000));
        // On receipt the app answers with D first, then R, because Budi's window is open.
        String read = budi.next("POST");
        assertEquals("SACM_1002/DACM_1001/1", ChatService.Ambil(read, "kode"));
        assertEquals("D", ChatService.Ambil(read, "status"));
        assertEquals("R", ChatService.Ambil(budi.next("POST"), "status"));
        // Index 0 of the home list holds the latest message of the conversation.
        assertEquals("Hi <b>Ani</b>", Setting_variabel.list_model_chat_home.get(0).Pesan);
    }

    @Test
    public void statusNeverMovesBackFromRead() throws Exception {
        openChatWithBudi();
        device.type("editText_input", "Late receipt");
        device.click("btn_accept");
        String kode = ChatService.Ambil(budi.next("SEND"), "kode");
        budi.send("ACM_1001", post(kode, "R", "ACM_1002", "ACM_1001"));
        assertTrue(device.runUntil(() -> device.shows("Read"), 5000));
        // A D that arrives after R must leave both the label and the stored Status at R.
        budi.send("ACM_1001", post(kode, "D", "ACM_1002", "ACM_1001"));
        device.runUntil(() -> false, 1000);
        assertTrue(device.shows("Read"));
        assertFalse(device.shows("Delivered"));
        Cursor cur = ChatActivity.datasource.mDb.rawQuery("select Status,KodeIMG,Path from HistoryChat where KodeChat=?", new String[]{kode});
        assertTrue(cur.moveToFirst());
        assertEquals("R", cur.getString(0));
        // For a text message KodeIMG and Path are stored as empty strings, not null.
        assertEquals("", cur.getString(1));
        assertEquals("", cur.getString(2));
        cur.close();
    }

    @Test
    public void messageForAnotherConversationStaysOutOfTheWindowAndNotifies() throws Exception {
        // Citra is a second peer; the finally block closes her connection even when an assertion
        // fails.
        Peer citra = new Peer("ACM_1003");
        try {
            openChatWithBudi();
            citra.send("ACM_1001", send("SACM_1003/DACM_1001/1", "ACM_1003", "ACM_1001", "Are you there?"));
            assertTrue(device.runUntil(() -> device.notification() != null, 5000));
            assertFalse(device.shows("Are you there?"));
            // The notification id comes from getUniqueInteger of the sender's id, so each sender
            // has its own notification.
            assertEquals(Setting_variabel.getUniqueInteger("ACM_1003"), shadowId());
            assertEquals("ACM_1003", Setting_variabel.list_model_chat_home.get(0).UserID);
            // JmlPesanBaru counts the unread messages, and Citra's conversation moves to the top
            // of the home list.
            assertEquals(1, Setting_variabel.list_model_chat_home.get(0).JmlPesanBaru);
            // The app sends D while the window stays closed. R follows only after the notification
            // is tapped and the message is shown.
            assertEquals("D", ChatService.Ambil(citra.next("POST"), "status"));

            device.tapNotification();
            assertTrue(device.runUntil(() -> device.isOn(WindowChatActivity.class) && device.shows("Are you there?"), 5000));
            assertTrue(device.shows("Someone"));
            assertEquals("R", ChatService.Ambil(citra.next("POST"), "status"));
        } finally {
            citra.close();
        }
    }

    /**
     * Matches the active notification that is the same object device.notification returns, and
     * gives its id, or 0 when none matches.
     */
    private int shadowId() {
        android.app.NotificationManager nm = (android.app.NotificationManager) ChatActivity.context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Notification n = device.notification();
        for (android.service.notification.StatusBarNotification s : nm.getActiveNotifications()) {
            if (s.getNotification() == n) {
                return s.getId();
            }
        }
        return 0;
    }

    @Test
    public void dateLabelOfAnOlderMessageShowsItsDay() throws Exception {
        signIn("ani@example.com", "ani123");
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 20000));
        // The row is inserted straight into the table with a past date, so the window opens with a
        // message from an earlier day.
        ChatActivity.datasource.mDb.execSQL("insert into HistoryChat(KodeChat,SourceID,DestinationID,Pesan,Status,CreateDate,CreateDateText,KodeIMG,KodeCompany,KodeGrup,Tipe)"
                + " values('SACM_1002/DACM_1001/old','ACM_1002','ACM_1001','Old news','R','2025-03-17 10:00:00.000','2025-03-17 10:00:00.000','','','','')");
        device.click("Contacts");
        assertTrue(device.runUntil(() -> device.shows("Budi Santoso"), 15000));
        device.click("Budi Santoso");
        assertTrue(device.runUntil(() -> device.isOn(WindowChatActivity.class) && device.shows("Old news"), 5000));
        ListView list = (ListView) device.find("listView_chat");
        // Calling the scroll listener with SCROLL_STATE_IDLE triggers the date label update, as a
        // finished scroll would.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 2025-03-17 is expected as "MARCH, 17 2025".
        assertTrue(device.shows("MARCH, 17 2025"));
    }

    @Test
    public void deletingAMessageWhoseCodeHasAQuoteRemovesItsRow() throws Exception {
        openChatWithBudi();
        // The apostrophe in the kode checks that the delete still matches the row. The count below
        // uses a bound parameter, so the quote needs no escaping there.
        String kode = "SACM_1002/DACM_1001/O'Neil";
        budi.send("ACM_1001", send(kode, "ACM_1002", "ACM_1001", "Quoted code"));
        assertTrue(device.runUntil(() -> device.shows("Quoted code"), 5000));
        device.hold("Quoted code");
        device.click("Delete");
        device.click("YES");
        assertTrue(device.runUntil(() -> !device.shows("Quoted code"), 5000));
        Cursor cur = ChatActivity.datasource.mDb.rawQuery("select count(*) from HistoryChat where KodeChat=?", new String[]{kode});
        assertTrue(cur.moveToFirst());
        assertEquals(0, cur.getInt(0));
        cur.close();
    }

    @Test
    public void sendTapWhileTheServiceIsUnboundKeepsTheText() throws Exception {
        openChatWithBudi();
        ChatService service = Setting_variabel.mService;
        Setting_variabel.mService = null; // as ChatActivity's connection leaves it when the service goes
        device.type("editText_input", "Still there?");
        device.click("btn_accept");
        Setting_variabel.mService = service;
        // While no service is bound, the tap must leave the input text in place, so the same text
        // can be sent once the service is back.
        assertEquals("Still there?", ((EditText) device.find("editText_input")).getText().toString());
        device.click("btn_accept");
        assertEquals("Still there?", ChatService.Ambil(budi.next("SEND"), "pesan"));
    }

    @Test
    public void windowFinishedOtherThanByBackStopsItsTypingTimer() throws Exception {
        signIn("ani@example.com", "ani123");
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 20000));
        device.click("btn_contact");
        assertTrue(device.runUntil(() -> device.shows("Budi Santoso"), 15000));
        // Timer threads are named "Timer-" plus a number. Removing those alive before the window
        // opened leaves exactly the one the window started.
        java.util.Set<Thread> timers = timerThreads();
        device.click("Budi Santoso");
        assertTrue(device.runUntil(() -> device.isOn(WindowChatActivity.class), 5000));
        java.util.Set<Thread> window = timerThreads();
        window.removeAll(timers);
        assertEquals(1, window.size());
        // finish() is called directly rather than through back, and the window's timer thread must
        // still end.
        device.top().finish();
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class) && !window.iterator().next().isAlive(), 5000));
    }

    private static java.util.Set<Thread> timerThreads() {
        java.util.Set<Thread> timers = new java.util.HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) {
                timers.add(t);
            }
        }
        return timers;
    }

    @Test
    public void draftIsKeptWhenTheWindowIsLeft() throws Exception {
        openChatWithBudi();
        device.type("editText_input", "half a thought");
        // Leaving by back empties list_window_chat, yet reopening Budi's chat must bring the typed
        // draft back.
        device.back();
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 5000));
        assertTrue(Setting_variabel.list_window_chat.isEmpty());
        device.click("Budi Santoso");
        assertTrue(device.runUntil(() -> device.isOn(WindowChatActivity.class), 5000));
        assertEquals("half a thought", ((EditText) device.find("editText_input")).getText().toString());
    }

    @Test
    public void friendProfileShowsWhatTheRouteServerHolds() throws Exception {
        openChatWithBudi();
        // Tapping the photo opens Budi's profile, whose fields come from the route server stub.
        device.click("view_foto");
        assertTrue(device.runUntil(() -> device.isOn(FriendProfileActivity.class) && device.shows("Engineer"), 10000));
        assertTrue(device.shows("Budi Santoso") && device.shows("Busy") && device.shows("Bandung") && device.shows("ITB"));
    }
}
