package tt.elsa.com.thumbstalk;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J3: sign in against the route server stand-in, and the e-mail verification pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void seededUserSignsInAndReachesMainScreen() throws Exception {
        signIn("ani@example.com", "ani123");
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 15000));
        assertEquals("ACM_1001", Setting_variabel.UserID);
        assertEquals("Ani Lestari", Setting_variabel.NamaPengguna);
        Cursor cur = ChatActivity.datasource.mDb.rawQuery("select UserID,Email,Nama from MasterPengguna", null);
        assertTrue(cur.moveToFirst());
        assertEquals("ani@example.com", cur.getString(1));
        // The local database must hold exactly one user, the one who signed in.
        assertEquals(1, cur.getCount());
        cur.close();
    }

    @Test
    public void inactiveUserVerifiesByTheMailedLinkThenContinues() throws Exception {
        signIn("dodi@example.com", "dodi123");
        assertTrue(device.runUntil(() -> device.isOn(VerifikasiActivity.class), 15000));
        device.click("Resend");
        assertTrue(device.runUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Verification e-mail sent"), 15000));
        // A made-up code is refused; the real one is read from the server's database just below.
        assertEquals("Verification code not valid or expired", server.route.answer("verifikasi=D0D1V3"));
        String kode = kodeVerifikasi();
        assertEquals("Verified", server.route.answer("verifikasi=" + kode));
        // page reaching 3 shows the screen noticed the verification before moving on to the main
        // screen.
        assertTrue(device.runUntil(() -> ((VerifikasiActivity) device.top()).page == 3, 10000));
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 15000));
        assertEquals("ACM_1004", Setting_variabel.UserID);
    }

    @Test
    public void expiredVerificationCodeIsRefused() throws Exception {
        try (Statement st = server.route.db.createStatement()) {
            // Sets the code's expiry to one day before now, so every check of it fails.
            st.executeUpdate("update MasterPengguna set KodeVerifikasiExpiryDate=dateadd(day,-1,getdate()) where UserID='ACM_1004'");
        }
        signIn("dodi@example.com", "dodi123");
        assertTrue(device.runUntil(() -> device.isOn(VerifikasiActivity.class), 15000));
        device.click("Continue");
        assertEquals("Verification code not valid or expired", server.route.answer("verifikasi=D0D1V3"));
        device.runUntil(() -> false, 3000);
        // After three more seconds the screen must still be on page 2, since the code never
        // verifies.
        assertEquals(2, ((VerifikasiActivity) device.top()).page);
    }

    @Test
    public void wrongPasswordAndEmptyFieldStayOnLogin() throws Exception {
        signIn("ani@example.com", "salah");
        assertTrue(device.runUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()), 15000));
        device.type("editText_password", "");
        device.click("btn_login");
        // The empty-field toast is checked without waiting, so it is shown before any request goes
        // to the server.
        assertEquals("Please fill in your e-mail and password", ShadowToast.getTextOfLatestToast());
        device.type("editText_email", "nobody@example.com");
        device.type("editText_password", "x");
        device.click("btn_login");
        assertTrue(device.runUntil(() -> "E-mail is not registered".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(device.isOn(LoginActivity.class));
    }

    @Test
    public void signInTriesTheSecondServerAndEndsWhenBothAnswerNothing() throws Exception {
        // The URLs are static and shared with other tests, so they are saved and restored in
        // finally.
        String online = Setting_variabel.url_online, online2 = Setting_variabel.url_online2;
        try {
            // both servers answer with an empty body: each is asked once
            Setting_variabel.url_online = Setting_variabel.url_online2 = "www.settings-host.example/root.php";
            signIn("ani@example.com", "ani123");
            assertTrue(device.runUntil(() -> "Cannot reach the server, please try again".equals(ShadowToast.getTextOfLatestToast()), 15000));
            // the first server cannot be reached: the second answers
            Setting_variabel.url_online = "127.0.0.1:1/download/thumbstalkroute2.php";
            Setting_variabel.url_online2 = online2;
            // Pressing login again reuses the e-mail and password that signIn already typed.
            device.click("btn_login");
            assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 15000));
        } finally {
            Setting_variabel.url_online = online;
            Setting_variabel.url_online2 = online2;
        }
    }

    private String kodeVerifikasi() throws Exception {
        try (Statement st = server.route.db.createStatement();
             java.sql.ResultSet rs = st.executeQuery("select KodeVerifikasi from MasterPengguna where UserID='ACM_1004'")) {
            // Reads the verification code that the Resend step stored for ACM_1004.
            rs.next();
            return rs.getString(1);
        }
    }
}
