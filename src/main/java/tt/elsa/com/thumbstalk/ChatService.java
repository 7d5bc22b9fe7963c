/*
 * Runs as a sticky Android service that holds one broker connection for the signed-in user, stores
 * sent and received chat rows in the local database, and routes results to the open chat window,
 * the chat list or a notification. Outgoing calls build tagged text packets with Tag and pass them
 * to Antri. A single sender thread, KirimAntrian, takes them in order and retries every 500 ms
 * until the connection accepts each one, then marks a message Sent or reports image upload
 * progress. Incoming packets enter at TerimaPaket, which picks a handler by the leading tag,
 * writes to the database and posts Argumen objects to the main thread for the window handlers.
 * Received image chunks build up in buffer_gambar and become a file only after DownloadIMG has
 * asked for that image. onStartCommand reloads the settings and user when needed before it opens
 * the connection.
 */
package tt.elsa.com.thumbstalk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_AddPaketChat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_AddPaketChatHome;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_DownloadIMG;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_DownloadIMGFinished;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_GagalDownloadIMG;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_Notif_Chat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateImagePath;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateProgressGambar;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateStatusApproval;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateStatusChat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.argumen.Argumen_UpdateStatusType;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.database.Database;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa.ELSA_MOD;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Antrian_Gambar;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Antrian_Paket;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Buffer_Gambar;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat_Grup;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat_PublicAccount;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model.Model_Window_Chat_PublicAccountV2;

/**
 * The service behind the chat. It holds the broker connection (koneksiUtama, one topic per user),
 * sends the windows' packets through a queue, stores sent and received rows in HistoryChat, and
 * hands what arrives to the open window, the chat list or a notification. Packets are text in
 * tags, like the image chunks of Model_Antrian_Gambar; the message text is always the last tag.
 */
public class ChatService extends Service {

    /**
     * Created in onStartCommand only while it is null and a user is known, and set back to null by
     * Putus; the sender thread reads it again on every send attempt.
     */
    public KoneksiChat koneksiUtama;
    /**
     * Set by the acp connection once ListenerService is bound, and cleared when that service
     * disconnects.
     */
    public ListenerService tcpserverACP;

    /**
     * Opened in onCreate and closed in onDestroy; its mDb is used from the sender thread, from the
     * threads that deliver incoming packets and from the main thread.
     */
    Database datasource;
    private final ServiceBinder binder = new ServiceBinder(this);
    private final Handler handler_utama = new Handler(Looper.getMainLooper());
    /**
     * An unbounded FIFO: every Kirim method adds through Antri, and the pengirim thread is its
     * only consumer.
     */
    private final LinkedBlockingQueue<Model_Antrian_Paket> antrian = new LinkedBlockingQueue<Model_Antrian_Paket>();
    private Thread pengirim;
    /**
     * The packet the sender thread currently holds, which is already out of antrian; it is
     * volatile so BatalkanAntrianFILE, running on another thread, sees it and can cancel it.
     */
    private volatile Model_Antrian_Paket sedang_dikirim;
    /**
     * Received image chunks keyed by KodeIMG, one array slot per chunk index; filled by TerimaIMG
     * and turned into a file by LanjutUnduh.
     */
    private final HashMap<String, Model_Buffer_Gambar> buffer_gambar = new HashMap<String, Model_Buffer_Gambar>();
    /**
     * Downloads asked for through DownloadIMG and not yet finished or failed, keyed by KodeIMG;
     * LanjutUnduh removes each entry when it writes the file or reports failure.
     */
    private final HashMap<String, Argumen_DownloadIMG> unduhan = new HashMap<String, Argumen_DownloadIMG>();

    /** Status order of a sent message: Pending, Sent, Delivered, Read. */
    private static final String URUTAN_STATUS = " PSDR";

    @Override
    public void onCreate() {
        // The database is opened before the sender thread starts, because that thread's
        // SelesaiChunk and UpdateStatus query it.
        super.onCreate();
        datasource = new Database(this);
        datasource.open();
        // The only thread that sends packets; onDestroy interrupts it.
        pengirim = new Thread(new Runnable() {
            @Override
            public void run() {
                KirimAntrian();
            }
        });
        pengirim.start();
        // the local ACP apps' listener (port 2112), and the wake-up alarm that starts this service again
        startService(new Intent(this, ListenerService.class));
        startService(new Intent(this, ELSA_MOD.class));
        WakefulIntentService.scheduleAlarms(new AppListener(), this);
    }

    private final ServiceConnection acp = new ServiceConnection() {
        // Only a binder of type ListenerServiceBinder yields the service; with any other binder
        // the field keeps its value.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof ListenerServiceBinder) {
                tcpserverACP = ((ListenerServiceBinder) service).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            tcpserverACP = null;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart after a crash (and a start at boot) runs in a fresh process: the settings and
        // the signed-in user are read back from storage.
        boolean crash = intent != null && intent.getBooleanExtra("crash", false);
        // Settings are reloaded when the restart is flagged as a crash, or when no user is known
        // yet in this process.
        if (crash || Setting_variabel.UserID.equals("")) {
            Log.e(Setting_variabel.TAG, "ChatService start, crash:" + crash);
            BacaSetting();
        }
        // The bind is requested on every start until onServiceConnected has filled tcpserverACP.
        if (tcpserverACP == null) {
            bindService(new Intent(this, ListenerService.class), acp, BIND_AUTO_CREATE);
        }
        // The user's own topic is subscribed before Mulai opens the connection, and the client id
        // is the app prefix followed by the user id, so it is the same on every start for that
        // user.
        if (koneksiUtama == null && !Setting_variabel.UserID.equals("")) {
            koneksiUtama = new KoneksiChat(this);
            koneksiUtama.TambahSubscription(Setting_variabel.UserID);
            koneksiUtama.Mulai("tcp://" + Setting_variabel.alamat_ip + ":" + Setting_variabel.port, Setting_variabel.APP + Setting_variabel.UserID);
        }
        // With START_STICKY the system can recreate the service with a null intent; crash is then
        // false, so the settings are reloaded only if UserID is empty.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding runs the same start logic, so a client that only binds still gets the connection
        // opened; flags and startId are passed as 0.
        onStartCommand(intent, 0, 0);
        return binder;
    }

