package tt.elsa.com.thumbstalk;

import org.junit.After;
import org.junit.Before;

import java.io.File;

import stubs.Device;
import stubs.StubHttpServer;

/** The app on the device stand-in, with the stand-in web hosts reached as its HTTP proxy. */
public abstract class AppTestBase {

    static final int PORT = 18181;
    StubHttpServer server;
    final Device device = new Device();

    @Before
    public void setUpServer() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        server = new StubHttpServer(PORT, new File("stubs/data"));
    }

    @After
    public void tearDownServer() {
        device.shutdown();
        server.stop();
    }

    /** From the launcher to the login screen, then signs in. */
    void signIn(String email, String password) throws Exception {
        server.start();
        device.start(SplashScreenActivity.class);
        device.runUntil(() -> device.isOn(LoginActivity.class), 15000);
        device.type("editText_email", email);
        device.type("editText_password", password);
        device.click("btn_login");
    }
}
