package tt.elsa.com.thumbstalk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** J12: the moments of the user and of her friends (MasterFeeds on the route server), and a moment's detail. */
@RunWith(RobolectricTestRunner.class)
public class MomentTest extends AppTestBase {

    /** Ani's moments tab, once the route server's feeds have arrived. */
    void openMoments() throws Exception {
        signIn("ani@example.com", "ani123");
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 20000));
        device.click("Moments");
        assertTrue(device.runUntil(() -> device.shows("Weekend at the beach"), 10000));
    }

    @Test
    public void aFriendsMomentIsListedAndItsDetailShowsItsTextAndCounts() throws Exception {
        openMoments();
        device.click("Weekend at the beach");
        assertTrue(device.runUntil(() -> device.isOn(DetailMomenActivity.class), 5000));
        assertTrue(device.shows("Budi Santoso"));
        assertTrue(device.shows("Weekend at the beach"));
        assertTrue(device.shows("3 Like"));
        assertTrue(device.shows("1 Comment"));
    }

    @Test
    public void eachMomentIsNamedByItsFeedType() throws Exception {
        openMoments();
        assertTrue(device.shows("Write a moment"));
        assertTrue(device.shows("Change a status"));
        assertTrue(device.shows("Change an address"));
    }
}