    @Override
    public void onDestroy() {
        // The connection is closed first; the sender thread then ends when the interrupt reaches
        // take() or sleep(), and packets still queued are not sent.
        Putus();
        pengirim.interrupt();
        unbindService(acp);
        // The global reference is cleared only when it points at this instance.
        if (Setting_variabel.mService == this) {
            Setting_variabel.mService = null;
        }
        datasource.close();
        super.onDestroy();
    }

    /** Ends the connection, as on sign-out. */
    public void Putus() {
        // Once the field is null, the sender thread keeps queued packets waiting and tries again
        // every 500 ms until onStartCommand creates a new connection.
        if (koneksiUtama != null) {
            koneksiUtama.Putus();
            koneksiUtama = null;
        }
    }

    /**
     * Reads the server address and port from the first line of .root.tt in the app's files
     * directory, using fields 2 and 5 after the split, then the signed-in user from
     * MasterPengguna.
     */
    private void BacaSetting() {
        try {
            BufferedReader br = new BufferedReader(new FileReader(new File(getFilesDir(), ".root.tt")));
            String[] sp = br.readLine().split("\\<ttx\\#\\$\\%\\>");
            br.close();
            Setting_variabel.alamat_ip = sp[2];
            Setting_variabel.port = Integer.parseInt(sp[5]);
        } catch (Exception e) {
            Log.e(Setting_variabel.TAG, "no settings: " + e);
        }
        Cursor cur = datasource.mDb.rawQuery("select UserID,Email,Nama,StatusProfil from MasterPengguna", null);
        // When MasterPengguna holds several rows the last one wins; when it holds none, the user
        // fields stay as they were.
        while (cur.moveToNext()) {
            Setting_variabel.UserID = cur.getString(0);
            Setting_variabel.UserLogin = cur.getString(1);
            Setting_variabel.NamaPengguna = cur.getString(2);
            Setting_variabel.StatusProfil = cur.getString(3);
        }
        cur.close();
    }

    public void KirimPaketSEND(String topik, String idAsal, String idTujuan, String pesan, String kodePesan,
                               String kodeImg, String kodeCompany, String kodeGrup, String namaPengirim) {
        String tgl = Sekarang();
        // The row is stored as Pending (P) and already read (IsRead 1) before it is queued,
        // because the sender thread's UpdateStatus to S looks this row up by KodeChat; insert or
        // ignore keeps any existing row with the same code.
        datasource.mDb.execSQL("insert or ignore into HistoryChat (KodeChat,SourceID,DestinationID,Pesan,Status,CreateDate,CreateDateText,KodeIMG,Path,KodeCompany,KodeGrup,IsRead,Tipe,Nama) values (?,?,?,?,'P',?,?,?,'',?,?,1,'',?)",
                new Object[]{kodePesan, idAsal, idTujuan, pesan, tgl, tgl, kodeImg, kodeCompany, kodeGrup, namaPengirim});
        Antri(topik, PaketSEND(kodePesan, idAsal, idTujuan, kodeImg, kodeCompany, kodeGrup, namaPengirim, pesan), "");
        // The chat list is keyed by the recipient and passes an empty name.
        KeChatHome(idTujuan, "", kodePesan, pesan, idAsal, idTujuan, "P", kodeCompany, kodeGrup);
    }

    public void KirimPaketSENDTC(String topik, String idAsal, String idTujuan, String pesan, String kodePesan,
                                 String kodeImg, String kodeCompany, String kodeGrup, String namaPengirim) {
        // a talk center message is an ordinary SEND; Antri routes the "_split_" conversations
        KirimPaketSEND(topik, idAsal, idTujuan, pesan, kodePesan, kodeImg, kodeCompany, kodeGrup, namaPengirim);
    }

    /** Sends an image as Model_Antrian_Gambar chunks (Base64), then its chat row as a SEND. */
    public void KirimPaketIMG(String kodeImg, File file, String idAsal, String idTujuan, String kodeGrup, String kodeCompany) {
        // The whole file is read into memory; its length is cast to int to size the array.
        byte[] isi = new byte[(int) file.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(isi);
            in.close();
        } catch (IOException e) {
            Log.e(Setting_variabel.TAG, "image " + file + ": " + e);
            return;
        }
        Model_Antrian_Gambar gambar = new Model_Antrian_Gambar();
        // NO_WRAP keeps line breaks out of the Base64 text, so the chunks sit inside the packet
        // tags as one line.
        gambar.BufferAsli = Base64.encodeToString(isi, Base64.NO_WRAP);
        gambar.KodeIMG = kodeImg;
        gambar.SourceID = idAsal;
        gambar.TujuanID = idTujuan;
        gambar.KodeGrup = kodeGrup;
        gambar.KodeCompany = kodeCompany;
        // Every chunk packet is queued in order on the recipient's topic with kodeImg as its file
        // mark; SelesaiChunk reports progress after each one is sent.
        for (String paket : gambar.getPaketBuffer()) {
            Antri(idTujuan, paket, kodeImg);
        }
    }

    public void KirimPaketTYPE(String idTujuan, String idAsal, int status) {
        // The status is sent as a decimal number; the receiver treats "1" as typing and any other
        // value as stopped.
        Antri(idTujuan, "<TYPE>" + Tag("id_asal", idAsal) + Tag("id_tujuan", idTujuan) + Tag("status", "" + status) + "</TYPE>", "");
    }

    public void KirimPaketPOST(String topik, String status, String kodeChat, String idTujuan, String idAsal,
                               String kodeCompany, String kodeGrup) {
        // The receiver passes kode and status to UpdateStatus and works out the conversation from
        // id_asal, id_tujuan, com and grup with Lawan.
        Antri(topik, "<POST>" + Tag("kode", kodeChat) + Tag("status", status) + Tag("id_asal", idAsal)
                + Tag("id_tujuan", idTujuan) + Tag("com", kodeCompany) + Tag("grup", kodeGrup) + "</POST>", "");
    }

