/*
 * Runs a single-client TCP listener on PORT in a background AsyncTask, announces that port to the
 * UDP side, and relays each burst of text the connected app sends to every UDP session whose ID
 * equals this server's ID. Each burst is read as Cp1252 characters and deflated when it is longer
 * than 200 characters. It is then framed with #BEGIN#/#END**#, a four-character length and a
 * ;C;/;U; tag carrying an alternating parity digit, and handed to that session's
 * TCPClientBayangan.sendMessage. Copies of the latest frame are kept in elsa_MemoriSementara and
 * on the session. handler_tcp_diss gets 0 on connect and 1 on end or error, and static helpers
 * deflate, inflate, read and write Cp1252 files.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.jcraft.jzlib.InflaterInputStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import tt.elsa.com.thumbstalk.Setting_variabel;
import tt.elsa.com.thumbstalk.elsa_MemoriSementara;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa.model.Model_ParamUDPServer;

/**
 * Instances hold one accepted client socket with its reader and writer at a time; doInBackground
 * or ketika_accept fills them, and stopServer closes the socket.
 */
public class ELSA_TCPServer {

    /**
     * The accepted client connection, set by accept in doInBackground or ketika_accept and closed
     * by stopServer.
     */
    private Socket socket;

    public ELSA_TCPServer() {
    }

    /**
     * Wraps an already-accepted socket without opening a listener; streamWriter stays null here,
     * so sendMessage writes nothing until one of the accept paths runs.
     */
    private ELSA_TCPServer(Socket socket) throws IOException {
        this.socket = socket;
    }



    private LinkedBlockingQueue<Object> messages;

    /**
     * When true, status lines and each received burst are logged; the chunk-level Log.e calls in
     * the read loops run regardless of this flag.
     */
    boolean enableLOG=false;

    /**
     * Cp1252 writer and reader on the current client socket, created right after accept;
     * sendMessage writes through streamWriter, while the read loops read the underlying
     * InputStreamReader directly.
     */
    private PrintWriter streamWriter;
    private BufferedReader streamReader;
    /**
     * Listening socket bound to PORT in doInBackground; ketika_accept reuses it, so it must
     * already exist before that method is called.
     */
    ServerSocket serverSocket;

