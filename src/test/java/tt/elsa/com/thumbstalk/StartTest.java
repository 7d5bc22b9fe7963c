/*
 * Tests the launch path through SplashScreenActivity. With the server up, it downloads the
 * settings, applies them to Setting_variabel, saves them as .root.tt in the files directory, and
 * then opens LoginActivity, or ChatActivity when a row exists in MasterPengguna. Other tests cover
 * a failed download retried with btn_try, a saved file newer than the server's copy, settings with
 * too few fields, and SplashActivity on its own.
 */
package tt.elsa.com.thumbstalk;

import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.database.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J1 and J2: the launcher's settings check and download, then login or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Before
    public void setUp() {
        Setting_variabel.alamat_ip = "203.0.113.10";
    }

    @Test
    public void launcherWithoutStoredUserDownloadsSettingsAndOpensLogin() throws Exception {
        server.start();
        device.start(SplashScreenActivity.class);
        assertTrue(device.runUntil(() -> device.isOn(LoginActivity.class), 15000));
        // Exactly one download for a launch with no saved file.
        assertEquals(1, server.settingsDownloads);
        assertEquals("127.0.0.1", Setting_variabel.alamat_ip);
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), ".root.tt").exists());
    }

    @Test
    public void launcherWithStoredUserOpensMainScreen() throws Exception {
        Database db = new Database(RuntimeEnvironment.getApplication());
        db.open();
        ContentValues v = new ContentValues();
        v.put("UserID", "U1");
        v.put("Email", "ani@example.com");
        v.put("Nama", "Ani");
        // The user row is written straight into MasterPengguna before launch, so the launcher
        // finds a stored user, loads its UserID and skips login.
        db.mDb.insert("MasterPengguna", null, v);
        db.close();
        server.start();
        device.start(SplashScreenActivity.class);
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 15000));
        assertEquals("U1", Setting_variabel.UserID);
    }

    @Test
    public void serverDownShowsTryAndTryRecovers() throws Exception {
        // The server is not started yet, so the download fails. Starting it and then tapping
        // btn_try must lead on to login.
        device.start(SplashScreenActivity.class);
        assertTrue(device.runUntil(() -> device.shows("Failed to download new settings."), 15000));
        assertTrue(device.find("btn_try").isShown());
        assertTrue(device.find("btn_cancel").isShown());
        server.start();
        device.click("btn_try");
        assertTrue(device.runUntil(() -> device.isOn(LoginActivity.class), 15000));
    }

    @Test
    public void savedSettingsNewerThanServerAreUsedWithoutDownload() throws Exception {
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".root.tt");
        java.nio.file.Files.write(saved.toPath(), "u<ttx#$%>p<ttx#$%>127.0.0.2<ttx#$%>i<ttx#$%>d<ttx#$%>1883".getBytes());
        // The server's copy is one minute older than the saved file, so nothing is downloaded and
        // the file's values are used.
        server.settingsModified = saved.lastModified() - 60000;
        server.start();
        device.start(SplashScreenActivity.class);
        assertTrue(device.runUntil(() -> device.isOn(LoginActivity.class), 15000));
        assertEquals(0, server.settingsDownloads);
        assertEquals("127.0.0.2", Setting_variabel.alamat_ip);

        // Now the server's copy is one minute in the future, so the relaunch downloads it once and
        // alamat_ip becomes 127.0.0.1. The wait also checks the download count, because
        // LoginActivity is already on top from the first launch.
        server.settingsModified = System.currentTimeMillis() + 60000;
        device.start(SplashScreenActivity.class);
        assertTrue(device.runUntil(() -> server.settingsDownloads == 1 && device.isOn(LoginActivity.class), 15000));
        assertEquals("127.0.0.1", Setting_variabel.alamat_ip);
    }

    @Test
    public void settingsWithTooFewFieldsFail() throws Exception {
        // Only three fields, so the launcher treats the download as failed.
        server.settingsText = "u<ttx#$%>p<ttx#$%>127.0.0.1";
        server.start();
        device.start(SplashScreenActivity.class);
        assertTrue(device.runUntil(() -> device.shows("Failed to download new settings."), 15000));
        // A failed download leaves the launcher on its own screen.
        assertFalse(device.isOn(LoginActivity.class));
    }

    @Test
    public void shortSplashOpensLogin() {
        device.start(SplashActivity.class);
        assertTrue(device.runUntil(() -> device.isOn(LoginActivity.class), 15000));
        device.back();
        // Back from login leaves no activity on the stack, so SplashActivity finished itself when
        // it opened login.
        assertTrue(device.runUntil(() -> device.top() == null, 5000));
    }
}
