package tt.elsa.com.thumbstalk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J9: searching the public accounts (talk center channels) on the route server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    private void openSearch() throws Exception {
        signIn("ani@example.com", "ani123");
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 20000));
        device.click("Contacts");
        assertTrue(device.runUntil(() -> device.shows("More"), 15000));
        device.click("More");
        assertTrue(device.runUntil(() -> device.isOn(SearchPublicAccountActivity.class), 5000));
    }

    @Test
    public void searchFindsTheSeededChannelsByName() throws Exception {
        openSearch();
        device.type("email", "maju");
        device.enter("email");
        assertTrue(device.runUntil(() -> device.shows("Toko Maju Support") && device.shows("Maju Jaya Travel"), 10000));
    }

    @Test
    public void searchNeedsThreeCharactersAndSaysWhenNothingMatches() throws Exception {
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