    /**
     * Writes the text as-is, with no newline added, to the currently accepted client and flushes
     * it; when no client is connected yet or the writer has already recorded an error, the message
     * is dropped silently.
     */
    public void sendMessage(String message,String soket) {

        try {
            if (streamWriter != null && !streamWriter.checkError()) {
                streamWriter.write(message);
                streamWriter.flush();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pairs a socket with an object input stream and an auto-flushing Cp1252 writer; building the
     * ObjectInputStream reads the serialization header from the socket, so the constructor blocks
     * until the peer has sent it.
     */
    private class ConnectionToClient {

        Socket socket;
        ObjectInputStream in;
        PrintWriter out;

        ConnectionToClient(Socket socket) throws IOException {
            this.socket = socket;
            this.in = new ObjectInputStream(socket.getInputStream());
            this.out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"Cp1252")),true);
        }


        /** Sends a message to the client */
        public void kirim(String msg) {
            try {
                // Unlike sendMessage, println appends the platform line separator; output is
                // skipped once the writer has recorded an error.
                if (out != null && !out.checkError()) {
                    out.println(msg);
                    out.flush();

                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

    }



    File sdcard=Environment.getExternalStorageDirectory();

    public static String str_baca_dari_file="";

    private String file_kompres="SFA_kompres.txt";
    private String file_hasil_kompres="SFA_hasil_kompres.txt";
    private String file_hasil_dekompres="SFA_hasil_dekompres.txt";

    /**
     * Set true when the background task starts and false by stopServer.
     */
    private boolean mRun=false;

    public static boolean habis_kirim=false;

    /**
     * Session key: bursts are forwarded only to List_UDPSession entries whose ID equals this
     * value, and it is passed as text to handler_tcp_diss.
     */
    public int ID =0;

    /**
     * TCP port bound by doInBackground and announced through kirimUDPLoginJeh; change it before
     * calling run() for it to take effect.
     */
    public int PORT = 10000;

    private boolean tmp_buka_sesi= false;

    /**
     * Per-instance flag that moves from 0 to 1 after the first forwarded frame, so only the
     * session that receives that first frame gets tandaFirstPaket set.
     */
    int tmp_tandaFirstPaket = 0;

    /**
     * Closing the accepted socket also closes its streams and makes a read blocked on it in
     * another thread throw, which ends the read loop through its exception path.
     */
    public void stopServer()  {
        mRun = false;
        try {
            if(socket!=null)
                socket.close();
        } catch (IOException e) {
        }

    }

    /**
     * Blocks for one more client on the existing serverSocket and runs the same
     * receive-and-forward loop as doInBackground on the calling thread, returning only after that
     * client disconnects or an error occurs; unlike doInBackground it does not touch the ELSA
     * status notification.
     */
    public void ketika_accept() {
        try {
            socket = serverSocket.accept();
            if (socket.isConnected()) {
                socket.getOutputStream();
                streamWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"Cp1252")), true);
                InputStream in = socket.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(in,"Cp1252");
                streamReader = new BufferedReader(inputStreamReader);
                // Code 0 tells the UDP side this ID now has a live TCP client; code 1 is sent on
                // each exit path below.
                ELSA_MOD._ELSA_UDPServer.handler_tcp_diss(0, ""+ID);
                // Shared flag set true once the streams exist; nothing in this class sets it back.
                elsa_MemoriSementara.aktifterimachar = true;

                try {
                    // One iteration per received burst; the loop ends on an empty burst or when an
                    // exception reaches the outer catch.
                    while (true) {
                        StringBuilder data = new StringBuilder();
                        // Gathers one burst: read up to 1024 chars; a short read ends the burst at
                        // once, while a full 1024-char read waits 5 ms and continues only if more
                        // input is already buffered. For example, 2500 chars may arrive as reads
                        // of 1024, 1024 and 452, and the 452 ends the burst; a read of -1 at end
                        // of stream also ends it.
                        while (true) {
                            Log.e("","baca!!!!!!!! "+inputStreamReader.ready());
                            char buff[] = new char[1024];
                            int charsin = inputStreamReader.read(buff, 0, buff.length);
                            Log.e("","charsin:"+charsin);
                            if (charsin<=0) {
                                break;
                            }
                            data.append(buff,0,charsin);
                            Log.d("Pesan dati APPS","CAK:"+data);
                            Log.e("","ADA PAKET GEDEEE !!!!!!!!");
                            if (charsin<1024) {
                                break;
                            }
                            else {
                                Thread.sleep(5L);
                                if (!inputStreamReader.ready()) {
                                    break;
                                }
                            }
                        }
                        Log.e("","wes metu !!!!!!!!");
                        // data_masuk starts as the received text and is replaced by its compressed
                        // form per session below.
                        String data_masuk = data.toString();
                        if (enableLOG) {
                            Log.i("PESAN CLIENT Port "+socket.getPort(), data_masuk + "");
                        }

                        // An empty burst means the first read hit end of stream or returned no
                        // characters, so the client is treated as gone: code 1 is reported and the
                        // loop ends.
                        if (data.toString() == null) {
                            ELSA_MOD._ELSA_UDPServer.handler_tcp_diss(1, ""+ID);
                            break;
                        }
                        else if (data.toString().isEmpty()) {
                            ELSA_MOD._ELSA_UDPServer.handler_tcp_diss(1, ""+ID);
                            break;
                        }

                        // Copied into a local so the anonymous Predicate can capture it; Guava's
                        // filter returns a live view over ELSA_MOD.List_UDPSession that applies
                        // the predicate as it is iterated.
                        int finalID = ID;
                        Predicate<Model_ParamUDPServer> predicate = new Predicate<Model_ParamUDPServer>() {
                            public boolean apply(Model_ParamUDPServer acc) {
                                return acc.ID == finalID;
                            }
                        };

                        Collection<Model_ParamUDPServer> result = Collections2.filter(ELSA_MOD.List_UDPSession, predicate);
                        if(result!=null)  {
                            Log.e("","ADA");
                            if(result.size()>0)  {
                                // Each matching session gets its own frame built from the same
                                // received text, since data_masuk may be overwritten by
                                // compression inside the loop and must be reset per session.
                                final String data_asli = data_masuk;
                                for (final Model_ParamUDPServer val : result) {
                                    data_masuk = data_asli;
                                    try {
                                        // alternate the odd/even marker for every packet
                                        if (val.TCPClientBayangan.ganjil_genap==1)
                                            val.TCPClientBayangan.ganjil_genap= 0;
                                        else if (val.TCPClientBayangan.ganjil_genap==0)
                                            val.TCPClientBayangan.ganjil_genap= 1;

                                        String keterangan="";

                                        // Bursts over 200 characters are deflated, with the bytes
                                        // carried as Cp1252 characters and tag ;C;; bursts of 200
                                        // or fewer pass through with tag ;U;. If compression
                                        // throws, data_masuk keeps the plain text and keterangan
                                        // stays empty, so that frame carries no tag.
                                        if (data_masuk.length()>200) {
                                            try {
                                                byte[] kompres = compressX(data_masuk.getBytes("cp1252"));
                                                data_masuk = new String(kompres,"cp1252");
                                                keterangan=";C;"+val.TCPClientBayangan.ganjil_genap+";";
                                            }
                                            catch (Exception ex) {}
                                        }
                                        else
                                            keterangan=";U;"+val.TCPClientBayangan.ganjil_genap+";";

                                        try {
                                            String begin = "#BEGIN#";
                                            String end = "#END**#";
                                            // 4 untuk 4 byte panjang variabel int
                                            int len_byte = (begin + data_masuk + keterangan + end).length() + 4;
                                            String str_ascii_len_byte = konversi_int_ke_ascii(len_byte);
                                            // Wire order is begin marker, length, tag, payload,
                                            // end marker; it differs from the order used to
                                            // measure the length but yields the same total.
                                            String pesanakhir = begin + str_ascii_len_byte + keterangan + data_masuk + end;

                                            // strbuffxack holds the frame the session will send
                                            // and is overwritten for every burst.
                                            val.TCPClientBayangan.strbuffxack = "";
                                            val.TCPClientBayangan.strbuffxack = pesanakhir;

                                            if (tmp_tandaFirstPaket==0) {
                                                val.TCPClientBayangan.tandaFirstPaket = true;
                                                tmp_tandaFirstPaket=1;
                                            }

                                            // The frame goes out through the session's
                                            // TCPClientBayangan with the app connection's port as
                                            // text; afterwards the same frame and its length are
                                            // left in the shared elsa_MemoriSementara fields and
                                            // on the session.
                                            val.TCPClientBayangan.sendMessage( val.TCPClientBayangan.strbuffxack,""+ socket.getPort());
                                            elsa_MemoriSementara.buffer_dari_apps = val.TCPClientBayangan.strbuffxack;
                                            val.STRBufferApps = val.TCPClientBayangan.strbuffxack;
                                            elsa_MemoriSementara.panjang_buffer_sebenarnya_dari_apps= len_byte;

                                            // Parity 0 frames go to the genap slot and any other
                                            // value to the ganjil slot, so the latest frame of
                                            // each parity survives the next burst.
                                            if (val.TCPClientBayangan.ganjil_genap == 0) {
                                                elsa_MemoriSementara.buffer_dari_apps_genap = val.TCPClientBayangan.strbuffxack;
                                            }
                                            else {
                                                elsa_MemoriSementara.buffer_dari_apps_ganjil = val.TCPClientBayangan.strbuffxack;
                                            }
                                        }
                                        catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                        // now clear the stringbuffer instance
                        data.delete(0, data.length());
                    }
                }
                catch (Exception ex) {
                    // Any exception ends the connection: the UDP side gets code 1 and the streams
                    // are closed below.
                    ex.printStackTrace();
                    ELSA_MOD._ELSA_UDPServer.handler_tcp_diss(1, "" + ID);
                }
            }
        } catch (Exception e) {
            // Failures in accept or stream setup also report code 1 with this server's ID.
            e.printStackTrace();
            ELSA_MOD._ELSA_UDPServer.handler_tcp_diss(1, "" + ID);
        }

        //Close the connection with the client
        try {
            // Closing the reader and writer closes the socket streams; stopServer then closes the
            // socket itself and clears mRun.
            if (streamReader != null)
                streamReader.close();
            if (streamWriter != null)
                streamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        stopServer();
    }

    /**
     * Starts the listener off the UI thread. From API 11 the task runs on the shared
     * Setting_variabel.threadPoolExecutor instead of the default serial executor, so it does not
     * wait behind other AsyncTasks; older versions use execute().
     */
    public void run() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            new AsyncStartTCPServer().executeOnExecutor(Setting_variabel.threadPoolExecutor,new String[]{});
        else
            new AsyncStartTCPServer().execute("");
    }


    /**
     * Owns the whole lifetime for one client: bind, announce, accept, relay bursts until
     * disconnect, then close; onPostExecute marks the service stopped.
     */
    public class AsyncStartTCPServer extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("onPreExecute AsyncStartTCPServer");

        }

        /**
         * Runs on the executor thread and accepts exactly one client; after that client leaves,
         * everything is closed and null is returned, so another run() is needed to accept a new
         * connection.
         */
        @Override
        protected String doInBackground(String... params) {
            if (enableLOG) {
                Log.d("Status", "TCP server started dengan ID=" + ID);
            }
            // mRun and tmp_buka_sesi are reset for this run; tmp_tandaFirstPaket is not, so the
            // first-packet flag is set only once per instance.
            messages = new LinkedBlockingQueue<Object>();
            tmp_buka_sesi = false;
            mRun = true;

            try {
                // Binding throws an IOException if the port is in use; the outer catch then
                // reports code 1 with an empty ID rather than this server's ID.
                serverSocket = new ServerSocket(PORT);
                if (enableLOG) {
                    Log.d("","A BUKA PORT:"+PORT);
                }
                try {
                    // Announces the bound port on the UDP side; a failure there is only printed
                    // and the server still waits for a client.
                    ELSA_MOD._ELSA_UDPServer.kirimUDPLoginJeh(PORT);
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }

                // Status is false while waiting for the app to connect and true once accept
                // returns; the notification text is refreshed each time.
                Setting_variabel.StatusELSA_2=false;
                ELSA_MOD.tcpclient.updateNotifServisELSA(Setting_variabel.StrStatusELSA);

                try {
                    socket = serverSocket.accept(); //server accept the client connection request
                    if (socket.isConnected()) {
                        Setting_variabel.StatusELSA_2=true;
                        ELSA_MOD.tcpclient.updateNotifServisELSA(Setting_variabel.StrStatusELSA);

                        socket.getOutputStream();
                        streamWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"Cp1252")), true);
                        InputStream in = socket.getInputStream();
                        InputStreamReader inputStreamReader = new InputStreamReader(in,"Cp1252");
                        streamReader = new BufferedReader(inputStreamReader);
                        ELSA_MOD._ELSA_UDPServer.handler_tcp_diss(0, ""+ID);
                        elsa_MemoriSementara.aktifterimachar = true;

                        // One iteration per received burst; the loop ends on an empty burst or on
                        // any exception, each time after reporting code 1.
                        do {
                            try {
                                StringBuilder data = new StringBuilder();
                                while (true) {
                                    Log.e("","baca!!!!!!!! "+inputStreamReader.ready());
                                    char buff[] = new char[1024];
                                    int charsin = inputStreamReader.read(buff, 0, buff.length);
                                    Log.e("","charsin:"+charsin);
                                    if (charsin<=0) {
                                        break;
                                    }
                                    data.append(buff,0,charsin);
                                    Log.d("Pesan dati APPS","CAK:"+data);
                                    Log.e("","ADA PAKET GEDEEE !!!!!!!!");
                                    if (charsin<1024) {
                                        break;
                                    }
                                    else {
                                        Thread.sleep(5L);
                                        if (!inputStreamReader.ready()) {
                                            break;
                                        }
                                    }
                                }
                                Log.e("","wes metu !!!!!!!!");
                                String data_masuk = data.toString();
                                if (enableLOG) {
                                    Log.i("PESAN CLIENT Port "+socket.getPort(), data_masuk + "");
                                }

                                // Same end-of-stream rule as in ketika_accept: an empty burst
                                // reports code 1 and ends the session.
                                if (data.toString() == null) {
                                    ELSA_MOD._ELSA_UDPServer.handler_tcp_diss(1, ""+ID);

                                    break;
                                }
                                else if (data.toString().isEmpty()) {
                                    ELSA_MOD._ELSA_UDPServer.handler_tcp_diss(1, ""+ID);
                                    break;
                                }

                                int finalID = ID;
                                Predicate<Model_ParamUDPServer> predicate = new Predicate<Model_ParamUDPServer>() {
                                    public boolean apply(Model_ParamUDPServer acc) {
                                        return acc.ID == finalID;
                                    }
                                };

                                Collection<Model_ParamUDPServer> result = Collections2.filter(ELSA_MOD.List_UDPSession, predicate);
                                if(result!=null)  {
                                    Log.e("","ADA");
                                    if(result.size()>0)  {
                                        final String data_asli = data_masuk;
                                        for (final Model_ParamUDPServer val : result) {
                                            data_masuk = data_asli;
                                            try {
                                                // alternate the odd/even marker for every packet
                                                if (val.TCPClientBayangan.ganjil_genap==1)
                                                    val.TCPClientBayangan.ganjil_genap= 0;
                                                else if (val.TCPClientBayangan.ganjil_genap==0)
                                                    val.TCPClientBayangan.ganjil_genap= 1;

                                                String keterangan="";

                                                // Same rule as in ketika_accept: over 200 characters
                                                // means deflate with tag ;C;, otherwise tag ;U;,
                                                // each followed by the session's new parity digit.
                                                if (data_masuk.length()>200) {
                                                    try {
                                                        byte[] kompres = compressX(data_masuk.getBytes("cp1252"));
                                                        data_masuk = new String(kompres,"cp1252");
                                                        keterangan=";C;"+val.TCPClientBayangan.ganjil_genap+";";
                                                    }
                                                    catch (Exception ex) {}
                                                }
                                                else
                                                    keterangan=";U;"+val.TCPClientBayangan.ganjil_genap+";";

                                                    String begin = "#BEGIN#";
                                                    String end = "#END**#";
                                                    // 4 untuk 4 byte panjang variabel int
                                                    int len_byte = (begin + data_masuk + keterangan + end).length() + 4;
                                                    String str_ascii_len_byte = konversi_int_ke_ascii(len_byte);
                                                    String pesanakhir = begin + str_ascii_len_byte + keterangan + data_masuk + end;

                                                val.TCPClientBayangan.strbuffxack = "";
                                                val.TCPClientBayangan.strbuffxack = pesanakhir;

                                                if (tmp_tandaFirstPaket==0) {
                                                    val.TCPClientBayangan.tandaFirstPaket = true;
                                                    tmp_tandaFirstPaket=1;
                                                }

                                                    // Sent and stored exactly as in ketika_accept,
                                                    // including the length kept in
                                                    // panjang_buffer_sebenarnya_dari_apps.
                                                    val.TCPClientBayangan.sendMessage( val.TCPClientBayangan.strbuffxack,""+ socket.getPort());
                                                    elsa_MemoriSementara.buffer_dari_apps = val.TCPClientBayangan.strbuffxack;
                                                    val.STRBufferApps = val.TCPClientBayangan.strbuffxack;
                                                    elsa_MemoriSementara.panjang_buffer_sebenarnya_dari_apps= len_byte;

                                                if (val.TCPClientBayangan.ganjil_genap == 0) {
                                                    elsa_MemoriSementara.buffer_dari_apps_genap = val.TCPClientBayangan.strbuffxack;
                                                }
                                                else {
                                                    elsa_MemoriSementara.buffer_dari_apps_ganjil = val.TCPClientBayangan.strbuffxack;
                                                }
                                            }
                                            catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                }
                                // now clear the stringbuffer instance
                                data.delete(0, data.length());
                            }
                            catch (Exception ex) {
                                // An exception in one burst ends the whole session rather than
                                // skipping that burst.
                                ex.printStackTrace();
                                ELSA_MOD._ELSA_UDPServer.handler_tcp_diss(1, "" + ID);
                                break;
                            }
                        } while (true);
                    }
                    else {
                        if (enableLOG) {
                            Log.i("", "Gak konek klien e");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ELSA_MOD._ELSA_UDPServer.handler_tcp_diss(1, "" + ID);
                }
            } catch (IOException e) {
                e.printStackTrace();

                ELSA_MOD._ELSA_UDPServer.handler_tcp_diss(1, "");
            }

            //Close the connection with the client
            try {
                if (streamReader != null)
                    streamReader.close();
                if (streamWriter != null)
                    streamWriter.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            // stopServer closes the accepted socket after the streams; onPostExecute then runs on
            // the UI thread.
            stopServer();
            return null;

        }

        /**
         * Runs on the UI thread after doInBackground returns and leaves the status notification
         * showing the service as stopped.
         */
        @Override
        protected void onPostExecute(String res) {
            System.out.println("onPostExecute AsyncStartTCPServer");
            Setting_variabel.StatusELSA_2=false;
            ELSA_MOD.tcpclient.updateNotifServisELSA(Setting_variabel.StrStatusELSA);


            if (enableLOG) {
                Log.i("", "AsyncStartTCPServer STOP!!!!!! ");
            }
        }

    }

    /**
     * Encodes nilai as four characters, most significant byte first, by dividing by 256^3, 256^2,
     * 256 and 1 in turn and mapping each byte through windows-1252. For example, 28 gives bytes 0,
     * 0, 0, 28 and 300 gives 0, 0, 1, 44.
     */
    public String konversi_int_ke_ascii(int nilai) {
        Charset charsetASCII = Charset.forName("windows-1252");
        byte[] byteArray = new byte[1];
        String str_ascii_net = "";
        int b = 256 * 256 * 256;
        int c = nilai;
        for (int i = 0; i<4; i++) {
            byteArray[0] = (byte) (c/b);

            str_ascii_net += new String(byteArray, charsetASCII);
            c = c % b;
            b = b /256;
        }
        return str_ascii_net;
    }


    /**
     * Reverses konversi_int_ke_ascii: the text becomes Cp1252 bytes again, each weighted 256^3,
     * 256^2, 256 and 1, so bytes 0, 0, 1, 44 give 256 + 44 = 300. After the fourth character the
     * weight reaches 0, so extra characters add nothing, and a shorter string fills only the
     * high-order places.
     */
    public int konversi_ascii_ke_int(String str_ascii_net) {
        byte[] byt = null;
        try {
            byt = str_ascii_net.getBytes("Cp1252");
        } catch (Exception e) {}
        char [] dtchar = new char[byt.length];
        for (int i = 0; i < byt.length; i++) {
            dtchar[i]=(char)byt[i];
        }

        int hasil_konversi = 0x000000;
        int k = 16777216;
        for (int i =0; i<dtchar.length; i++) {
            // The char cast sign-extends bytes above 127, so the mask brings them back to 0 to
            // 255; byte -1 becomes 255.
            int nilai_byte = dtchar[i] & 0xff;
            hasil_konversi += nilai_byte * k;
            k = k /  256;
        }

        return hasil_konversi;
    }


    /**
     * Deflates the whole array in one pass with default zlib settings: finish() is called before
     * the loop so deflate keeps emitting, 1024 bytes at a time, until the stream is complete, and
     * end() frees the native state. The debug sizes use integer division, so 1500 bytes prints as
     * 1 Kb.
     */
    public byte[] compressX(byte[] data) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setInput(data);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);

        deflater.finish();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();
        byte[] output = outputStream.toByteArray();
        deflater.end();

        if (Setting_variabel.enable_debug)
            System.out.println("Original: " + data.length / 1024 + " Kb");
        if (Setting_variabel.enable_debug)
            System.out.println("Compressed: " + output.length / 1024 + " Kb");
        return output;
    }

    /**
     * Inflates a complete zlib stream held in one array. If inflate yields nothing while it needs
     * more input or a preset dictionary, the data is truncated or unusable, and the
     * DataFormatException stops the loop from spinning forever.
     */
    public static byte[] decompressX(byte[] data) throws IOException, DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new DataFormatException("incomplete compressed data");
            }
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();
        byte[] output = outputStream.toByteArray();
        inflater.end();

        if (Setting_variabel.enable_debug)
            System.out.println("Original: " + data.length);
        if (Setting_variabel.enable_debug)
            System.out.println("Uncompressed: " + output.length);
        return output;
    }

