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
        openSearch();
        device.type("email", "ma");
        device.enter("email");
        assertTrue(device.runUntil(() -> device.shows("You must enter min 3 character"), 5000));
        device.click("OK");
        device.type("email", "zzz");
        device.enter("email");
        assertTrue(device.runUntil(() -> device.shows("Could not found \"zzz\""), 10000));
        assertFalse(device.shows("Toko Maju Support"));
    }
}
