/*
 * Sends gallery.jpg between a peer and the device through the broker. On the receiving side,
 * Model_Antrian_Gambar splits the photo into chunks, which the budi peer publishes before the chat
 * row; the device must cache a preview, replace it with the full bytes on download and open it
 * full size. On the sending side, DeviceMediaStore stands in for the gallery, and the chunks the
 * device sends are gathered from Budi's STARTIMG packets. cached() names the file the app writes
 * for each image code, and it is compared byte for byte with the photo.
 */
package tt.elsa.com.thumbstalk;

import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.DeviceMediaStore;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Antrian_Gambar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J5 (images): an image sent in chunks over the broker, its preview, download and full view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DeviceMediaStore.class)
public class ImageTest extends AppTestBase {

    /**
     * Read once per test instance; the downloaded cache file must equal these bytes exactly.
     */
    final byte[] photo;

    public ImageTest() throws Exception {
        photo = Files.readAllBytes(new File("stubs/data/gallery.jpg").toPath());
    }

    private static File cached(String kodeImg) {
        return new File(Environment.getExternalStorageDirectory(), "/ThumbsTalk/TMP Image/" + kodeImg + ".jogo");
    }

    /** The gallery button, then DONE on the crop screen (again, while its crop frame is not up yet). */
    private void pickAndCrop() {
        device.click("imageView17");
        assertTrue(device.runUntil(() -> device.shows("DONE"), 10000));
        // The number of DONE presses is capped at ten, each followed by up to a second's wait, so
        // a crop screen that never closes fails at the next assertion instead of looping.
        for (int i = 0; i < 10 && device.shows("DONE"); i++) {
            device.click("DONE");
            device.runUntil(() -> !device.shows("DONE"), 1000);
        }
    }

    /** How many of the user's pictures the gallery has handed over are still on the device. */
    private static int picked() {
        // Counts files named picked_* in the app's external cache; a missing directory makes
        // listFiles return null, which counts as zero.
        File[] files = org.robolectric.RuntimeEnvironment.getApplication().getExternalCacheDir().listFiles((dir, name) -> name.startsWith("picked_"));
        return files == null ? 0 : files.length;
    }

    /** The user picks and crops a picture; her own file stays where it was. */
    private void picksAndKeepsTheOriginal(Class<? extends android.app.Activity> window) {
        int before = picked();
        pickAndCrop();
        assertTrue(device.runUntil(() -> device.isOn(window) && device.visible("frame_gambar"), 10000));
        // Exactly one new picked_ file must appear for each pick.
        assertEquals(before + 1, picked());
    }

    /** A view of the newest row in the chat window. */
    private View lastRow(String idName) {
        android.widget.ListView list = (android.widget.ListView) device.find("listView_chat");
        // The ListView's last child is the newest visible row; the id is resolved by name at run
        // time because the test has no access to R.
        View row = list.getChildAt(list.getChildCount() - 1);
        return row.findViewById(row.getResources().getIdentifier(idName, "id", row.getContext().getPackageName()));
    }

    /** A sender's app sends the photo as the app's chunks, then its chat row, on a topic. */
    private void sendsPhoto(String kodeImg, String from, String to, String topic, String kodeGrup, String kodeCompany) throws Exception {
        Model_Antrian_Gambar g = new Model_Antrian_Gambar();
        // NO_WRAP keeps the Base64 free of line breaks before getPaketBuffer splits it into
        // chunks.
        g.BufferAsli = Base64.encodeToString(photo, Base64.NO_WRAP);
        g.KodeIMG = kodeImg;
        g.SourceID = from;
        g.TujuanID = to;
        g.KodeGrup = kodeGrup;
        g.KodeCompany = kodeCompany;
        String[] chunks = g.getPaketBuffer();
        // More than one chunk makes sure the reassembly path is exercised.
        assertTrue(chunks.length > 1);
        for (String c : chunks) {
            budi.send(topic, c);
        }
        // The chat row is sent after all chunks, with the image code, group and company written
        // into the template's empty tags.
        budi.send(topic, send("S" + from + "/D" + to + "/" + kodeImg, from, to, "Image").replace("<kode_img></kode_img>", "<kode_img>" + kodeImg + "</kode_img>")
                .replace("<grup></grup>", "<grup>" + kodeGrup + "</grup>").replace("<com></com>", "<com>" + kodeCompany + "</com>"));
    }

    private void budiSendsPhoto(String kodeImg) throws Exception {
        // Budi sends to Ani on her own topic ACM_1001, with no group and no company.
        sendsPhoto(kodeImg, "ACM_1002", "ACM_1001", "ACM_1001", "", "");
    }

    @Test
    public void imageSentToAGroupIsDownloadedInTheGroupWindow() throws Exception {
        openChatWithBudi();
        device.back();
        // Budi's invitation must make Photo Club appear before the group window is opened.
        budi.send("ACM_1001", "<INVGRUP><grup>G1002-pics</grup><owner>ACM_1002</owner><nama>Photo Club</nama></INVGRUP>");
        assertTrue(device.runUntil(() -> device.shows("Photo Club"), 10000));
        device.click("Photo Club");
        assertTrue(device.runUntil(() -> device.isOn(WindowChatGrupActivity.class), 5000));
        // For a group image, the destination, topic and group are all the group code.
        sendsPhoto("ACM_1002-photo-3", "ACM_1002", "G1002-pics", "G1002-pics", "G1002-pics", "");
        assertTrue(device.runUntil(() -> device.visible("btn_download") && cached("ACM_1002-photo-3").exists(), 10000));
        device.click("btn_download");
        assertTrue(device.runUntil(() -> !device.visible("btn_download"), 10000));
        assertArrayEquals(photo, Files.readAllBytes(cached("ACM_1002-photo-3").toPath()));
        picksAndKeepsTheOriginal(WindowChatGrupActivity.class);
    }