    /**
     * Streams raw through jzlib's DeflaterOutputStream into compressed, then reads the compressed
     * file back as Cp1252 text and returns it. out must be closed before the read-back, since
     * closing finishes the deflate stream and writes its trailer.
     */
    public String compressFile(File raw, File compressed) throws IOException {
        InputStream in = new FileInputStream(raw);
        OutputStream out =
                new com.jcraft.jzlib.DeflaterOutputStream(new FileOutputStream(compressed));
        simpanInToOut(in, out);
        in.close();
        out.close();

        String str_kompres=baca_file_baru(compressed);

        if (Setting_variabel.enable_debug)
            System.out.println("kompres done");

        return str_kompres;
    }

    /**
     * Inflates compressed into raw with jzlib's InflaterInputStream; the raw file is then read
     * back line by line only so its text can be printed in debug mode.
     */
    public static void decompressFile(File compressed, File raw) throws IOException {

        InputStream in = new InflaterInputStream(new FileInputStream(compressed));
        OutputStream out = new FileOutputStream(raw);
        simpanInToOut(in, out);
        in.close();
        out.close();

        String str_dekompres=baca_file(raw.toString());

        if (Setting_variabel.enable_debug)
            System.out.println(str_dekompres);
        if (Setting_variabel.enable_debug)
            System.out.println("dekompres done");
    }



