package tt.elsa.com.thumbstalk;

import org.junit.After;
import org.junit.Before;

import java.io.File;

import stubs.Device;
import stubs.StubHttpServer;

import static org.junit.Assert.assertTrue;

/** The app on the device stand-in, with the stand-in web hosts reached as its HTTP proxy. */
public abstract class AppTestBase {

    static final int PORT = 18181;
    StubHttpServer server;
    final Device device = new Device();
    /** Budi's device on the chat broker. */
    Peer budi;

    @Before
    public void setUpServer() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(PORT));
        server = new StubHttpServer(PORT, new File("stubs/data"));
        budi = new Peer("ACM_1002");
        // each test starts with no packets left waiting at the broker for the users' app sessions
        for (String id : new String[]{"ACM_1001", "ACM_1002", "ACM_1003", "ACM_1004"}) {
            org.eclipse.paho.client.mqttv3.MqttClient c = new org.eclipse.paho.client.mqttv3.MqttClient("tcp://127.0.0.1:1883",
                    Setting_variabel.APP + id, new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence());
            c.connect();
            c.disconnect();
            c.close();
        }
    }

    @After
    public void tearDownServer() throws Exception {
        device.shutdown();
        server.stop();
        budi.close();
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

    /** Ani signs in, opens her contacts and taps Budi; returns once her chat is on the broker. */
    void openChatWithBudi() throws Exception {
        signIn("ani@example.com", "ani123");
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 20000));
        device.click("btn_contact");
        assertTrue(device.runUntil(() -> device.shows("Budi Santoso"), 15000));
        device.click("Budi Santoso");
        assertTrue(device.runUntil(() -> device.isOn(WindowChatActivity.class)
                && Setting_variabel.mService != null && Setting_variabel.mService.koneksiUtama != null
                && Setting_variabel.mService.koneksiUtama.isConnected(), 15000));
        device.runUntil(() -> false, 500);
    }

    /** From the contacts' PUBLIC "More" to the talk center search. */
    void openSearch() throws Exception {
        device.click("Contacts");
        assertTrue(device.runUntil(() -> device.shows("More"), 15000));
        device.click("More");
        assertTrue(device.runUntil(() -> device.isOn(SearchPublicAccountActivity.class), 5000));
    }

    /** The talk center search, listing what "maju" finds. */
    void searchMaju() throws Exception {
        openSearch();
        device.type("email", "maju");
        device.enter("email");
        assertTrue(device.runUntil(() -> device.shows("Toko Maju Support"), 10000));
    }

    /** A count from the route server stand-in's database. */
    int rows(String sql) throws Exception {
        try (java.sql.Statement st = server.route.db.createStatement(); java.sql.ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    static String send(String kode, String from, String to, String text) {
        return "<SEND>" + ChatService.Tag("kode", kode) + ChatService.Tag("id_asal", from) + ChatService.Tag("id_tujuan", to)
                + ChatService.Tag("kode_img", "") + ChatService.Tag("com", "") + ChatService.Tag("grup", "")
                + ChatService.Tag("nama", "Someone") + ChatService.Tag("pesan", text) + "</SEND>";
    }

    static String post(String kode, String status, String from, String to) {
        return "<POST>" + ChatService.Tag("kode", kode) + ChatService.Tag("status", status) + ChatService.Tag("id_asal", from)
                + ChatService.Tag("id_tujuan", to) + ChatService.Tag("com", "") + ChatService.Tag("grup", "") + "</POST>";
    }

}
