package tt.elsa.com.thumbstalk;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The other user's device on the chat broker: reads its own topic, publishes packets as that app does. */
class Peer implements MqttCallback {

    final String userID;
    private final MqttClient client;
    /**
     * messageArrived adds to this queue from Paho's callback thread while next polls it from the
     * test thread, so a blocking queue is shared between them.
     */
    private final LinkedBlockingQueue<String> packets = new LinkedBlockingQueue<>();

    Peer(String userID) throws MqttException {
        this.userID = userID;
        // The nanoTime suffix keeps client IDs distinct when two peers use the same user ID,
        // because an MQTT broker drops the older connection when a new one reuses a client ID.
        client = new MqttClient("tcp://127.0.0.1:1883", "peer" + userID + System.nanoTime(), new MemoryPersistence());
        // The callback is set before connect and subscribe, so no message can arrive before a
        // handler exists.
        client.setCallback(this);
        client.connect();
        client.subscribe(userID, 1);
    }

    /** The next packet of this kind (e.g. "SEND") that reached this user, or null after 15 s. */
    String next(String kind) throws InterruptedException {
        // The deadline is fixed once, so time spent on skipped packets counts toward the same 15
        // s. A poll with a zero or negative timeout returns null at once, which ends the loop.
        long end = System.currentTimeMillis() + 15000;
        String p;
        while ((p = packets.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            // A packet of another kind is taken off the queue and dropped, so later calls never
            // see it.
            if (p.startsWith("<" + kind + ">")) {
                return p;
            }
        }
        return null;
    }

    void subscribe(String topic) throws MqttException {
        client.subscribe(topic, 1);
    }

    void send(String topic, String packet) throws MqttException {
        // Published at QoS 1 and not retained.
        client.publish(topic, packet.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    void close() throws MqttException {
        client.disconnect();
        client.close();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        packets.add(new String(message.getPayload(), StandardCharsets.UTF_8));
    }

    @Override
    public void connectionLost(Throwable cause) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