    /**
     * Copies in 4000-byte chunks until read returns 0 or end of stream; it does not close either
     * stream, so callers close both themselves.
     */
    private static String simpanInToOut(InputStream in, OutputStream out) throws IOException {

        String hasil="";
        StringBuilder strb = new StringBuilder();

        byte[] buffer = new byte[4000];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }

        strb.delete (0, strb.length());
        return hasil;
    }




    /**
     * Reads one char at a time through a Cp1252 decoder, so line endings and every character come
     * back as stored. On an IOException the text read so far, possibly empty, is returned; closing
     * the FileInputStream releases the reader's source.
     */
    public static String baca_file_baru(File file) {

        FileInputStream fis = null;

        StringBuilder strb = new StringBuilder();
        try {

            fis = new FileInputStream(file);

            if (Setting_variabel.enable_debug)
                System.out.println("Total file size to read (in bytes) : "
                        + fis.available());

            int content;
            BufferedReader br = new BufferedReader(new InputStreamReader(fis,"cp1252"));

            while ((content = br.read()) != -1) {
                char c = (char) content ;
                strb.append(c);

            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        String hasil = strb.toString();
        strb.delete (0, strb.length());
        return hasil;

    }

    /**
     * Opening the FileOutputStream creates or truncates the file before anything is written; the
     * text is then written as Cp1252. fop is closed again in finally so it is released when
     * writing fails.
     */
    public static void simpan_file_baru(File file, String isi) {

        FileOutputStream fop = null;

        try {
            fop = new FileOutputStream(file);

            OutputStreamWriter myOutWriter =new OutputStreamWriter(fop,"cp1252");

            // if file doesnt exists, then create it
            if (!file.exists()) {
                file.createNewFile();
            }

            isi.getBytes();

            myOutWriter.write(isi);
            myOutWriter.close();
            fop.close();

            if (Setting_variabel.enable_debug)
                System.out.println("Done");

        }
        catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                if (fop != null) {
                    fop.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads line by line and rejoins with CRLF after every line, so LF or CR endings become CRLF
     * and a final CRLF is added even when the file lacks one: a\nb reads as a\r\nb\r\n. On error
     * the lines read so far are returned.
     */
    public static String baca_file(String lokasi) {

        BufferedReader br = null;

        StringBuilder strb = new StringBuilder();
        try {

            br = new BufferedReader( new InputStreamReader(new FileInputStream(lokasi),"cp1252"));

            String sCurrentLine;

            while ((sCurrentLine = br.readLine()) != null) {
                strb.append(sCurrentLine + "\r\n");
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {

            if ( br != null) {
                try
                {
                    br.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        String hasil = strb.toString();
        strb.delete (0, strb.length());
        return hasil;

    }

    /**
     * createNewFile does nothing when the file already exists, and the FileOutputStream then
     * truncates it, so the file ends up holding only isi in Cp1252; a null isi is written as the
     * text null.
     */
    public static void simpan_file(String lokasi, String isi) {

        FileOutputStream fOut = null;
        try {

            File myFile = new File(lokasi);
            myFile.createNewFile();

            fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter =new OutputStreamWriter(fOut,"cp1252");

            myOutWriter.append("" + isi);

            myOutWriter.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fOut != null) fOut.close();
            } catch (IOException e) {
            }
        }
    }



}
