package tt.elsa.com.thumbstalk;

import android.database.Cursor;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * ChatService's connection to the chat transport: publish / subscribe by topic on the MQTT broker
 * the settings name. The topics are kept in DaftarLangganan and subscribed again on every connect.
 */
public class KoneksiChat implements MqttCallbackExtended {

    private final ChatService service;
    private MqttAsyncClient client;
    private volatile boolean berhenti = false;

    public KoneksiChat(ChatService service) {
        this.service = service;
    }

    /**
     * Connects in the background, trying again every 5 s until the broker answers; Paho reconnects
     * by itself after that. The session is kept, so the broker holds what arrives while offline.
     */
    public void Mulai(final String alamat, final String clientId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!berhenti) {
                    try {
                        MqttConnectOptions opsi = new MqttConnectOptions();
                        opsi.setCleanSession(false);
                        opsi.setAutomaticReconnect(true);
                        opsi.setKeepAliveInterval(30);
                        // Putus waits while a connection is being made, so that none outlives the service
                        synchronized (KoneksiChat.this) {
                            if (berhenti) {
                                return;
                            }
                            client = new MqttAsyncClient(alamat, clientId, new MemoryPersistence());
                            client.setCallback(KoneksiChat.this);
                            client.connect(opsi).waitForCompletion(15000);
                        }
                        return;
                    } catch (MqttException e) {
                        Log.e(Setting_variabel.TAG, "chat broker " + alamat + ": " + e);
                        try {
                            if (client != null) {
                                client.close();
                            }
                            Thread.sleep(5000);
                        } catch (Exception ex) {
                            return;
                        }
                    }
                }
            }
        }).start();
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    public void TambahSubscription(String topik) {
        service.datasource.mDb.execSQL("insert or ignore into DaftarLangganan (Langganan) values (?)", new Object[]{topik});
        if (isConnected()) {
            try {
                client.subscribe(topik, 1);
            } catch (MqttException e) {
                Log.e(Setting_variabel.TAG, "subscribe " + topik + ": " + e);
            }
        }
    }

    /** Publishes one packet and waits until the broker has it. */
    public void Kirim(String topik, String paket) throws MqttException {
        MqttMessage pesan = new MqttMessage(paket.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        pesan.setQos(1);
        client.publish(topik, pesan).waitForCompletion(10000);
    }

    public void Putus() {
        berhenti = true;
        Tutup();
    }

    private synchronized void Tutup() {
        if (client == null) {
            return;
        }
        try {
            if (client.isConnected()) {
                client.disconnect().waitForCompletion(2000);
            }
            client.close();
        } catch (Exception e) {
            Log.e(Setting_variabel.TAG, "disconnect: " + e);
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        Setting_variabel.StrStatusCHAT = "Connected";
        Cursor cur = service.datasource.mDb.rawQuery("select Langganan from DaftarLangganan", null);
        try {
            while (cur.moveToNext()) {
                client.subscribe(cur.getString(0), 1);
            }
        } catch (MqttException e) {
            Log.e(Setting_variabel.TAG, "subscribe: " + e);
        } finally {
            cur.close();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        Setting_variabel.StrStatusCHAT = "Disconnected";
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // An exception thrown back to Paho would drop the connection, so a bad packet is only logged.
        try {
            service.TerimaPaket(new String(message.getPayload(), java.nio.charset.StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e(Setting_variabel.TAG, "packet on " + topic + ": " + e);
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
