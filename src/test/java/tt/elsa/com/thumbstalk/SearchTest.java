/*
 * Tests searching the public accounts. Each test signs Ani in and waits for ChatActivity before it
 * searches. The third test repoints the static server URLs in Setting_variabel and restores them
 * in finally, so later tests in the same JVM get the originals back.
 */
package tt.elsa.com.thumbstalk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J9: searching the public accounts (talk center channels) on the route server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    @Test
    public void searchFindsTheSeededChannelsByName() throws Exception {
        signIn("ani@example.com", "ani123");
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 20000));
        searchMaju();
        assertTrue(device.shows("Maju Jaya Travel"));
    }

    @Test
    public void searchNeedsThreeCharactersAndSaysWhenNothingMatches() throws Exception {
        signIn("ani@example.com", "ani123");
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 20000));
        searchMaju();
        // Two characters is below the three-character minimum. OK dismisses the dialog before the
        // next search.
        device.type("email", "ma");
        device.enter("email");
        assertTrue(device.runUntil(() -> device.shows("You must enter min 3 character"), 5000));
        device.click("OK");
        device.type("email", "zzz");
        device.enter("email");
        // The message quotes the query that found nothing.
        assertTrue(device.runUntil(() -> device.shows("Could not found \"zzz\""), 10000));
        // Checks that the earlier results are gone after a search with no matches.
        assertFalse(device.shows("Toko Maju Support"));
    }

    @Test
    public void searchTriesTheSecondServerAndEndsWhenBothAnswerNothing() throws Exception {
        // Both URLs are saved before they change, so the finally block can restore them even when
        // an assertion fails.
        String online = Setting_variabel.url_online, online2 = Setting_variabel.url_online2;
        try {
            signIn("ani@example.com", "ani123");
            assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 20000));
            // the first server cannot be reached: the second answers
            Setting_variabel.url_online = "127.0.0.1:1/download/thumbstalkroute2.php";
            searchMaju();

            // both servers answer with an empty body: each is asked once
            Setting_variabel.url_online = Setting_variabel.url_online2 = "www.settings-host.example/root.php";
            device.type("email", "maju");
            device.enter("email");
            // This message appears only after both servers have answered with nothing.
            assertTrue(device.runUntil(() -> device.shows("Cannot reach the server, please try again"), 10000));
        } finally {
            Setting_variabel.url_online = online;
            Setting_variabel.url_online2 = online2;
        }
    }
}