    @Test
    public void imageFromATalkCenterIsDownloadedInTheCustomerWindow() throws Exception {
        signIn("ani@example.com", "ani123");
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 20000));
        searchMaju();
        device.click("Toko Maju Support");
        assertTrue(device.runUntil(() -> device.isOn(WindowChatPublicV2Activity.class) && Setting_variabel.mService != null
                && Setting_variabel.mService.koneksiUtama != null && Setting_variabel.mService.koneksiUtama.isConnected(), 15000));
        device.runUntil(() -> false, 1000);
        // A company image has its company code, a destination joined by "_split_" and a topic that
        // differs from that destination.
        sendsPhoto("CMP01-photo-4", "CMP01", "CMP01_split_ACM_1001", "CMP01_split_ACM_1001_RZ", "", "CMP01");
        assertTrue(device.runUntil(() -> device.visible("btn_download") && cached("CMP01-photo-4").exists(), 10000));
        device.click("btn_download");
        assertTrue(device.runUntil(() -> !device.visible("btn_download"), 10000));
        assertArrayEquals(photo, Files.readAllBytes(cached("CMP01-photo-4").toPath()));
        picksAndKeepsTheOriginal(WindowChatPublicV2Activity.class);
    }

    @Test
    public void receivedImageShowsPreviewDownloadsAndOpensFullSize() throws Exception {
        openChatWithBudi();
        budiSendsPhoto("ACM_1002-photo-1");
        assertTrue(device.runUntil(() -> device.visible("btn_download")
                && cached("ACM_1002-photo-1").exists(), 10000));
        // The preview must be non-empty and of a different length from the photo, so it is not yet
        // the full image.
        assertTrue(cached("ACM_1002-photo-1").length() > 0 && cached("ACM_1002-photo-1").length() != photo.length);

        device.click("btn_download");
        assertTrue(device.runUntil(() -> !device.visible("btn_download"), 10000));
        // After download the same cache file holds exactly the photo's bytes.
        assertArrayEquals(photo, Files.readAllBytes(cached("ACM_1002-photo-1").toPath()));

        device.click("imageView_gambar_kiri");
        assertTrue(device.runUntil(() -> device.isOn(PhotoViewActivity.class), 5000));
        assertNotNull(((ImageView) device.find("img_photo")).getDrawable());
    }

    @Test
    public void missingCacheFileFallsBackToTheDownloadButton() throws Exception {
        openChatWithBudi();
        budiSendsPhoto("ACM_1002-photo-2");
        assertTrue(device.runUntil(() -> device.visible("btn_download") && cached("ACM_1002-photo-2").exists(), 10000));
        device.click("btn_download");
        assertTrue(device.runUntil(() -> !device.visible("btn_download"), 10000));
        device.back();
        assertTrue(device.runUntil(() -> device.isOn(ChatActivity.class), 5000));
        // With the cached file deleted, reopening the chat must show the download button again.
        assertTrue(cached("ACM_1002-photo-2").delete());
        device.click("Budi Santoso");
        assertTrue(device.runUntil(() -> device.isOn(WindowChatActivity.class) && device.visible("btn_download"), 10000));
    }

    @Test
    public void pickedImageIsSentInChunksAndACancelledOneIsNot() throws Exception {
        openChatWithBudi();
        picksAndKeepsTheOriginal(WindowChatActivity.class);
        device.click("btn_accept");
        StringBuilder data = new StringBuilder();
        String p;
        // Collects each chunk's data until next returns null or the packet's <in> value equals the
        // text between <IMG> and <in>; for example, "<IMG>5<in>5</in>" ends the loop.
        while ((p = budi.next("STARTIMG")) != null) {
            data.append(ChatService.Ambil(p, "data"));
            if (p.contains("<in>" + p.substring(p.indexOf("<IMG>") + 5, p.indexOf("<in>")) + "</in>")) {
                break;
            }
        }
        byte[] png = Base64.decode(data.toString(), Base64.DEFAULT);
        // Bytes 1 to 3 of the PNG signature spell "PNG", so the cropped picture goes out as PNG
        // even though the gallery file is a JPEG.
        assertEquals("PNG", new String(Arrays.copyOfRange(png, 1, 4)));
        String row = budi.next("SEND");
        // The chat row must carry the same image code as the chunk that ended the loop.
        assertEquals(ChatService.Ambil(p, "kode_img"), ChatService.Ambil(row, "kode_img"));
        assertTrue(device.runUntil(() -> device.shows("Sent"), 5000));

        // the connection drops; the next image waits in the queue, and its upload is cancelled
        Setting_variabel.mService.Putus();
        pickAndCrop();
        assertTrue(device.runUntil(() -> device.isOn(WindowChatActivity.class) && device.visible("frame_gambar"), 10000));
        device.click("btn_accept");
        // The queued upload's progress bar in the newest row is pressed to cancel it.
        assertTrue(device.runUntil(() -> lastRow("determinate").isShown(), 5000));
        lastRow("determinate").performClick();
        assertTrue(device.runUntil(() -> device.shows("Canceled"), 5000));
        // Calling onStartCommand directly starts the service again; the cancelled image must still
        // not be sent, and its row keeps Canceled.
        Setting_variabel.mService.onStartCommand(null, 0, 0);
        assertNull(budi.next("STARTIMG"));
        assertTrue(device.shows("Canceled"));
    }
}