    /** Tells a new member of a group about it; the member's app subscribes to the group's topic. */
    public void KirimPaketINVGRUP(String idTujuan, String kodeGrup, String namaGrup, String ownerID) {
        Antri(idTujuan, "<INVGRUP>" + Tag("grup", kodeGrup) + Tag("owner", ownerID) + Tag("nama", namaGrup) + "</INVGRUP>", "");
    }

    /**
     * A friend request (REQ) from idAsal to idTujuan, or idAsal's answer (ACP / DEC) to idTujuan's
     * request: kept on the route server (PendingRequest, DetailTeman), then told to the other user.
     */
    public void KirimPaketFREQ(final String topik, final String idAsal, final String idTujuan, final String status, final String nama) {
        // The work runs on the shared thread pool because KirimRoute waits for the route server's
        // reply.
        Setting_variabel.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Doubling single quotes keeps ids that contain a quote inside their SQL string
                // literals.
                String asal = idAsal.replace("'", "''");
                String tujuan = idTujuan.replace("'", "''");
                String query;
                if (status.equals("REQ")) {
                    // A repeated request inserts nothing when a pending row for the same sender
                    // and recipient already exists.
                    query = "insert into PendingRequest (SourceID,DestinationID,StatusRequest) select '" + asal + "','" + tujuan + "','REQ' "
                            + "where not exists (select * from PendingRequest where SourceID='" + asal + "' and DestinationID='" + tujuan + "')";
                } else if (status.equals("ACP")) {
                    // The pending row was created by the other user (tujuan) asking this user
                    // (asal), so source and destination are swapped here; the friendship is then
                    // stored once in each direction, as three statements in one query.
                    query = "update PendingRequest set StatusRequest='ACP' where SourceID='" + tujuan + "' and DestinationID='" + asal + "'; "
                            + "insert into DetailTeman (UserID,TemanID) values ('" + asal + "','" + tujuan + "'); "
                            + "insert into DetailTeman (UserID,TemanID) values ('" + tujuan + "','" + asal + "')";
                } else {
                    // Any status other than REQ or ACP deletes the other user's pending request.
                    query = "delete from PendingRequest where SourceID='" + tujuan + "' and DestinationID='" + asal + "'";
                }
                // An empty reply after trim counts as failure; the packet is then not queued, so
                // the other user is told nothing.
                if (Setting_variabel.KirimRoute(Setting_variabel.getFormatINSERTUPDATEPOST(query)).trim().equals("")) {
                    Log.e(Setting_variabel.TAG, "friend request " + status + " not stored");
                    return;
                }
                Antri(topik, "<FREQ>" + Tag("id_asal", idAsal) + Tag("id_tujuan", idTujuan) + Tag("status", status) + Tag("nama", nama) + "</FREQ>", "");
                // The user who accepts reloads their own contacts as well; the other side reloads
                // in TerimaFREQ.
                if (status.equals("ACP")) {
                    AmbilTemanBaru();
                }
            }
        });
    }

    /** The contacts again from the route server, e.g. once a friend request is accepted. */
    private void AmbilTemanBaru() {
        // The task is started from the main thread and runs on the shared pool; nothing happens
        // while no ChatActivity is set.
        handler_utama.post(new Runnable() {
            @Override
            public void run() {
                if (Setting_variabel.chatactivity != null) {
                    Setting_variabel.chatactivity.new Async_Ambil_Teman().executeOnExecutor(Setting_variabel.threadPoolExecutor);
                }
            }
        });
    }

    /** This user's answer (aksi 1 approve, 2 reject) to an approval, for the one who sent it. */
    public void KirimPaketAPROVRES(String topik, String idAsal, String idTujuan, String aksi, String kodeApproval,
                                   String userLogin, String nama) {
        // The receiver turns aksi into an approval status by adding 2, so 1 becomes 3 and 2
        // becomes 4.
        Antri(topik, "<APROVRES>" + Tag("kode", kodeApproval) + Tag("id_asal", idAsal) + Tag("id_tujuan", idTujuan)
                + Tag("aksi", aksi) + Tag("login", userLogin) + Tag("nama", nama) + "</APROVRES>", "");
    }

    /**
     * An ACP request from a local ACP app (ListenerService): it goes to the friend with the e-mail
     * e_dest, whose chat shows it as an ACP card.
     */
    public void KirimPaketACP(String eAsal, String eDest, String tipe, String deskripsi, String paket) {
        // The recipient is the first MasterTeman row with that e-mail; a user who is not a friend
        // gets nothing.
        Cursor cur = datasource.mDb.rawQuery("select UserID from MasterTeman where Email=?", new String[]{eDest});
        String idTujuan = cur.moveToFirst() ? cur.getString(0) : null;
        cur.close();
        if (idTujuan == null) {
            Log.e(Setting_variabel.TAG, "ACP for " + eDest + ": not a friend");
            return;
        }
        // A new message code is made for each packet, and the ACP app's packet travels in the
        // pesan tag, last, so it may contain tags of its own.
        Antri(idTujuan, "<ACP>" + Tag("kode", Setting_variabel.generate_kodepesan(Setting_variabel.UserID, idTujuan))
                + Tag("id_asal", Setting_variabel.UserID) + Tag("id_tujuan", idTujuan) + Tag("e_asal", eAsal) + Tag("type", tipe)
                + Tag("des", deskripsi) + Tag("nama", Setting_variabel.NamaPengguna) + Tag("pesan", paket) + "</ACP>", "");
    }

    /** Cancels the chunks of an image still waiting in the queue. */
    public void BatalkanAntrianFILE(String kodeImg) {
        // A local copy of the volatile field: the packet the sender holds is marked so its retry
        // loop stops at its next check.
        Model_Antrian_Paket sedang = sedang_dikirim;
        if (sedang != null && sedang.KodeFILE.equals(kodeImg)) {
            sedang.IsCancel = true;
        }
        // Cancelled packets stay in the queue; the sender still takes each one but leaves its loop
        // without sending it.
        for (Model_Antrian_Paket m : antrian) {
            if (m.KodeFILE.equals(kodeImg)) {
                m.IsCancel = true;
            }
        }
        // Status C freezes the rows: UpdateStatus no longer moves them, and SelesaiChunk does not
        // queue the SEND even if the last chunk had already gone out.
        datasource.mDb.execSQL("update HistoryChat set Status='C' where KodeIMG=?", new Object[]{kodeImg});
    }

    /** The download button of a received image: rebuilds it from its chunks into TargetSimpan. */
    public synchronized void DownloadIMG(Argumen_DownloadIMG m) {
        // A new request for the same image replaces the older one, and whatever chunks are already
        // buffered are reported at once.
        unduhan.put(m.KodeIMG, m);
        LanjutUnduh(m.KodeIMG);
    }

    private synchronized void TerimaIMG(String paket) {
        String kodeImg = Ambil(paket, "kode_img");
        // Chunks this user sent are skipped, for example ones that arrive on a group topic.
        if (Ambil(paket, "id_asal").equals(Setting_variabel.UserID)) {
            return;
        }
        // The chunk count comes from the packet header, and the buffer is sized by the first chunk
        // seen for the image.
        int max = IndexTerakhir(paket);
        Model_Buffer_Gambar b = buffer_gambar.get(kodeImg);
        if (b == null) {
            b = new Model_Buffer_Gambar();
            b.KodeIMG = kodeImg;
            b.MaxIndex = max;
            b.Buffer = new String[max + 1];
            buffer_gambar.put(kodeImg, b);
        }
        // A repeated chunk overwrites its own slot, so the count of filled slots does not grow
        // twice.
        b.Buffer[Integer.parseInt(Ambil(paket, "in"))] = Ambil(paket, "data");
        // Example: max 3 gives 4 slots; after chunks 0, 2 and 3 the count is 3, so not finished;
        // once chunk 1 arrives it is 4, which equals max + 1.
        b.IsFinishDownload = JumlahChunk(b) == max + 1;
        // Chunks for images nobody asked to download are only buffered.
        if (unduhan.containsKey(kodeImg)) {
            LanjutUnduh(kodeImg);
        }
    }

    /**
     * Counts the non-null slots, which is the number of different chunk indexes received so far.
     */
    private static int JumlahChunk(Model_Buffer_Gambar b) {
        int ada = 0;
        for (String chunk : b.Buffer) {
            ada += chunk == null ? 0 : 1;
        }
        return ada;
    }

    /** Progress while chunks still arrive; the file once all are in; failure when none came. */
    private void LanjutUnduh(String kodeImg) {
        Argumen_DownloadIMG m = unduhan.get(kodeImg);
        Model_Buffer_Gambar b = buffer_gambar.get(kodeImg);
        // No buffer means no chunk of this image has arrived, so the request is dropped and the
        // window is told that the download failed.
        if (b == null) {
            unduhan.remove(kodeImg);
            Argumen_GagalDownloadIMG gagal = new Argumen_GagalDownloadIMG();
            gagal.KodeIMG = kodeImg;
            PostKeWindow(m.UserIDTujuan, m.KodeCompany, m.KodeGrup, "Argumen_GagalDownloadIMG", gagal);
            return;
        }
        // Integer percent of slots filled, e.g. 3 of 4 chunks gives 300 / 4 = 75.
        int progres = JumlahChunk(b) * 100 / (b.MaxIndex + 1);
        if (b.IsFinishDownload) {
            // The path is relative to external storage; the same relative path is stored in
            // HistoryChat and sent to ChatActivity.
            String path = "/ThumbsTalk/TMP Image/" + kodeImg + ".jogo";
            File file = new File(Environment.getExternalStorageDirectory(), path);
            try {
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                // The buffer's text is decoded from Base64 and written as the file's bytes.
                out.write(Base64.decode(b.getBuffer(), Base64.DEFAULT));
                out.close();
            } catch (IOException e) {
                Log.e(Setting_variabel.TAG, "image " + file + ": " + e);
                // After a write error the buffer is dropped, so the recursive call finds none and
                // reports the download as failed.
                buffer_gambar.remove(kodeImg);
                LanjutUnduh(kodeImg);
                return;
            }
            // IsFinishConvert makes the path and finish messages below go out after the progress
            // update.
            b.IsFinishConvert = true;
            unduhan.remove(kodeImg);
            datasource.mDb.execSQL("update HistoryChat set Path=?,Progress=100,IsFinishedDownload=1 where KodeIMG=?", new Object[]{path, kodeImg});
        }
        // Progress is posted in every case; once the file is written it is 100.
        Argumen_UpdateProgressGambar p = new Argumen_UpdateProgressGambar();
        p.KodeIMG = kodeImg;
        p.Progress = progres;
        PostKeWindow(m.UserIDTujuan, m.KodeCompany, m.KodeGrup, "Argumen_UpdateProgressGambar", p);
        if (b.IsFinishConvert) {
            // ChatActivity gets the new path when it exists, whether or not the conversation's
            // window is open.
            if (Setting_variabel.chatactivity != null) {
                Argumen_UpdateImagePath path = new Argumen_UpdateImagePath();
                path.KodeIMG = kodeImg;
                path.Path = "/ThumbsTalk/TMP Image/" + kodeImg + ".jogo";
                KirimKeHandler(Setting_variabel.chatactivity.handler_global, "Argumen_UpdateImagePath", path);
            }
            Argumen_DownloadIMGFinished selesai = new Argumen_DownloadIMGFinished();
            selesai.IsFinish = true;
            selesai.KodeIMG = kodeImg;
            PostKeWindow(m.UserIDTujuan, m.KodeCompany, m.KodeGrup, "Argumen_DownloadIMGFinished", selesai);
        }
    }

    /** After each chunk sent: the upload ring's progress; after the last, the image's chat row. */
    private void SelesaiChunk(String paket) throws InterruptedException {
        // Runs on the sender thread after each image chunk has been handed to the connection.
        String kodeImg = Ambil(paket, "kode_img");
        String idTujuan = Ambil(paket, "id_tujuan");
        String kodeCompany = Ambil(paket, "com");
        String kodeGrup = Ambil(paket, "grup");
        int max = IndexTerakhir(paket);
        int in = Integer.parseInt(Ambil(paket, "in"));
        Argumen_UpdateProgressGambar p = new Argumen_UpdateProgressGambar();
        p.KodeIMG = kodeImg;
        // Progress comes from the chunk's index, e.g. with max 3 chunk 0 gives 1 * 100 / 4 = 25
        // and chunk 3 gives 100.
        p.Progress = (in + 1) * 100 / (max + 1);
        datasource.mDb.execSQL("update HistoryChat set Progress=? where KodeIMG=?", new Object[]{p.Progress, kodeImg});
        PostKeWindow(idTujuan, kodeCompany, kodeGrup, "Argumen_UpdateProgressGambar", p);
        // Only the last chunk goes on to announce the image's chat row.
        if (in < max) {
            return;
        }
        // the window stores the image's row right after handing the file over
        for (int i = 0; i < 50; i++) {
            // Polls up to 50 times, 100 ms apart (about 5 s, which blocks the sender thread); if
            // no row appears in that time, no SEND is queued.
            Cursor cur = datasource.mDb.rawQuery("select KodeChat,Status from HistoryChat where KodeIMG=? and SourceID=?", new String[]{kodeImg, Ambil(paket, "id_asal")});
            String kodeChat = cur.moveToFirst() ? cur.getString(0) : null;
            String status = kodeChat == null ? "" : cur.getString(1);
            cur.close();
            if (kodeChat != null) {
                if (!status.equals("C")) {
                    // The announcement uses the row's KodeChat and the text "Image", and goes to
                    // the end of the queue behind packets already waiting.
                    Antri(idTujuan, PaketSEND(kodeChat, Ambil(paket, "id_asal"), idTujuan, kodeImg, kodeCompany, kodeGrup,
                            Setting_variabel.NamaPengguna, "Image"), "");
                }
                return;
            }
            Thread.sleep(100);
        }
    }

    /**
     * Queues a packet for the sender thread; kodeFile marks an image's chunks, so they can be cancelled.
     * A talk center conversation "<KodeCompany>_split_<UserID>" is read on its "_RZ" topic, by the
     * customer and by the staff who opened it; the company's own topic reaches all its staff.
     */
    private void Antri(String topik, String paket, String kodeFile) {
        Model_Antrian_Paket m = new Model_Antrian_Paket();
        // Example: "CMP01_split_1003" becomes "CMP01_split_1003_RZ", while a topic that already
        // ends in "_RZ" is kept unchanged.
        m.Topik = topik.contains("_split_") && !topik.endsWith("_RZ") ? topik + "_RZ" : topik;
        m.Paket = paket;
        m.KodeFILE = kodeFile;
        // add never blocks, because the queue has no capacity limit.
        antrian.add(m);
    }

    static String PaketSEND(String kode, String idAsal, String idTujuan, String kodeImg, String kodeCompany,
                            String kodeGrup, String nama, String pesan) {
        // pesan is always last because Ambil reads pesan up to its last closing tag, so the
        // message text may itself contain tags.
        return "<SEND>" + Tag("kode", kode) + Tag("id_asal", idAsal) + Tag("id_tujuan", idTujuan)
                + Tag("kode_img", kodeImg) + Tag("com", kodeCompany) + Tag("grup", kodeGrup)
                + Tag("nama", nama) + Tag("pesan", pesan) + "</SEND>";
    }

    /** The last chunk's index of an image chunk packet (<IMG>max<in>i</in>...). */
    static int IndexTerakhir(String paket) {
        // Takes the text between "<IMG>" (5 characters long) and the first "<in>", e.g.
        // "<IMG>3<in>0</in>..." gives 3.
        return Integer.parseInt(paket.substring(paket.indexOf("<IMG>") + 5, paket.indexOf("<in>")));
    }

    /** The sender thread: each queued packet waits for the connection, then goes to the broker. */
    private void KirimAntrian() {
        try {
            while (true) {
                // Blocks until a packet is queued; an interrupt here ends the thread.
                Model_Antrian_Paket m = antrian.take();
                sedang_dikirim = m;
                boolean terkirim = false;
                // A packet that is cancelled while it waits leaves the loop unsent, so the
                // follow-up steps below skip it.
                while (!terkirim && !m.IsCancel) {
                    // A local copy, so a Putus on another thread cannot set the field to null
                    // between the check and the send.
                    KoneksiChat koneksi = koneksiUtama;
                    try {
                        if (koneksi != null && koneksi.isConnected()) {
                            koneksi.Kirim(m.Topik, m.Paket);
                            terkirim = true;
                        }
                    } catch (Exception e) {
                        Log.e(Setting_variabel.TAG, "send: " + e);
                    }
                    // Waits 500 ms after each failed attempt or while there is no connection, so
                    // the loop does not spin.
                    if (!terkirim) {
                        Thread.sleep(500);
                    }
                }
                if (terkirim && m.Paket.startsWith("<STARTIMG>")) {
                    SelesaiChunk(m.Paket);
                }
                // A sent SEND moves its row to S, with the recipient as the conversation key;
                // other packet types have no follow-up step.
                if (terkirim && m.Paket.startsWith("<SEND>")) {
                    UpdateStatus(Ambil(m.Paket, "kode"), "S", Ambil(m.Paket, "id_tujuan"), Ambil(m.Paket, "com"), Ambil(m.Paket, "grup"));
                }
            }
        } catch (InterruptedException e) {
            // the service is gone
        }
    }

    /**
     * Values are inserted unchanged, which is why Ambil reads every tag except pesan only up to
     * its first closing tag.
     */
    static String Tag(String nama, String isi) {
        return "<" + nama + ">" + isi + "</" + nama + ">";
    }

    /** The text of one tag; the message text, always the last tag, may itself hold tags. */
    static String Ambil(String paket, String nama) {
        String buka = "<" + nama + ">";
        String tutup = "</" + nama + ">";
        int a = paket.indexOf(buka);
        // Example: Ambil("<SEND><kode>K1</kode>...", "kode") gives "K1"; for pesan the search runs
        // to the last "</pesan>", so tags nested inside the text are kept.
        int b = nama.equals("pesan") ? paket.lastIndexOf(tutup) : paket.indexOf(tutup, a + 1);
        // A missing tag, or a closing tag that comes before the opening one, gives "".
        return a < 0 || b < a ? "" : paket.substring(a + buka.length(), b);
    }

    static String Sekarang() {
        // Local time with milliseconds; used for both CreateDate and CreateDateText.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(Calendar.getInstance().getTime());
    }

    /** Called by koneksiUtama for every packet on a subscribed topic. */
    void TerimaPaket(String paket) {
        // Packet types are chosen by their leading tag; a packet with any other prefix is ignored.
        if (paket.startsWith("<SEND>")) {
            TerimaSEND(paket);
        } else if (paket.startsWith("<STARTIMG>")) {
            TerimaIMG(paket);
        } else if (paket.startsWith("<POST>")) {
            // The conversation key comes from Lawan, so the status update reaches the right window
            // on this side.
            UpdateStatus(Ambil(paket, "kode"), Ambil(paket, "status"),
                    Lawan(Ambil(paket, "id_asal"), Ambil(paket, "id_tujuan"), Ambil(paket, "com"), Ambil(paket, "grup")), Ambil(paket, "com"), Ambil(paket, "grup"));
        } else if (paket.startsWith("<INVGRUP>")) {
            final String kodeGrup = Ambil(paket, "grup");
            final String nama = Ambil(paket, "nama");
            // A group that is already known is replaced with the new name and owner.
            datasource.mDb.execSQL("insert or replace into MasterGrup (KodeGrup,NamaGrup,Deskripsi,Foto,OwnerID) values (?,?,'','',?)", new Object[]{kodeGrup, nama, Ambil(paket, "owner")});
            if (koneksiUtama != null) {
                // The subscription lets this user receive the group's messages from now on.
                koneksiUtama.TambahSubscription(kodeGrup);
            }
            // The contact list and the notification are updated on the main thread.
            handler_utama.post(new Runnable() {
                @Override
                public void run() {
                    if (Setting_variabel.chatactivity != null) {
                        Setting_variabel.chatactivity.IsiDaftarTeman();
                    }
                    TampilNotif(nama, "You were added to the group", kodeGrup, "", kodeGrup);
                }
            });
        } else if (paket.startsWith("<ACP>")) {
            TerimaACP(paket);
        } else if (paket.startsWith("<APROVRES>")) {
            // another approver decided: 3 approved, 4 rejected
            final Argumen_UpdateStatusApproval m = new Argumen_UpdateStatusApproval();
            m.KodeApproval = Ambil(paket, "kode");
            // Example: aksi "1" gives status "3" (approved) and aksi "2" gives "4" (rejected).
            m.Status = "" + (Integer.parseInt(Ambil(paket, "aksi")) + 2);
            m.ApprovedBy = Ambil(paket, "login");
            m.Nama = Ambil(paket, "nama");
            datasource.mDb.execSQL("update Approval set Aksi=?,AuthorizedBy=? where KodeApproval=?", new Object[]{m.Status, m.ApprovedBy, m.KodeApproval});
            // The update goes to the window of the user who decided.
            PostKeWindow(Ambil(paket, "id_asal"), "", "", "Argumen_UpdateStatusApproval", m);
        } else if (paket.startsWith("<FREQ>")) {
            TerimaFREQ(Ambil(paket, "id_asal"), Ambil(paket, "status"), Ambil(paket, "nama"));
        } else if (paket.startsWith("<TYPE>")) {
            final String idAsal = Ambil(paket, "id_asal");
            // Only "1" means typing; any other value turns the indicator off.
            final boolean ketik = Ambil(paket, "status").equals("1");
            handler_utama.post(new Runnable() {
                @Override
                public void run() {
                    Argumen_UpdateStatusType m = new Argumen_UpdateStatusType();
                    m.Enable = ketik;
                    KeWindow(idAsal, "", "", "Argumen_UpdateStatusType", m);
                }
            });
        }
    }

    private void TerimaSEND(String paket) {
        final String kode = Ambil(paket, "kode");
        final String idAsal = Ambil(paket, "id_asal");
        final String idTujuan = Ambil(paket, "id_tujuan");
        final String kodeImg = Ambil(paket, "kode_img");
        final String kodeCompany = Ambil(paket, "com");
        final String kodeGrup = Ambil(paket, "grup");
        final String nama = Ambil(paket, "nama");
        final String pesan = Ambil(paket, "pesan");
        // Messages this user sent are skipped, since their rows already exist from KirimPaketSEND.
        if (idAsal.equals(Setting_variabel.UserID)) {
            return;
        }
        final String lawan = Lawan(idAsal, idTujuan, kodeCompany, kodeGrup);
        String tgl = Sekarang();
        // Received rows are stored as Delivered (D) and unread (IsRead 0), with the arrival time
        // as DeliveredTime and CreateDate.
        SQLiteStatement simpan = datasource.mDb.compileStatement("insert or ignore into HistoryChat (KodeChat,SourceID,DestinationID,Pesan,Status,DeliveredTime,CreateDate,CreateDateText,KodeIMG,Path,KodeCompany,KodeGrup,IsRead,Tipe,Nama) values (?,?,?,?,'D',?,?,?,?,'',?,?,0,'',?)");
        simpan.bindAllArgsAsStrings(new String[]{kode, idAsal, idTujuan, pesan, tgl, tgl, tgl, kodeImg, kodeCompany, kodeGrup, nama});
        long baris = simpan.executeInsert();
        // executeInsert gives -1 when insert or ignore skips an existing KodeChat, so a repeated
        // packet sends no second receipt and shows nothing twice.
        if (baris == -1) {
            return;
        }
        // a staff answer comes from the company, and its code starts with the staff member's id, e.g. "SACM_1003_CMP01/..."
        int staf = idAsal.equals(kodeCompany) ? kode.indexOf("_" + kodeCompany + "/") : -1;
        // Worked example with the code above: staf is 9, so pengirim = kode.substring(1, 9) =
        // "ACM_1003", leaving out the first character; staf must be above 0, and otherwise the
        // sender is idAsal.
        String pengirim = staf > 0 ? kode.substring(1, staf) : idAsal;
        // The sender's name is stored for company conversations not sent by the company itself,
        // and for every group message.
        if ((!kodeCompany.equals("") && !pengirim.equals(kodeCompany)) || !kodeGrup.equals("")) {
            // the talk center's customers and staff, private-response users and group members, named in its rows
            datasource.mDb.execSQL("insert or replace into MasterDaftarPengguna (UserID,Nama) values (?,?)", new Object[]{pengirim, nama});
        }
        // in a company's conversation this side is who the message was for, e.g. the company itself
        KirimPaketPOST(idAsal, "D", kode, idAsal, kodeCompany.equals("") ? Setting_variabel.UserID : idTujuan, kodeCompany, kodeGrup);
        // The message is shown only after its Delivered receipt has been queued for the sender.
        TampilDiterima(lawan, nama, kode, idAsal, idTujuan, pesan, kodeImg, kodeCompany, kodeGrup, "", "");
    }

    /**
     * The conversation a packet belongs to on this side: a group's, whoever sent it; in a talk
     * center, the company for its customer, and the customer's "_split_" id for the staff.
     */
    static String Lawan(String idAsal, String idTujuan, String kodeCompany, String kodeGrup) {
        // Examples: a group message gives the group code; a direct chat with "1003" and no company
        // gives "1003"; for the customer, a message to "CMP01_split_<own id>" gives "CMP01".
        if (!kodeGrup.equals("")) {
            return kodeGrup;
        }
        if (idTujuan.equals(kodeCompany + "_split_" + Setting_variabel.UserID)) {
            return kodeCompany;
        }
        return idAsal.equals(kodeCompany) ? idTujuan : idAsal;
    }

    /** Moves a sent message's status forward (never back) and shows it in the open window. */
    private void UpdateStatus(final String kodeChat, final String status, final String idLawan, final String kodeCompany, final String kodeGrup) {
        // Example: a stored S (index 2) followed by D (index 3) is written; another S (2 <= 2) or
        // an S after R is ignored, so a late packet cannot move the status back.
        Cursor cur = datasource.mDb.rawQuery("select Status from HistoryChat where KodeChat=?", new String[]{kodeChat});
        String lama = cur.moveToFirst() && cur.getString(0) != null ? cur.getString(0) : "";
        cur.close();
        // An empty status and cancelled (C) rows are never changed.
        if (status.equals("") || lama.equals("C") || URUTAN_STATUS.indexOf(status) <= URUTAN_STATUS.indexOf(lama)) {
            return;
        }
        datasource.mDb.execSQL("update HistoryChat set Status=? where KodeChat=?", new Object[]{status, kodeChat});
        handler_utama.post(new Runnable() {
            @Override
            public void run() {
                Argumen_UpdateStatusChat m = new Argumen_UpdateStatusChat();
                m.KodePesan = kodeChat;
                m.Status = status;
                KeWindow(idLawan, kodeCompany, kodeGrup, "Argumen_UpdateStatusChat", m);
            }
        });
    }

    /**
     * Lets background threads reach a window; the lookup and the send run on the main thread, and
     * a missing window is ignored.
     */
    private void PostKeWindow(final String userID, final String kodeCompany, final String kodeGrup, final String kunci, final android.os.Parcelable argumen) {
        handler_utama.post(new Runnable() {
            @Override
            public void run() {
                KeWindow(userID, kodeCompany, kodeGrup, kunci, argumen);
            }
        });
    }

    /**
     * The handler of the open window of a conversation (a group's window when kodeGrup is set), or
     * null when none is open.
     */
    static Handler HandlerWindow(String userID, String kodeCompany, String kodeGrup) {
        // The window lists are read on the main thread, where every caller here runs it; when
        // several windows match, the last one found wins.
        Handler handler = null;
        if (!kodeGrup.equals("")) {
            for (Model_Window_Chat_Grup w : Setting_variabel.list_window_chat_grup) {
                if (w.WindowReal != null && w.getKodeGrup().equals(kodeGrup) && w.getKodeCompany().equals(kodeCompany)) {
                    handler = w.WindowReal.handler_global;
                }
            }
        } else if (!kodeCompany.equals("")) {
            // For company conversations the older public-account list is checked after the V2
            // list, so its match overrides one from V2.
            for (Model_Window_Chat_PublicAccountV2 w : Setting_variabel.list_window_chat_publicV2) {
                if (w.WindowReal != null && w.getUserIDTujuan().equals(userID) && w.getKodeCompany().equals(kodeCompany)) {
                    handler = w.WindowReal.handler_global;
                }
            }
            for (Model_Window_Chat_PublicAccount w : Setting_variabel.list_window_chat_public) {
                if (w.WindowReal != null && w.getUserIDTujuan().equals(userID) && w.getKodeCompany().equals(kodeCompany)) {
                    handler = w.WindowReal.handler_global;
                }
            }
        } else {
            // Here kodeCompany and kodeGrup are both empty, so only direct chat windows match.
            for (Model_Window_Chat w : Setting_variabel.list_window_chat) {
                if (w.WindowReal != null && w.getUserIDTujuan().equals(userID)
                        && w.getKodeCompany().equals(kodeCompany) && w.getKodeGrup().equals(kodeGrup)) {
                    handler = w.WindowReal.handler_global;
                }
            }
        }
        return handler;
    }

    /** Hands an argument to the open window of a conversation; false when none is open. */
    private boolean KeWindow(String userID, String kodeCompany, String kodeGrup, String kunci, android.os.Parcelable argumen) {
        Handler handler = HandlerWindow(userID, kodeCompany, kodeGrup);
        if (handler == null) {
            return false;
        }
        KirimKeHandler(handler, kunci, argumen);
        return true;
    }

    /** One Bundle key with its argument, as the activities' handler_global read them. */
    private static void KirimKeHandler(Handler handler, String kunci, android.os.Parcelable argumen) {
        // The handlers find the argument by the key name, so kunci must match the name their
        // handler_global expects.
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putParcelable(kunci, argumen);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    private void KeChatHome(String userID, String nama, String kodeChat, String pesan, String sourceID,
                            String destinationID, String status, String kodeCompany, String kodeGrup) {
        Argumen_AddPaketChatHome m = new Argumen_AddPaketChatHome();
        m.UserID = userID;
        m.Nama = nama;
        m.KodeChat = kodeChat;
        m.Pesan = pesan;
        m.SourceID = sourceID;
        m.DestinationID = destinationID;
        m.Status = status;
        m.KodeCompany = kodeCompany;
        m.KodeGrup = kodeGrup;
        // CreateDate is the time the chat list entry is made, not the time stored in the row.
        m.CreateDate = Calendar.getInstance().getTime();
        // The chat list update goes through the binder for every sent and received message.
        binder.AddPaketChatHome(m);
    }

    /**
     * A received row, now stored: its conversation moves up the chat list, and it shows in the open
     * window of the conversation (lawan), or else as a notification.
     */
    private void TampilDiterima(final String lawan, final String nama, final String kode, final String idAsal, final String idTujuan,
                                final String pesan, final String kodeImg, final String kodeCompany, final String kodeGrup,
                                final String tipe, final String kodePrivat) {
        // The time is taken on the calling thread, so it marks the arrival rather than the moment
        // the main thread runs the post.
        final Date sekarang = Calendar.getInstance().getTime();
        handler_utama.post(new Runnable() {
            @Override
            public void run() {
                KeChatHome(lawan, nama, kode, pesan, idAsal, idTujuan, "D", kodeCompany, kodeGrup);
                Argumen_AddPaketChat m = new Argumen_AddPaketChat();
                m.KodePesan = kode;
                m.IdUser = idAsal;
                m.IdTujuan = idTujuan;
                m.Pesan = pesan;
                m.KodeIMG = kodeImg;
                m.KodeCompany = kodeCompany;
                m.KodeGrup = kodeGrup;
                m.Tipe = tipe;
                m.KodePrivat = kodePrivat;
                m.Path = "";
                m.SentTime = sekarang;
                m.DeliveredTime = sekarang;
                m.CreateDate = sekarang;
                // A notification is shown only when no window for this conversation is open.
                if (!KeWindow(lawan, kodeCompany, kodeGrup, "Argumen_AddPaketChat", m)) {
                    TampilNotif(nama, pesan, lawan, kodeCompany, kodeGrup);
                }
            }
        });
    }

    /** An ACP request: kept in the ACP table (KodeACP from generate_kodeACP) and shown as a card. */
    private void TerimaACP(String paket) {
        final String kode = Ambil(paket, "kode");
        final String idAsal = Ambil(paket, "id_asal");
        final String nama = Ambil(paket, "nama");
        final String tipe = Ambil(paket, "type");
        // A new ACP code is made on this side for each packet and links the ACP row to its chat
        // row.
        final String kodeAcp = Setting_variabel.generate_kodeACP(Setting_variabel.UserID);
        String tgl = Sekarang();
        datasource.mDb.execSQL("insert into ACP (KodeACP,SourceID,DestinationID,Tipe,Deskripsi,Paket,Status,CreateDateText,Aksi) values (?,?,?,?,?,?,'D',?,'0')",
                new Object[]{kodeAcp, idAsal, Setting_variabel.UserID, tipe, Ambil(paket, "des"), Ambil(paket, "pesan"), tgl});
        // The chat row has Tipe ACP, the request's type as its text and the ACP code in
        // KodePrivat; insert or ignore skips a KodeChat that is already stored.
        datasource.mDb.execSQL("insert or ignore into HistoryChat (KodeChat,SourceID,DestinationID,Pesan,Status,DeliveredTime,CreateDate,CreateDateText,KodeIMG,Path,KodeCompany,KodeGrup,IsRead,Tipe,KodePrivat,Nama) values (?,?,?,?,'D',?,?,?,'','','','',0,'ACP',?,?)",
                new Object[]{kode, idAsal, Setting_variabel.UserID, tipe, tgl, tgl, tgl, kodeAcp, nama});
        // The request's type is shown as the message text, in the sender's conversation.
        TampilDiterima(idAsal, nama, kode, idAsal, Setting_variabel.UserID, tipe, "", "", "", "ACP", kodeAcp);
    }

    /** A friend request or its answer: the contacts are reloaded on acceptance, and NotifikasiActivity is a tap away. */
    private void TerimaFREQ(final String idAsal, final String status, final String nama) {
        // Packets this user sent are skipped.
        if (idAsal.equals(Setting_variabel.UserID)) {
            return;
        }
        if (status.equals("ACP")) {
            AmbilTemanBaru();
        }
        handler_utama.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ChatService.this, NotifikasiActivity.class);
                intent.putExtra("Nama", nama);
                intent.putExtra("UserID", idAsal);
                intent.putExtra("StatusFreq", status);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // REQ and ACP have their own texts; any other status reads as declined.
                String isi = status.equals("REQ") ? "sent you a friend request" : status.equals("ACP") ? "accepted your friend request" : "declined your friend request";
                // The id comes from the name and the status, so a newer notification of the same
                // kind from the same person replaces the older one.
                Notif(Setting_variabel.getUniqueInteger(nama + status), nama, isi, intent);
            }
        });
    }

    /** The notification for a message whose window is closed; tapping it opens that window. */
    private void TampilNotif(String nama, String pesan, String userID, String kodeCompany, String kodeGrup) {
        // Group notifications share one id per group, so a newer message replaces the previous
        // one; other chats are keyed by user and company.
        int IdUnik = Setting_variabel.getUniqueInteger(kodeGrup.equals("") ? userID + kodeCompany + kodeGrup : kodeGrup);
        Argumen_Notif_Chat n = new Argumen_Notif_Chat();
        n.Nama = nama;
        n.UserID = userID;
        n.KodeCompany = kodeCompany;
        n.KodeGrup = kodeGrup;
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("Argumen_Notif_Chat", n);
        // The flags bring an existing ChatActivity to the front instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Notif(IdUnik, nama, pesan, intent);
    }

    private void Notif(int IdUnik, String nama, String pesan, Intent intent) {
        // The request code keeps one PendingIntent per id, and FLAG_UPDATE_CURRENT puts the latest
        // extras into it.
        PendingIntent pIntent = PendingIntent.getActivity(this, IdUnik, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one again with the same id leaves the
        // existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nMgr.createNotificationChannel(new NotificationChannel("chat", "Chat", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification notif = new NotificationCompat.Builder(this, "chat")
                .setContentTitle(nama)
                .setContentText(pesan)
                .setSmallIcon(R.mipmap.logobaru)
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .build();
        // Notifying again with the same id replaces the notification already shown.
        nMgr.notify(IdUnik, notif);
    }
}
