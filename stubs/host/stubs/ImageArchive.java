// Stand-in for the route server's image store: it reads the chat broker's image chunks (the app's
// <STARTIMG> packets on every topic) and keeps each image, so the previews the app loads from the
// route server (?data=<KodeIMG>.jpg/<size>&mode=0) are answered from what was sent.
package stubs;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ImageArchive implements MqttCallback {

    private final Map<String, String[]> chunks = new ConcurrentHashMap<>();
    private MqttClient client;

    public void start(String broker) {
        try {
            client = new MqttClient(broker, "route-images-" + System.nanoTime(), new MemoryPersistence());
            client.setCallback(this);
            client.connect();
            client.subscribe("#", 1);
        } catch (MqttException e) {
            System.err.println("image archive: no chat broker at " + broker + ": " + e);
        }
    }

    public void stop() {
        try {
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
        } catch (MqttException e) {
            System.err.println("image archive: " + e);
        }
    }

    /** The image scaled to fit size x size, as JPEG; null when it has not (all) been sent. */
    public byte[] preview(String kodeImg, int size) throws IOException {
        String[] c = chunks.get(kodeImg);
        if (c == null || java.util.Arrays.asList(c).contains(null)) {
            return null;
        }
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(String.join("", c))));
        if (img == null) {
            return null;
        }
        double k = Math.min(1.0, (double) size / Math.max(img.getWidth(), img.getHeight()));
        BufferedImage out = new BufferedImage(Math.max(1, (int) (img.getWidth() * k)), Math.max(1, (int) (img.getHeight() * k)), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(img, 0, 0, out.getWidth(), out.getHeight(), null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "jpg", bytes);
        return bytes.toByteArray();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String p = new String(message.getPayload(), StandardCharsets.UTF_8);
        if (p.startsWith("<STARTIMG>")) {
            int max = Integer.parseInt(p.substring(p.indexOf("<IMG>") + 5, p.indexOf("<in>")));
            int in = Integer.parseInt(tag(p, "in"));
            chunks.computeIfAbsent(tag(p, "kode_img"), k -> new String[max + 1])[in] = tag(p, "data");
        }
    }

    private static String tag(String p, String name) {
        int a = p.indexOf("<" + name + ">") + name.length() + 2;
        return p.substring(a, p.indexOf("</" + name + ">", a));
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
