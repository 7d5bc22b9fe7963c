/*
 * Keeps one secondary TCP connection per session ID to a tunnel server and relays data between
 * that server and the session's local ELSA_TCPServer, found through ELSA_MOD.List_UDPSession.
 * run() starts AsyncStartTCPClientBayangan, which connects, opens the local server on a random
 * free port, replays pending buffers and then reads chunks. BEGIN#…#END**# packets are inflated
 * when flagged and forwarded in 2400-character pieces. A partial packet gets an #ACK**# reply
 * carrying the received length, and an #ACK**# from the tunnel is answered with a #CONTU# slice of
 * the app buffer. The send methods, two timer tasks and the read loop share retry counters and
 * reply flags, and reconnection waits on flags in elsa_MemoriSementara.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.jcraft.jzlib.DeflaterOutputStream;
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
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import tt.elsa.com.thumbstalk.Setting_variabel;
import tt.elsa.com.thumbstalk.elsa_MemoriSementara;
import tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.elsa.model.Model_ParamUDPServer;

/**
 * Each instance owns one socket with its reader and writer. Instances belonging to other sessions
 * are reached through Model_ParamUDPServer.TCPClientBayangan when the whole set of connected
 * sessions is reconnected. Fields near the end of the class hold the state shared by the read loop
 * and the watchdog timer tasks.
 */
public class ELSA_TCPClientBayangan {

    /**
     * When false, the diagnostic Log calls wrapped in it are skipped. Many Log.e, Log.i and Log.d
     * calls in this class are not wrapped and run whenever they are reached.
     */
    boolean enableLOG=false;
    public static String strtunnel_pesan = "pesan dari tunnel.txt";
    public static String strtunnel_pesan_apps = "pesan yang dikirim ke apps.txt";
    /**
     * Session key. Every lookup in ELSA_MOD.List_UDPSession compares Model_ParamUDPServer.ID with
     * it, and the reopen requests append it to the user name after S=.
     */
    public int ID = 0;
    /**
     * Parity digit written after a ';' at the end of each ACK and CONTU message and spliced into
     * resent BEGIN buffers. Reconnection switches it between 0 and 1 and copies the new value into
     * ELSA_MOD.ganjil_genap_seharusnya.
     */
    public int ganjil_genap=0; //0=genap ; 1=ganjil
    File sdcard = Environment.getExternalStorageDirectory();
    private String file_kompres_bayangan = "SFA_kompres_bayangan.txt";
    private String file_hasil_kompres_bayangan = "SFA_hasil_kompres_bayangan.txt";
    private String file_hasil_dekompres_bayangan = "SFA_hasil_dekompres_bayangan.txt";
    /**
     * Set from the flag letter of each complete packet; it is true only for the letter C, and then
     * the payload is inflated before it is forwarded.
     */
    private boolean stat_kompres=false;
    /**
     * Host that doInBackground resolves and connects to on SERVERPORT; set both before calling
     * run(), since they are read only when the task starts.
     */
    public String SERVERIP = "203.0.113.10";
    public int SERVERPORT = 20000;
    /**
     * When true, the next complete packet small enough to be sent in one piece is also passed to
     * simpan_first_paket on the main client, and the flag is then cleared.
     */
    boolean tandaFirstPaket=false;
    /**
     * Runs Cek_Dapat_Balesan after sendMessage or sendMessageX. Each of those cancels the previous
     * timer before creating a new one, so a new send restarts the reply check from the beginning.
     */
    Timer timer1;
    /**
     * Runs Cek_Dapat_BalesanACK; it is started only by sendMessageAck with tipe 1 and cancelled by
     * CONTU replies, stopClient-triggered failures and the final cleanup.
     */
    Timer timer2;
    private String serverMessage;
    /**
     * Payload of the last complete packet, inflated when it was compressed. Transfer progress
     * divides by its length, and a timed-out or reset connection stores it in
     * elsa_MemoriSementara.buffer_dari_tunnel_full.
     */
    String DTR_asli;
    /**
     * Becomes true once the socket streams are open. After a timeout or reset, the #OPEN*# request
     * for a new connection is sent only if this is true.
     */
    private boolean udahPernahKonek = false;
    /**
     * Reader and writer over the socket, both in Cp1252 so each character of the protocol is a
     * single byte on the wire. Every send method writes only while out exists and checkError()
     * reports no error.
     */
    private BufferedReader in;
    private PrintWriter out;
    private Socket socket;

    /**
     * Sends the message entered by client to the server
     *
     * @param strPesan : message entered by client is sent to the server
     */
    public void sendMessage(final String strPesan, String soket) {

        // Mirrors the outgoing text into mysdfile.txt in the app's files directory, overwriting
        // the previous copy. Any failure here is swallowed and the send continues.
        try {
            File myFile = new File(ELSA_MOD.tcpclient.getFilesDir(), "mysdfile.txt");
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "Cp1252");
            myOutWriter.append("" + strPesan);
            myOutWriter.close();
            fOut.close();
        } catch (Exception e) {
        }

        // With a missing or failed writer the text is not sent, yet the session flags and the
        // watchdog below are still set; the watchdog then finds the writer unusable and takes its
        // reconnect branch.
        if (out != null && !out.checkError()) {
            out.write(strPesan);
            out.flush();

            if (enableLOG) { Log.d("", "Kirim ke TUNNEL Bayangan " + ID + " Soket:" + socket.getPort() + " dari Socket:" + soket + " = " + strPesan); }
        }

        //Set buffer telah dikirim ke tunnel
        final int finalId = ID;
        // Selects sessions whose ID equals this client's ID. Collections2.filter returns a live
        // filtered view of List_UDPSession, so the loop below walks the list's contents at the
        // time it runs.
        Predicate<Model_ParamUDPServer> predicate = new Predicate<Model_ParamUDPServer>() {
            public boolean apply(Model_ParamUDPServer p) {
                return p.ID == finalId;
            }
        };
        Collection<Model_ParamUDPServer> result = Collections2.filter(ELSA_MOD.List_UDPSession, predicate);
        if (result != null) {
            Log.e("", "ADA");
            if (result.size() > 0) {
                for (Model_ParamUDPServer val : result) {
                    // Keeping the sent text lets a reconnecting client resend it from
                    // doInBackground, and lets an #ACK**# reply resend it with the current parity
                    // digit.
                    val.STRBufferToTunnel=strPesan;
                    val.IsSudahKirimBufferToTunnel = true;
                    val.IsSudahAdaBalasanBufferFromTunnel = false;
                }
            }
        }

        // Resets the shared retry state before scheduling. Counter 0 means two ticks only count
        // before the first real check, and state 0 is the first step of the ACK retry sequence in
        // Cek_Dapat_Balesan.
        elsa_MemoriSementara.sudahTrigger = true;
        cout_kirimUlangPaket=0;
        dapat_balesan=false;
        counter_cek_dapat_balesan=0;

        try
        {
            if(timer1!=null){timer1.cancel();}
        }
        catch(Exception e11)
        {
        }

        // Period 1000 ms with an immediate first tick. Because two ticks only count, the first
        // check runs on the third tick, about 2 s after sending, and later checks come every 3 s.
        timer1 = new Timer();
        //mengatur interval fungsi cek_dapat_balesan
        timer1.scheduleAtFixedRate(new Cek_Dapat_Balesan(ID), 0L, 1000L);
    }


    /**
     * Same send, flag and watchdog sequence as sendMessage, but with no file copy and without
     * storing the text in STRBufferToTunnel, so a later reconnect resends whatever that field held
     * before.
     */
    public void sendMessageX(final String strPesan) {
        if (out != null && !out.checkError()) {
            out.write(strPesan);
            out.flush();
        }

        //SET buffer sudah dikirim
        final int finalId = ID;
        Predicate<Model_ParamUDPServer> predicate = new Predicate<Model_ParamUDPServer>() {
            public boolean apply(Model_ParamUDPServer p) {
                return p.ID == finalId;
            }
        };
        Collection<Model_ParamUDPServer> result = Collections2.filter(ELSA_MOD.List_UDPSession, predicate);
        if (result != null) {
            Log.e("", "ADA");
            if (result.size() > 0) {
                for (Model_ParamUDPServer val : result) {
                    val.IsSudahKirimBufferToTunnel = true;
                    val.IsSudahAdaBalasanBufferFromTunnel = false;
                }
            }
        }

        elsa_MemoriSementara.sudahTrigger = true;
        cout_kirimUlangPaket=0;
        dapat_balesan=false;
        counter_cek_dapat_balesan=0;

        try
        {
            if(timer1!=null){timer1.cancel();}
        }
        catch(Exception e11)
        {
        }

        timer1 = new Timer();
        //mengatur interval fungsi cek_dapat_balesan
        timer1.scheduleAtFixedRate(new Cek_Dapat_Balesan(ID), 0L, 1000L);
    }

    /**
     * Reply watchdog for data sends. Its ID field shadows the outer ID, so the reopen request in
     * the reconnect branch uses the ID captured when the task was created. It shares
     * counter_cek_dapat_balesan, cout_kirimUlangPaket and dapat_balesan with the read loop and
     * with Cek_Dapat_BalesanACK, so whichever resets them last decides the current step.
     */
    class Cek_Dapat_Balesan extends TimerTask {
        private int ID;

        public Cek_Dapat_Balesan(int ID){
            this.ID=ID;
        }

        @Override
        public void run() {

            // A tick with the counter below 2 only increments it; the tick that finds 2 does the
            // check, and the counter is reset to 0 at the end of that check, giving one check
            // every three ticks.
            if (counter_cek_dapat_balesan < 2) {
                counter_cek_dapat_balesan++;
            } else {
                // dapat_balesan is set true by the read loop on any ACK, CONTU or BEGIN reply; in
                // that case the else branch below just cancels the timer.
                if (!dapat_balesan) {
                    // With a usable writer the tunnel is only silent, so ACKs are repeated through
                    // states 0, 1 and 2 and state 5 gives up. With checks 3 s apart, ACKs go out
                    // around 2 s, 5 s and 8 s after the send and the main client is stopped around
                    // 11 s if nothing arrives. A null or errored writer takes the reconnect branch
                    // further down.
                    if ((out != null && !out.checkError())) {
                        //belum menerima balasan -> kirim ulang ACK
                        if (cout_kirimUlangPaket == 1) {
                            // An empty strbuff means no partial packet is pending, so the ACK
                            // carries length 0. Otherwise an ACK goes out only when the pending
                            // packet holds fewer characters than its header declares; a complete
                            // one sends nothing.
                            if (strbuff.length() > 0) {
                                //Cek paket data inkomplit
                                try {
                                    // Group 1 is the text between the first BEGIN# and the last
                                    // ;letter;digits; field, read as the 4-byte declared length;
                                    // the whole pattern must match strbuff for the check to go on.
                                    Pattern regex_ptr = Pattern.compile("[\\w\\W\\s]*?BEGIN[\\#]([\\w\\W\\s]*)[\\;][A-Z][\\;][0-9]*[\\;]([\\w\\W\\s]*)");
                                    Matcher regex_mtr = regex_ptr.matcher(strbuff);

                                    if (regex_mtr.matches()) {
                                        try {
                                            // The greedy prefix makes the captured group start at
                                            // the last #BEGIN in strbuff, so panjang_paket counts
                                            // the characters received from that marker to the end.
                                            final boolean FoundMatch = strbuff.matches("[\\w\\W\\s]*([\\#]BEGIN[\\w\\W\\s]*)");
                                            if (FoundMatch) {
                                                Pattern regex_ptrx = Pattern.compile("[\\w\\W\\s]*([\\#]BEGIN[\\w\\W\\s]*)");
                                                Matcher regex_mtrx = regex_ptrx.matcher(strbuff);
                                                if (regex_mtrx.matches()) {
                                                    String strparse = regex_mtrx.group(1);
                                                    int panjang_paket = strparse.length();
                                                    String pjg_data = regex_mtr.group(1);
                                                    // Example: a header declaring 5000 with 3000
                                                    // characters received gives an ACK carrying 3000 as
                                                    // four characters, asking the tunnel to continue
                                                    // from there.
                                                    if (konversi_ascii_ke_int(pjg_data) > panjang_paket) {
                                                        //Ada paket data inkomplit->kirim ACK
                                                        sendMessageAck("#ACK**#" + konversi_int_ke_ascii(panjang_paket) + ";"+ganjil_genap, 0);
                                                        // Marks the packet as unfinished so the read loop
                                                        // puts strbuff in front of the next accepted chunk.
                                                        stat_end_paket=false;
                                                    }
                                                }
                                            }
                                        } catch (PatternSyntaxException ex) {
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                            }else{
                                //tidak ada paket inkomplit -> kirim ACK
                                sendMessageAck("#ACK**#" + konversi_int_ke_ascii(0) + ";"+ganjil_genap, 0);
                                stat_end_paket=false;
                            }

                            // State 1 moves to 2 here whether or not an ACK was sent.
                            cout_kirimUlangPaket = 2;
                        } else if (cout_kirimUlangPaket == 2) {

                            // Second repetition of the partial-packet check; it differs from state
                            // 1 only in moving to state 5 afterwards.
                            if (strbuff.length() > 0) {
                                //Cek paket data inkomplit
                                try {
                                    Pattern regex_ptr = Pattern.compile("[\\w\\W\\s]*?BEGIN[\\#]([\\w\\W\\s]*)[\\;][A-Z][\\;][0-9]*[\\;]([\\w\\W\\s]*)");
                                    Matcher regex_mtr = regex_ptr.matcher(strbuff);

                                    if (regex_mtr.matches()) {
                                        try {
                                            final boolean FoundMatch = strbuff.matches("[\\w\\W\\s]*([\\#]BEGIN[\\w\\W\\s]*)");
                                            if (FoundMatch) {
                                                Pattern regex_ptrx = Pattern.compile("[\\w\\W\\s]*([\\#]BEGIN[\\w\\W\\s]*)");
                                                Matcher regex_mtrx = regex_ptrx.matcher(strbuff);
                                                if (regex_mtrx.matches()) {
                                                    String strparse = regex_mtrx.group(1);
                                                    int panjang_paket = strparse.length();

                                                    String pjg_data = regex_mtr.group(1);

                                                    if (konversi_ascii_ke_int(pjg_data) > panjang_paket) {
                                                        //Ada paket data inkomplit->kirim ACK
                                                        sendMessageAck("#ACK**#" + konversi_int_ke_ascii(panjang_paket) + ";"+ganjil_genap, 0);
                                                        stat_end_paket=false;
                                                    }
                                                }
                                            }
                                        } catch (PatternSyntaxException ex) {
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                            }else{
                                //tidak ada paket inkomplit -> kirim ACK
                                sendMessageAck("#ACK**#" + konversi_int_ke_ascii(0) + ";"+ganjil_genap, 0);
                                stat_end_paket=false;
                            }

                            // Jumps from 2 straight to 5, so the next check ends the retries.
                            cout_kirimUlangPaket = 5;
                        } else if (cout_kirimUlangPaket == 5) {
                            //masih tidak ada balesan -> stop client utama

                            try {
                                // Stops this watchdog before the main client is stopped, so no
                                // further ticks run the retry sequence again.
                                timer1.cancel();
                            } catch (Exception ex) {
                            }

                            if (ELSA_MOD.tcpclient != null) {

                                // Skipped when the main client has already been stopped for a
                                // failed ping or an address change is in progress, so that stop is
                                // not issued twice.
                                if (!ELSA_MOD.udastopclientkrnping && !ELSA_MOD.uda_eksek_ganti_alamat) {
                                    ELSA_MOD.tcpclient.stopClientKrnPINGX();
                                }

                            }

                            // Back to state 0 so a later send starts a new retry sequence.
                            cout_kirimUlangPaket = 0;
                        } else if (cout_kirimUlangPaket == 0) {
                            // State 0 does the same partial-packet check and then moves to 1 in
                            // both branches, whether or not an ACK went out.
                            if (strbuff.length() > 0) {
                                //Cek paket data inkomplit
                                try {
                                    Pattern regex_ptr = Pattern.compile("[\\w\\W\\s]*?BEGIN[\\#]([\\w\\W\\s]*)[\\;][A-Z][\\;][0-9]*[\\;]([\\w\\W\\s]*)");
                                    Matcher regex_mtr = regex_ptr.matcher(strbuff);

                                    if (regex_mtr.matches()) {
                                        try {
                                            final boolean FoundMatch = strbuff.matches("[\\w\\W\\s]*([\\#]BEGIN[\\w\\W\\s]*)");
                                            if (FoundMatch) {
                                                Pattern regex_ptrx = Pattern.compile("[\\w\\W\\s]*([\\#]BEGIN[\\w\\W\\s]*)");
                                                Matcher regex_mtrx = regex_ptrx.matcher(strbuff);
                                                if (regex_mtrx.matches()) {
                                                    String strparse = regex_mtrx.group(1);
                                                    int panjang_paket = strparse.length();

                                                    String pjg_data = regex_mtr.group(1);

                                                    if (konversi_ascii_ke_int(pjg_data) > panjang_paket) {
                                                        //Ada paket data inkomplit->kirim ACK
                                                        sendMessageAck("#ACK**#" + konversi_int_ke_ascii(panjang_paket) + ";"+ganjil_genap, 0);
                                                        stat_end_paket=false;
                                                    }
                                                }

                                            }
                                        } catch (PatternSyntaxException ex) {
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                                cout_kirimUlangPaket++;
                            }else{
                                //tidak ada paket inkomplit -> kirim ACK
                                sendMessageAck("#ACK**#" + konversi_int_ke_ascii(0) + ";"+ganjil_genap, 0);
                                stat_end_paket=false;
                                cout_kirimUlangPaket++;
                            }
                        }

                    } else {
                        //koneksi mati -> rekonek semua sesi

                        try {
                            // Cancelled first because the reconnect loop below keeps this timer
                            // thread busy for as long as its waits last.
                            timer1.cancel();
                        } catch (Exception ex) {
                        }

                        Log.e("","MODEXstopClientKrnPING 2");
                        final int finalId = ID;
                        // Selects sessions by IsConnected rather than by ID, so every connected
                        // session's shadow client is stopped and reopened one after another, not
                        // only this one.
                        Predicate<Model_ParamUDPServer> predicate = new Predicate<Model_ParamUDPServer>() {
                            public boolean apply(Model_ParamUDPServer p) {
                                return p.IsConnected;
                            }
                        };
                        Collection<Model_ParamUDPServer> result = Collections2.filter(ELSA_MOD.List_UDPSession, predicate);
                        if (result != null) {
                            Log.e("", "ADA");
                            if (result.size() > 0) {
                                for (Model_ParamUDPServer val : result) {
                                    if (val.TCPClientBayangan != null) {
                                        // stopClientKrnPING closes that client's socket and
                                        // streams and cancels its timer1, which ends its read
                                        // loop.
                                        val.TCPClientBayangan.stopClientKrnPING();
                                    }

                                    try {
                                        Thread.sleep(10L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        //tunggu network tersedia
                                        while (!ELSA_MOD.tcpclient.isNetworkAvailable()) {
                                            try {
                                                Thread.sleep(100L);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // These waits have no timeout: the timer thread is held
                                        // until another thread reports a successful ping and then
                                        // a reconnected main connection, which has to exist before
                                        // the open request can be sent over it.
                                        while (!elsa_MemoriSementara.PINGsukses) {
                                        }

                                        //tunggu rekonek TCP utama
                                        while (!elsa_MemoriSementara.tanda_rekonek_tcp_utama) {
                                        }

                                        //Open Session
                                        ELSA_MOD.tcpclient.sendOpenSession("#OPEN*#S=" + Setting_variabel.ELSA_user + "" + finalId + ";R=1");
                                        ELSA_MOD.sudahKirimRekonek = false;
                                        //gantian 0 1 0 1 0 1 0
                                        if (val.TCPClientBayangan.ganjil_genap == 1) {
                                            // Switches the session's parity so messages after the
                                            // reconnect carry the other digit, for example 0
                                            // becomes 1, and records the expected value in
                                            // ELSA_MOD.ganjil_genap_seharusnya. A value other than
                                            // 0 or 1 is left as it is.
                                            val.TCPClientBayangan.ganjil_genap = 0;
                                            ELSA_MOD.ganjil_genap_seharusnya=0;
                                        } else if (val.TCPClientBayangan.ganjil_genap == 0) {
                                            val.TCPClientBayangan.ganjil_genap = 1;
                                            ELSA_MOD.ganjil_genap_seharusnya=1;
                                        }

                                        // Tells the new connection's doInBackground to keep the
                                        // existing local server and to resend any buffer that was
                                        // sent without a reply.
                                        val.IsKarenaRekonek = true;

                                        //tunggu rekonek TCP bayangan
                                        while (!elsa_MemoriSementara.tanda_rekonek_tcp_bayangan) {
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    try {
                        // A reply arrived since the last send, so the retries end.
                        timer1.cancel();
                    } catch (Exception ex) {
                    }
                }
                // Restarts the two-tick wait before the next check.
                counter_cek_dapat_balesan = 0;
            }
        }
    }

    /**
     * Writes the text with no session flags and no watchdog, so a ping does not start the retry
     * logic.
     */
    public void sendPING(final String strPesan) {
        if (out != null && !out.checkError()) {
            out.write(strPesan);
            out.flush();
        }
    }

    /**
     * Sends a CONTU slice: a copy goes to mysdfileCon.txt, the text is written and logged, and the
     * session is marked as waiting for a reply, but no timer is armed here, so an unanswered CONTU
     * is not retried by this method.
     */
    public void sendMessageCon(final String strPesan) {
        try {
            File myFile = new File(ELSA_MOD.tcpclient.getFilesDir(), "mysdfileCon.txt");
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "Cp1252");
            myOutWriter.append("" + strPesan);
            myOutWriter.close();
            fOut.close();
        } catch (Exception e) {
        }

        if (out != null && !out.checkError()) {
            Log.d("",strPesan);
            out.write(strPesan);
            out.flush();
        }

        //SET buffer sudah dikirim
        final int finalId = ID;
        Predicate<Model_ParamUDPServer> predicate = new Predicate<Model_ParamUDPServer>() {
            public boolean apply(Model_ParamUDPServer p) {
                return p.ID == finalId;
            }
        };
        Collection<Model_ParamUDPServer> result = Collections2.filter(ELSA_MOD.List_UDPSession, predicate);
        if (result != null) {
            Log.e("", "ADA");
            if (result.size() > 0) {
                for (Model_ParamUDPServer val : result) {
                    val.IsSudahKirimBufferToTunnel = true;
                    val.IsSudahAdaBalasanBufferFromTunnel = false;
                }
            }
        }

    }

    /**
     * tipe 1 arms timer2 with Cek_Dapat_BalesanACK. The retry tasks pass 0, so an ACK they resend
     * does not restart the sequence that is sending it.
     */
    public void sendMessageAck(final String strPesan,int tipe) {

        try {
            // Overwrites mysdfileAck.txt in the app's files directory with the ACK text; failures
            // are ignored.
            File myFile = new File(ELSA_MOD.tcpclient.getFilesDir(), "mysdfileAck.txt");
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "Cp1252");
            myOutWriter.append("" + strPesan);
            myOutWriter.close();
            fOut.close();
        } catch (Exception e) {
        }

        if (out != null && !out.checkError()) {
            out.write(strPesan);
            out.flush();
        } else if (enableLOG) { Log.e("", "error soket ID " + ID); }
        Log.e("KIRIM ACK","Kirim ACK: "+strPesan);

        //SET buffer sudah dikirim
        final int finalId = ID;
        Predicate<Model_ParamUDPServer> predicate = new Predicate<Model_ParamUDPServer>() {
            public boolean apply(Model_ParamUDPServer p) {
                return p.ID == finalId;
            }
        };
        Collection<Model_ParamUDPServer> result = Collections2.filter(ELSA_MOD.List_UDPSession, predicate);
        if (result != null) {
            Log.e("", "ADA");
            if (result.size() > 0) {
                for (Model_ParamUDPServer val : result) {
                    val.IsSudahKirimBufferToTunnel = true;
                    val.IsSudahAdaBalasanBufferFromTunnel = false;
                }
            }
        }

        // Resets the counters that Cek_Dapat_Balesan also uses, so arming timer2 also puts
        // timer1's retry sequence back at its start.
        if (tipe == 1) {

            cout_kirimUlangPaket=0;
            dapat_balesan = false;
            counter_cek_dapat_balesan = 0;

            try {
                if (timer2 != null) {
                    timer2.cancel();
                }
            } catch (Exception ex) {
            }

            timer2 = new Timer();
            timer2.scheduleAtFixedRate(new Cek_Dapat_BalesanACK(ID), 0L, 1000L);

        }
    }

    /**
     * Watchdog for ACKs this client sends. It uses the same tick counting, ACK retries and
     * reconnect steps as Cek_Dapat_Balesan, but owns timer2, which is what it cancels, and logs
     * the tick count when enableLOG is set.
     */
    class Cek_Dapat_BalesanACK extends TimerTask {
        private int ID;

        public Cek_Dapat_BalesanACK(int ID) {
            this.ID = ID;
        }

        @Override
        public void run() {
            // The first two ticks after arming only count; the third performs the check.
            if (counter_cek_dapat_balesan < 2) {
                counter_cek_dapat_balesan++;
                if (enableLOG) { Log.i("" + ID, "" + counter_cek_dapat_balesan); }
            } else {
                // Any reply recorded by the read loop since the ACK ends the retries in the else
                // branch below.
                if (!dapat_balesan) {
                    // A usable writer leads to ACK repeats through states 0, 1 and 2 and a stop at
                    // 5; an unusable one leads to reconnecting every connected session.
                    if ((out != null && !out.checkError())) {
                        //belum menerima balasan -> kirim ulang ACK
                        if (cout_kirimUlangPaket == 1) {
                            // The pending partial packet decides the ACK value, as in
                            // Cek_Dapat_Balesan: its received length when short, or 0 when strbuff
                            // is empty.
                            if (strbuff.length() > 0) {
                                //Cek paket data inkomplit
                                try {
                                    Pattern regex_ptr = Pattern.compile("[\\w\\W\\s]*?BEGIN[\\#]([\\w\\W\\s]*)[\\;][A-Z][\\;][0-9]*[\\;]([\\w\\W\\s]*)");
                                    Matcher regex_mtr = regex_ptr.matcher(strbuff);

                                    if (regex_mtr.matches()) {
                                        try {
                                            final boolean FoundMatch = strbuff.matches("[\\w\\W\\s]*([\\#]BEGIN[\\w\\W\\s]*)");
                                            if (FoundMatch) {
                                                Pattern regex_ptrx = Pattern.compile("[\\w\\W\\s]*([\\#]BEGIN[\\w\\W\\s]*)");
                                                Matcher regex_mtrx = regex_ptrx.matcher(strbuff);
                                                if (regex_mtrx.matches()) {
                                                    String strparse = regex_mtrx.group(1);
                                                    // Length from the last #BEGIN marker to the end of
                                                    // strbuff, compared with the 4-byte declared length
                                                    // in group 1 of regex_mtr.
                                                    int panjang_paket = strparse.length();
                                                    String pjg_data = regex_mtr.group(1);
                                                    if (konversi_ascii_ke_int(pjg_data) > panjang_paket) {
                                                        //Ada paket data inkomplit->kirim ACK
                                                        sendMessageAck("#ACK**#" + konversi_int_ke_ascii(panjang_paket) + ";"+ganjil_genap, 0);
                                                        stat_end_paket=false;
                                                    }
                                                }
                                            }
                                        } catch (PatternSyntaxException ex) {
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                            }else{
                                //tidak ada paket inkomplit -> kirim ACK
                                sendMessageAck("#ACK**#" + konversi_int_ke_ascii(0) + ";"+ganjil_genap, 0);
                                stat_end_paket=false;
                            }

                            // Moves to 2 whether or not an ACK went out.
                            cout_kirimUlangPaket = 2;
                        } else if (cout_kirimUlangPaket == 2) {

                            if (strbuff.length() > 0) {
                                //Cek paket data inkomplit
                                try {
                                    Pattern regex_ptr = Pattern.compile("[\\w\\W\\s]*?BEGIN[\\#]([\\w\\W\\s]*)[\\;][A-Z][\\;][0-9]*[\\;]([\\w\\W\\s]*)");
                                    Matcher regex_mtr = regex_ptr.matcher(strbuff);

                                    if (regex_mtr.matches()) {
                                        try {
                                            final boolean FoundMatch = strbuff.matches("[\\w\\W\\s]*([\\#]BEGIN[\\w\\W\\s]*)");
                                            if (FoundMatch) {
                                                Pattern regex_ptrx = Pattern.compile("[\\w\\W\\s]*([\\#]BEGIN[\\w\\W\\s]*)");
                                                Matcher regex_mtrx = regex_ptrx.matcher(strbuff);
                                                if (regex_mtrx.matches()) {
                                                    String strparse = regex_mtrx.group(1);
                                                    int panjang_paket = strparse.length();

                                                    String pjg_data = regex_mtr.group(1);

                                                    if (konversi_ascii_ke_int(pjg_data) > panjang_paket) {
                                                        //Ada paket data inkomplit->kirim ACK
                                                        sendMessageAck("#ACK**#" + konversi_int_ke_ascii(panjang_paket) + ";"+ganjil_genap, 0);
                                                        stat_end_paket=false;
                                                    }
                                                }
                                            }
                                        } catch (PatternSyntaxException ex) {
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                            }else{
                                //tidak ada paket inkomplit -> kirim ACK
                                sendMessageAck("#ACK**#" + konversi_int_ke_ascii(0) + ";"+ganjil_genap, 0);
                                stat_end_paket=false;
                            }

                            // The next check ends the retries.
                            cout_kirimUlangPaket = 5;
                        } else if (cout_kirimUlangPaket == 5) {
                            //masih tidak ada balesan -> stop client utama

                            try {
                                // Only timer2 is cancelled here; timer1 keeps whatever state it
                                // had.
                                timer2.cancel();
                            } catch (Exception ex) {
                            }

                            if (ELSA_MOD.tcpclient != null) {
                                // Not repeated while a ping-related stop or an address change is
                                // already under way.
                                if (!ELSA_MOD.udastopclientkrnping && !ELSA_MOD.uda_eksek_ganti_alamat) {
                                    ELSA_MOD.tcpclient.stopClientKrnPINGX();
                                }

                            }

                            // Back to 0 for the next retry sequence.
                            cout_kirimUlangPaket = 0;
                        } else if (cout_kirimUlangPaket == 0) {
                            // State 0: same check, then the state moves to 1 in both branches.
                            if (strbuff.length() > 0) {
                                //Cek paket data inkomplit
                                try {
                                    Pattern regex_ptr = Pattern.compile("[\\w\\W\\s]*?BEGIN[\\#]([\\w\\W\\s]*)[\\;][A-Z][\\;][0-9]*[\\;]([\\w\\W\\s]*)");
                                    Matcher regex_mtr = regex_ptr.matcher(strbuff);

                                    if (regex_mtr.matches()) {
                                        try {
                                            final boolean FoundMatch = strbuff.matches("[\\w\\W\\s]*([\\#]BEGIN[\\w\\W\\s]*)");
                                            if (FoundMatch) {
                                                Pattern regex_ptrx = Pattern.compile("[\\w\\W\\s]*([\\#]BEGIN[\\w\\W\\s]*)");
                                                Matcher regex_mtrx = regex_ptrx.matcher(strbuff);
                                                if (regex_mtrx.matches()) {
                                                    String strparse = regex_mtrx.group(1);
                                                    int panjang_paket = strparse.length();

                                                    String pjg_data = regex_mtr.group(1);

                                                    if (konversi_ascii_ke_int(pjg_data) > panjang_paket) {
                                                        //Ada paket data inkomplit->kirim ACK
                                                        sendMessageAck("#ACK**#" + konversi_int_ke_ascii(panjang_paket) + ";"+ganjil_genap, 0);
                                                        stat_end_paket=false;
                                                    }
                                                }

                                            }
                                        } catch (PatternSyntaxException ex) {
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                                cout_kirimUlangPaket++;
                            }else{
                                //tidak ada paket inkomplit -> kirim ACK
                                sendMessageAck("#ACK**#" + konversi_int_ke_ascii(0) + ";"+ganjil_genap, 0);
                                stat_end_paket=false;
                                cout_kirimUlangPaket++;
                            }
                        }

                    } else {
                        //koneksi mati -> rekonek semua sesi

                        try {
                            // Stops this watchdog before the reconnect loop, which holds the timer
                            // thread during its waits.
                            timer2.cancel();
                        } catch (Exception ex) {
                        }

                        Log.e("","MODEXstopClientKrnPING 3");
                        final int finalId = ID;
                        // Every session with IsConnected set is stopped and reopened, not only the
                        // one with this ID.
                        Predicate<Model_ParamUDPServer> predicate = new Predicate<Model_ParamUDPServer>() {
                            public boolean apply(Model_ParamUDPServer p) {
                                return p.IsConnected;
                            }
                        };
                        Collection<Model_ParamUDPServer> result = Collections2.filter(ELSA_MOD.List_UDPSession, predicate);
                        if (result != null) {
                            Log.e("", "ADA");
                            if (result.size() > 0) {
                                for (Model_ParamUDPServer val : result) {

                                    if (val.TCPClientBayangan != null) {
                                        val.TCPClientBayangan.stopClientKrnPING();
                                    }

                                    try {
                                        Thread.sleep(10L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        //tunggu network tersedia
                                        while (!ELSA_MOD.tcpclient.isNetworkAvailable()) {
                                            try {
                                                Thread.sleep(100L);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // Waits with no timeout until a ping succeeds and then
                                        // until the main connection reports it is back.
                                        while (!elsa_MemoriSementara.PINGsukses) {
                                        }

                                        //tunggu rekonek TCP utama
                                        while (!elsa_MemoriSementara.tanda_rekonek_tcp_utama) {
                                        }

                                        //Open Session
                                        ELSA_MOD.tcpclient.sendOpenSession("#OPEN*#S=" + Setting_variabel.ELSA_user + "" + finalId + ";R=1");
                                        ELSA_MOD.sudahKirimRekonek = false;
                                        //gantian 0 1 0 1 0 1 0
                                        if (val.TCPClientBayangan.ganjil_genap == 1) {
                                            val.TCPClientBayangan.ganjil_genap = 0;
                                            ELSA_MOD.ganjil_genap_seharusnya=0;
                                        } else if (val.TCPClientBayangan.ganjil_genap == 0) {
                                            val.TCPClientBayangan.ganjil_genap = 1;
                                            ELSA_MOD.ganjil_genap_seharusnya=1;
                                        }

                                        // Tells the next connection for this session to keep its
                                        // local server and resend unanswered data.
                                        val.IsKarenaRekonek = true;

                                        //tunggu rekonek TCP bayangan
                                        while (!elsa_MemoriSementara.tanda_rekonek_tcp_bayangan) {
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    try {
                        // Reply already received, so this watchdog stops.
                        timer2.cancel();
                    } catch (Exception ex) {
                    }
                }
                // Restarts the two-tick wait.
                counter_cek_dapat_balesan = 0;
            }
        }
    }

    /**
     * Reads the first four characters as a big-endian unsigned length: each character is turned
     * back into its Cp1252 byte and weighted 16777216, 65536, 256 and 1. Example: bytes 0, 0, 19
     * and 136 give 19 × 256 + 136 = 5000. From the fifth character on the weight is 0, so trailing
     * text such as ;0 adds nothing, and an empty string gives 0.
     */
    public int konversi_ascii_ke_int(String data) {
        byte[] byt = null;
        try {
            // Cp1252 maps each character produced by konversi_int_ke_ascii back to the single byte
            // it came from.
            byt = data.getBytes("Cp1252");
        } catch (Exception e) {
        }

        char[] dtchar = new char[byt.length];

        for (int i = 0; i < byt.length; i++) {
            dtchar[i] = (char) byt[i];
        }

        //4 byte big-endian
        int nilai_byte;
        int lenchar = 0;
        // Weight of the first byte; integer division by 256 after each step gives 65536, 256, 1
        // and then 0.
        int k = 16777216;
        for (int i = 0; i < dtchar.length; i++) {

            // Masking with 0xFF turns the signed Java byte back into a value from 0 to 255.
            nilai_byte = (dtchar[i] & 0xFF);
            // A first byte of 128 or more pushes the sum past the int range, so the result wraps
            // to a negative value.
            lenchar = lenchar + (nilai_byte * k);
            k = k / 256;
        }

        return lenchar;
    }

    /**
     * Inverse of konversi_ascii_ke_int: produces four characters, one per byte of var from most to
     * least significant, each decoded from a single windows-1252 byte. Example: 5000 gives bytes
     * 0, 0, 19 and 136, because 5000 / 256 is 19 with remainder 136.
     */
    public String konversi_int_ke_ascii(int var) {
        Charset ascii = Charset.forName("windows-1252");

        byte[] buffer = new byte[1];

        //4 byte big-endian
        String res = "";
        int k = 16777216;
        for (int i = 0; i < 4; i++) {
            // var / k is the current byte because var % k removed the higher bytes in the earlier
            // steps; the cast keeps the low 8 bits.
            buffer[0] = (byte) (var / k);
            res = res + new String(buffer, ascii);
            var = var % k;
            k = k / 256;
        }

        return res;
    }
    /**
     * Close the connection and release the members
     */
    public void stopClient() {
        Log.e("N TCP Client bayangan","stopClient()");
        // Clearing mRun makes the read loop stop at its next test; closing the socket makes a read
        // that is blocked in that loop throw instead of waiting.
        mRun = false;

        // An IOException from one close skips the remaining closes. Timers are left running here,
        // unlike in stopClientKrnPING.
        try {
            if (socket != null) {
                socket.close();
            }

            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
        }

    }
    /**
     * Close the connection and release the members
     */
    public void stopClientKrnPING() {

        Log.e("N TCP Client bayangan","stopClientKrnPING()");
        // Same shutdown as stopClient, but any exception is printed, and timer1 is cancelled
        // afterwards so the data-send watchdog stops as well.
        mRun = false;

        try {
            if (socket != null) {
                socket.close();
            }

            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try
        {
            // timer2 is not cancelled here; it ends only through its own task or the read loop's
            // cleanup.
            if(timer1!=null){timer1.cancel();}
        }
        catch(Exception e)
        {
        }
    }
    /**
     * Read-loop flag: set true in doInBackground, cleared by both stop methods, at end of stream,
     * and after the read loop's error handling.
     */
    public boolean mRun = false;
    /**
     * When the connection starts
     */
    public void run() {
        // doInBackground holds its worker for the whole life of the connection, so on API 11 and
        // later the task runs on Setting_variabel.threadPoolExecutor instead of the default
        // executor; older versions use plain execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new AsyncStartTCPClientBayangan().executeOnExecutor(Setting_variabel.threadPoolExecutor);
        } else {
            new AsyncStartTCPClientBayangan().execute("");
        }

    }

    /**
     * Uniform random int in the inclusive range from aStart to aEnd. The long arithmetic keeps the
     * range size from overflowing for wide int ranges. Example: 1000 to 50000 gives range 49001,
     * and nextDouble() = 0.5 gives 24500 + 1000 = 25500.
     */
    private int AmbilrandomPORT(int aStart, int aEnd, Random aRandom){
        // Reversed bounds are rejected; equal bounds return aStart, since range × nextDouble() is
        // then below 1.
        if (aStart > aEnd) {
            throw new IllegalArgumentException("Error");
        }
        long range = (long)aEnd - (long)aStart + 1;
        // compute a fraction of the range, 0 <= frac < range
        long fraction = (long)(range * aRandom.nextDouble());
        return (int)(fraction + aStart);
    }

    /**
     * Probes a local TCP port by binding a ServerSocket and closing it at once. Any failure, for
     * example the port being in use or not permitted, yields false.
     */
    public boolean CekPortBisaOpen(int port) {
        boolean result = false;

        try {
            (new ServerSocket(port)).close();
            result = true;
        } catch (ConnectException ce) {

        } catch (Exception e) {
        }

        return result;
    }

    public interface OnMessageReceived {
        public void messageReceived(String message);
    }

    /**
     * Deflates the bytes with default zlib settings into one array, draining 1024 bytes at a time
     * until finished() reports the end of the stream. The output buffer's initial size is only a
     * capacity hint. With enable_debug, sizes are printed in whole kilobytes, so anything under
     * 1024 bytes shows as 0.
     */
    public byte[] compressX(byte[] data) throws IOException {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        // Without finish() the deflater keeps waiting for more input and finished() stays false,
        // so the loop below would not end.
        deflater.finish();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();
        byte[] output = outputStream.toByteArray();
        // end() releases the native zlib memory held by the Deflater.
        deflater.end();

        if (Setting_variabel.enable_debug) {System.out.println("Original: " + data.length / 1024 + " Kb");}
        if (Setting_variabel.enable_debug) {System.out.println("Compressed: " + output.length / 1024 + " Kb");}
        return output;
    }

    /**
     * Inflates a zlib stream, such as one made by compressX, in 1024-byte steps until the stream
     * end. The read loop passes packet payloads as Cp1252 bytes, so each character has to carry
     * one byte of compressed data.
     */
    public byte[] decompressX(byte[] data) throws IOException, DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            // Truncated input or a stream needing a preset dictionary makes inflate return 0
            // without finishing; throwing ends the loop, and in the read loop DTR then stays in
            // its compressed form.
            if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                throw new DataFormatException("incomplete compressed data");
            }
            outputStream.write(buffer, 0, count);
        }
        outputStream.close();
        byte[] output = outputStream.toByteArray();
        inflater.end();
        if (Setting_variabel.enable_debug) {System.out.println("Original: " + data.length);}
        if (Setting_variabel.enable_debug) {System.out.println("Uncompressed: " + output.length);}
        return output;
    }

    /**
     * Writes a zlib-compressed copy of raw into compressed with jzlib's DeflaterOutputStream, then
     * reads the compressed file back as Cp1252 text just for debug printing.
     */
    public void compressFile(File raw, File compressed) throws IOException {
        InputStream in = new FileInputStream(raw);
        OutputStream out = new DeflaterOutputStream(new FileOutputStream(compressed));
        simpanInToOut(in, out);

        in.close();
        // Closing the deflating stream writes the remaining compressed data and the stream
        // trailer, so the file is only complete after this.
        out.close();

        String data = baca_file(compressed.toString());
        if (Setting_variabel.enable_debug) {System.out.println(data);}
        if (Setting_variabel.enable_debug) {System.out.println("kompres done");}
    }

    /**
     * Inverse of compressFile: inflates compressed into raw with jzlib, then returns raw's whole
     * content decoded as Cp1252.
     */
    public String decompressFile(File compressed, File raw) throws IOException {
        InputStream in = new InflaterInputStream(new FileInputStream(compressed));
        OutputStream out = new FileOutputStream(raw);
        simpanInToOut(in, out);

        in.close();
        out.close();

        String data = baca_file_baru(raw);
        if (Setting_variabel.enable_debug) {System.out.println("dekompres done");}
        return data;
    }

    /**
     * Copies in to out in 4000-byte chunks and returns an empty string. Neither stream is closed
     * here; the callers close both. The loop stops on a read of 0 bytes as well as at end of
     * stream.
     */
    private String simpanInToOut(InputStream in, OutputStream out) throws IOException {
        String hasil = "";
        StringBuilder strb = new StringBuilder();
        byte[] buffer = new byte[4000];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        strb.delete(0, strb.length());
        return hasil;
    }

    /**
     * Reads the whole file one character at a time as Cp1252 and returns it with line breaks
     * unchanged. An IOException is printed and the text read so far is returned; a missing file
     * yields an empty string.
     */
    public String baca_file_baru(final File file) {
        FileInputStream fis = null;
        char current;
        StringBuilder strb = new StringBuilder();
        try {
            fis = new FileInputStream(file);
            if (Setting_variabel.enable_debug) {System.out.println("Total file size to read (in bytes) : " + fis.available());}
            BufferedReader br;
            br = new BufferedReader(new InputStreamReader(fis, "cp1252"));

            int value;
            while ((value = br.read()) != -1) {
                current = (char) value;
                strb.append(current);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the FileInputStream releases the file; the reader layered on it holds no
            // separate resource.
            if (fis != null) try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String hasil = strb.toString();
        strb.delete(0, strb.length());
        return hasil;
    }

    /**
     * Overwrites file with data encoded in Cp1252; the FileOutputStream creates the file when
     * needed. IOExceptions are printed, not thrown, and fop is also closed in finally, where a
     * second close of a FileOutputStream has no effect.
     */
    public void simpan_file_baru(File file, String data) {
        FileOutputStream fop = null;
        try {
            fop = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fop, "cp1252");
            // if file doesn't exists, then create it
            if (!file.exists()) {
                file.createNewFile();
            }

            data.getBytes();
            myOutWriter.write(data);
            myOutWriter.close();

            fop.close();
            if (Setting_variabel.enable_debug) {System.out.println("Done");}
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fop != null) {
                    fop.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the file at path lokasi line by line as Cp1252 and joins the lines with CRLF, so LF
     * endings become CRLF and a final CRLF is added even when the file had none. Example: lines a
     * and b with no final newline come back as a, CRLF, b, CRLF. A missing file prints the error
     * and yields an empty string.
     */
    public String baca_file(String lokasi) {
        BufferedReader br = null;
        StringBuilder strb = new StringBuilder();
        try {
            String sCurrentLine;
            br = new BufferedReader(new InputStreamReader(new FileInputStream(lokasi), "cp1252"));
            while ((sCurrentLine = br.readLine()) != null) {
                strb.append(sCurrentLine + "\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) br.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        String hasil = strb.toString();
        strb.delete(0, strb.length());
        return hasil;
    }

    /**
     * Overwrites the file at lokasi with data in Cp1252. createNewFile only matters when the file
     * does not exist yet, and every exception, including a missing parent directory, is dropped
     * without a trace.
     */
    public void simpan_file(String lokasi, String data) {
        try {
            File myFile = new File(lokasi);
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "cp1252");
            myOutWriter.append("" + data);
            myOutWriter.close();
            fOut.close();
        } catch (Exception e) {
        }
    }

    /**
     * Background task that holds the session's connection for its whole life. doInBackground
     * connects, prepares the local server, replays buffers, runs the read loop and closes
     * everything; onPostExecute then updates the service notification.
     */
    public class AsyncStartTCPClientBayangan extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            System.out.println("onPreExecute AsyncStartTCPClientBayangan");

        }

        @Override
        protected String doInBackground(String... params) {

            if (enableLOG) { Log.d("Status", "TCPClient Bayangan started dengan ID="+ID); }

            try
            {
                // Copies this session's app data into strbuffxack; #ACK**# replies later cut it by
                // offset to build #CONTU# messages. If several sessions match, the last wins; if
                // none match, strbuffxack keeps its earlier value.
                final int finalIdApps = ID;
                Predicate<Model_ParamUDPServer> predicateApps = new Predicate<Model_ParamUDPServer>() {
                    public boolean apply(Model_ParamUDPServer p) {
                        return p.ID == finalIdApps;
                    }
                };
                Collection<Model_ParamUDPServer> resultApps = Collections2.filter(ELSA_MOD.List_UDPSession, predicateApps);
                if (resultApps != null) {
                    Log.e("", "ADA");
                    if (resultApps.size() > 0) {
                        for (Model_ParamUDPServer val : resultApps) {

                            strbuffxack = val.STRBufferApps;

                        }
                    }
                }

                // Records this ID in elsa_MemoriSementara.IDlast as the most recently started
                // client; any exception up to here ends the task before connecting.
                elsa_MemoriSementara.IDlast = ID;
                mRun = true;
            }
            catch(Exception e6)
            {
                return null;
            }

            try {
                InetAddress serverAddr = InetAddress.getByName(SERVERIP);
                // Status flag 3 is false while connecting and true once the streams exist; each
                // change refreshes the service notification.
                Setting_variabel.StatusELSA_3 = false;
                ELSA_MOD.tcpclient.updateNotifServisELSA(Setting_variabel.StrStatusELSA);

                if (enableLOG) { Log.e("N TCP Client bayangan", "C: Connecting port " + SERVERPORT + "..."); }
                // Blocking connect. A failure, such as an unknown host or a refused connection,
                // goes to the outermost catch, which cancels timer1 and clears sudahTrigger.
                socket = new Socket(serverAddr, SERVERPORT);

                // Both streams use Cp1252 so each character is one byte on the wire. The
                // PrintWriter's auto-flush applies only to println, printf and format, which is
                // why the send methods call flush() themselves.
                try {

                    //sends the message to the server
                    out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"Cp1252")), true);

                    //receives the message which the server sends back
                    in = new BufferedReader(new InputStreamReader(socket.getInputStream(),"Cp1252"));

                    if (enableLOG) { Log.e("N TCP Client bayangan ", "C: Sent."); }
                    if (enableLOG) { Log.e("N TCP Client bayangan "+ID, "C: Done."); }

                    Setting_variabel.StatusELSA_3 = true;
                    ELSA_MOD.tcpclient.updateNotifServisELSA(Setting_variabel.StrStatusELSA);

                    // From here on a timeout or reset in the read loop may send a reopen request
                    // for this ID.
                    udahPernahKonek=true;

                    try
                    {
                        // Any earlier watchdog is cancelled; the new Timer has no task until a
                        // send or ACK schedules one.
                        if(timer1!=null){timer1.cancel();}
                    }
                    catch(Exception e)
                    {
                    }
                    timer1 = new Timer();

                    if (enableLOG) {Log.e("N TCP Client bayangan ", "CAK1");}

                    //cari sesi UDP dengan ID ini
                    final int finalId = ID;
                    Predicate<Model_ParamUDPServer> predicate = new Predicate<Model_ParamUDPServer>() {
                        public boolean apply(Model_ParamUDPServer p) {
                            return p.ID == finalId;
                        }
                    };
                    Collection<Model_ParamUDPServer> result = Collections2.filter(ELSA_MOD.List_UDPSession, predicate);
                    if (result != null) {
                        Log.e("", "ADA");
                        if (result.size() > 0) {
                            for (Model_ParamUDPServer val : result) {

                                // A first connection opens the local ELSA_TCPServer for this
                                // session on a free random port; a reconnection keeps the server
                                // that already exists.
                                if(!val.IsKarenaRekonek)
                                {
                                    //pake random port
                                    Random random = new Random();
                                    int PORTRandom = AmbilrandomPORT(1000,50000,random);

                                    boolean ok = true;
                                    // Draws ports between 1000 and 50000 until CekPortBisaOpen can
                                    // bind one, then leaves the loop after creating the server or
                                    // logging that the session limit was reached.
                                    while(ok) {

                                        if(CekPortBisaOpen(PORTRandom)){} else {
                                            if (enableLOG) {
                                                Log.d("PORT E  WES KEBUKA!!!", "UDP PORT LOKAL - WES DIBUKA GOLEK MANEH");
                                            }

                                            PORTRandom = AmbilrandomPORT(1000,50000,random);
                                            ok = true;

                                            continue;
                                        }

                                        // Only IDs below ELSA_MOD._ELSA_UDPServer.MaxConSession
                                        // get a local server; with a limit of 10, ID 10 gets none
                                        // and only the log line runs.
                                        if(ID<ELSA_MOD._ELSA_UDPServer.MaxConSession){

                                            val.TCPServer = new ELSA_TCPServer();
                                            val.TCPServer.ID = ID;
                                            val.TCPServer.PORT=PORTRandom;
                                            val.TCPServer.run();

                                        }
                                        else
                                        {
                                            if (enableLOG) {
                                                Log.e("", "MELEBIHI BATAS MAX SESSION TCPServer-> " + ID);
                                            }
                                        }

                                        ok=false;

                                    }

                                    if (enableLOG) {
                                        Log.d("", "A NEMU PORT:" + PORTRandom);
                                    }
                                }
                                else
                                {
                                    if (enableLOG) {
                                        Log.e("N TCP Client bayangan ", "CAK1A");
                                    }
                                }

                                if(val.IsKarenaRekonek)
                                {
                                    // On a reconnection, data that was sent but never answered
                                    // goes out again through sendMessage, which also restarts the
                                    // reply watchdog; an empty buffer is only logged.
                                    if(val.IsSudahKirimBufferToTunnel&&!val.IsSudahAdaBalasanBufferFromTunnel){

                                        if(val.STRBufferToTunnel.equals(""))
                                        {
                                            Log.i("", "no buffer");
                                        }
                                        else
                                        {
                                            sendMessage(val.STRBufferToTunnel,"buffer");
                                        }
                                    }
                                    else {

                                        if (enableLOG) {
                                            Log.i("", "WADUH GAK NGIRIM - uda_kirim_buffer_ke_tunnel:"+val.IsSudahKirimBufferToTunnel+" | uda_ada_balesan_buffer_tunnel:"+val.IsSudahAdaBalasanBufferFromTunnel);
                                        }
                                    }
                                }
                                else
                                {
                                    if (enableLOG) {
                                        Log.i("", "WADUH GAK NGIRIM - hasil rekonek false");
                                    }
                                    if (enableLOG) {
                                        Log.i("", "uda_kirim_buffer_ke_tunnel:"+val.IsSudahKirimBufferToTunnel+" | uda_ada_balesan_buffer_tunnel:"+val.IsSudahAdaBalasanBufferFromTunnel);
                                    }
                                }

                                // A partial packet kept in the session before the reconnection is
                                // restored into strbuff. If it is still shorter than its declared
                                // length, an ACK with the received count asks the tunnel to
                                // continue, and mari_ngirim_ack makes the read loop skip chunks
                                // until a #CONTU# arrives.
                                if(val.STRBufferFromTunnel.equals(""))
                                {
                                    Log.i("", "no paket server");
                                }
                                else
                                {
                                    Log.i("", "ada paket server");

                                    strbuff=val.STRBufferFromTunnel;

                                    //Cek apakah yang terima komplit atau tidak
                                    Pattern regex_ptr = Pattern.compile("[\\w\\W\\s]*?BEGIN[\\#]([\\w\\W\\s]*)[\\;][A-Z][\\;][0-9]*[\\;]([\\w\\W\\s]*)");
                                    Matcher regex_mtr = regex_ptr.matcher(strbuff);

                                    if (regex_mtr.matches()) {
                                        try {
                                            boolean FoundMatch = strbuff.matches("[\\w\\W\\s]*([\\#]BEGIN[\\w\\W\\s]*)");
                                            if (FoundMatch) {
                                                Pattern regex_ptrx = Pattern.compile("[\\w\\W\\s]*([\\#]BEGIN[\\w\\W\\s]*)");
                                                Matcher regex_mtrx = regex_ptrx.matcher(strbuff);
                                                if (regex_mtrx.matches()) {
                                                    String strparse = regex_mtrx.group(1);
                                                    // Written to the field panjang_paket, unlike the
                                                    // timer tasks, which use a local variable of the
                                                    // same name.
                                                    panjang_paket = strparse.length();

                                                    String pjg_data = regex_mtr.group(1);

                                                    if (konversi_ascii_ke_int(pjg_data) > panjang_paket) {
                                                        //Ada paket data inkomplit->kirim ACK
                                                        sendMessageAck("#ACK**#" + konversi_int_ke_ascii(panjang_paket)+";"+ganjil_genap, 1);

                                                        stat_end_paket=false;
                                                        if (enableLOG) { Log.e("","Simpan paket yg telah diterima"); }
                                                        val.STRBufferFromTunnel=strbuff;
                                                        mari_ngirim_ack=true;
                                                    }
                                                }
                                            }
                                        } catch (PatternSyntaxException ex) {
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // mRun is set again here, since it must be true for the read loop to run even
                    // if it was cleared while connecting.
                    mRun = true;
                    //listener pesan dari server
                    while (mRun) {
                        try {
                            char[] buffer = new char[4096];
                            // Reads at most 4096 characters; a packet can arrive over several
                            // reads, which is why partial packets are kept in strbuff and
                            // continued later.
                            int charsIn = in.read(buffer, 0, buffer.length);
                            // read returns -1 at end of stream: the UDP server is told that this
                            // session's TCP side disconnected, and the loop ends.
                            if (charsIn <= 0) {
                                ELSA_MOD._ELSA_UDPServer.handler_tcp_diss(1, "" + ID);

                                mRun = false;
                                break;
                            }

                            StringBuilder data = new StringBuilder(charsIn);
                            data.append(buffer, 0, charsIn);
                            String data_masuk = data.toString();
                            if (enableLOG) { Log.e("",""+data_masuk); }
                            if (data_masuk.toString() == null) {

                                ELSA_MOD._ELSA_UDPServer.handler_tcp_diss(1, "" + ID);

                                mRun = false;
                                break;

                            }
                            if (data_masuk.toString() == "") {

                                ELSA_MOD._ELSA_UDPServer.handler_tcp_diss(1, "" + ID);

                                mRun = false;
                                break;
                            }

                            // Control messages are recognised only when one read holds exactly
                            // that text, ignoring case.
                            if (data_masuk.equalsIgnoreCase("#DCNEC#")) {
                                ELSA_MOD.publishResultsStatic("DCNEC");
                            }
                            if (data_masuk.equalsIgnoreCase("#SDOWN#")) {
                                ELSA_MOD.publishResultsStatic("SDOWN");
                            }
                            if (data_masuk.equalsIgnoreCase("#WIPRC#")) {
                                // #WIPRC# puts the retry state back to 0, so the next watchdog
                                // check starts its ACK sequence over instead of moving toward
                                // giving up.
                                cout_kirimUlangPaket = 0;
                            }

                            data_masuk.equalsIgnoreCase("#STPSV#");

                            boolean sesuaiformatx = false;
                            try {
                                // #BRWSF# anywhere in the chunk makes the main client request the
                                // folder list for the current user.
                                final boolean FoundMatch = data_masuk.matches("[\\W\\w\\s]*#BRWSF#[\\w\\W\\s]*?");
                                sesuaiformatx = FoundMatch;
                            } catch (PatternSyntaxException ex) {
                            }
                            if (sesuaiformatx) {
                                //Permintaan daftar file APPS
                                ELSA_MOD.tcpclient.sendMessage("#FLDRC#R=0;S=" + Setting_variabel.ELSA_user);
                            }

                            boolean sesuaiformatpaketcontu = false;
                            try {
                                // A #CONTU# reply ends the wait for the tunnel: the sessions are
                                // marked answered and their buffers cleared, both watchdogs stop,
                                // and the chunk is cut down to the data after the parity digit.
                                final boolean FoundMatch = data_masuk.toString().matches("[\\w\\W\\s]*?[\\#]CONTU[\\#][\\w\\W\\s]*[\\;][0-9][\\;]([\\w\\W\\s]*)");
                                sesuaiformatpaketcontu = FoundMatch;
                            } catch (PatternSyntaxException ex) {
                            }

                            if (sesuaiformatpaketcontu)  {

                                final int finalIdContu = ID;
                                Predicate<Model_ParamUDPServer> predicateContu = new Predicate<Model_ParamUDPServer>() {
                                    public boolean apply(Model_ParamUDPServer p) {
                                        return p.ID == finalIdContu;
                                    }
                                };
                                Collection<Model_ParamUDPServer> resultContu = Collections2.filter(ELSA_MOD.List_UDPSession, predicateContu);
                                if (resultContu != null) {
                                    Log.e("", "ADA");
                                    if (resultContu.size() > 0) {
                                        for (Model_ParamUDPServer val : resultContu) {

                                            val.IsSudahKirimBufferToTunnel = false;
                                            val.IsSudahAdaBalasanBufferFromTunnel = true;
                                            val.STRBufferApps="";
                                            val.STRBufferToTunnel="";

                                        }
                                    }
                                }

                                dapat_balesan = true;

                                try
                                {
                                    if(timer1!=null){timer1.cancel();}
                                    if(timer2!=null){timer2.cancel();}
                                }
                                catch(Exception e9)
                                {
                                }

                                //ambil isi setelah CONTU dan status ganjil/genap dari tunnel
                                Pattern regex_ptr = Pattern.compile("([\\w\\W\\s])*[\\#]CONTU[\\#][\\w\\W\\s]*[\\;]([0-9])[\\;]([\\w\\W\\s]*)");
                                Matcher regex_mtr = regex_ptr.matcher(data_masuk);

                                // The greedy groups make the ;digit; field the last such field in
                                // the chunk, so group 3 is the continuation data and group 2 the
                                // tunnel's parity digit. Example: a chunk ending in ;1;xyz gives
                                // data xyz and parity 1.
                                if (regex_mtr.matches()) {
                                    data_masuk = "" + regex_mtr.group(3);
                                    // Clearing the flag lets the code below handle this
                                    // continuation; it was set when an ACK asked for the rest of a
                                    // packet.
                                    mari_ngirim_ack=false;
                                    int ganjil_genap_tunnel=Integer.parseInt(regex_mtr.group(2));
                                    // 0 records an even reply from the tunnel, any other digit an
                                    // odd one.
                                    if(ganjil_genap_tunnel==0)
                                    {
                                        elsa_MemoriSementara.uda_dapat_genap=true;
                                        elsa_MemoriSementara.uda_dapat_ganjil=false;
                                    }
                                    else
                                    {
                                        elsa_MemoriSementara.uda_dapat_genap=false;
                                        elsa_MemoriSementara.uda_dapat_ganjil=true;
                                    }
                                }

                            }

                            // While an ACK for a partial packet is outstanding, chunks other than
                            // #CONTU# replies are skipped by everything below.
                            if (!mari_ngirim_ack)
                            {
                                // An unfinished packet is continued by putting strbuff in front of
                                // the new data, so the BEGIN header and declared length stay at
                                // the start; after a finished packet strbuff is emptied instead.
                                if(!stat_end_paket)
                                {
                                    //sambung dengan potongan paket sebelumnya
                                    data_masuk=strbuff+""+data_masuk;
                                    Log.e("","AX1");
                                }
                                else
                                {
                                    strbuff="";
                                    Log.e("","AX2");
                                }

                                try {
                                    // An #ACK**# from the tunnel answers data this client sent;
                                    // its 4-byte field is the offset into strbuffxack that the
                                    // tunnel already holds.
                                    final boolean sesuaiformatack = data_masuk.toString().matches("[\\w\\W\\s]*?[\\#]ACK[\\*][\\*][\\#]([\\w\\W\\s]*)");

                                    if (sesuaiformatack) {

                                        dapat_balesan = true;

                                        try
                                        {
                                            if(timer1!=null){timer1.cancel();}
                                        }
                                        catch(Exception e10)
                                        {
                                        }

                                        final int finalIdAck = ID;
                                        Predicate<Model_ParamUDPServer> predicateAck = new Predicate<Model_ParamUDPServer>() {
                                            public boolean apply(Model_ParamUDPServer p) {
                                                return p.ID == finalIdAck;
                                            }
                                        };
                                        Collection<Model_ParamUDPServer> resultAck = Collections2.filter(ELSA_MOD.List_UDPSession, predicateAck);

                                        if (resultAck != null) {
                                            Log.e("", "ADA");
                                            if (resultAck.size() > 0) {
                                                for (Model_ParamUDPServer val : resultAck) {
                                                    val.IsSudahKirimBufferToTunnel = false;
                                                    val.IsSudahAdaBalasanBufferFromTunnel = true;
                                                }
                                            }
                                        }

                                        Log.d("","cakok");
                                        Pattern regex_ptr = Pattern.compile("[\\w\\W\\s]*?[\\#]ACK[\\*][\\*][\\#]([\\w\\W\\s]*)");
                                        Matcher regex_mtr = regex_ptr.matcher(data_masuk);

                                        if (regex_mtr.matches()) {
                                            StringBuilder strb= new StringBuilder();
                                            // A non-empty offset field means the tunnel wants data
                                            // again, so any stored STRBufferToTunnel is resent
                                            // with its parity digit replaced by the current
                                            // ganjil_genap.
                                            if(regex_mtr.group(1).trim().equals("")){
                                                Log.d("","Gak");
                                            }
                                            else {

                                                Log.d("","Sajane ngirim ulang");

                                                final int finalIdUlang = ID;
                                                Predicate<Model_ParamUDPServer> predicateUlang = new Predicate<Model_ParamUDPServer>() {
                                                    public boolean apply(Model_ParamUDPServer p) {
                                                        return p.ID == finalIdUlang;
                                                    }
                                                };
                                                Collection<Model_ParamUDPServer> resultUlang = Collections2.filter(ELSA_MOD.List_UDPSession, predicateUlang);
                                                if (resultUlang != null) {
                                                    Log.e("", "ADA");
                                                    if (resultUlang.size() > 0) {
                                                        for (Model_ParamUDPServer val : resultUlang) {

                                                            if(val.STRBufferToTunnel.equals(""))
                                                            {
                                                                Log.i("","wah gak ono buffer");
                                                            }
                                                            else {
                                                                try {
                                                                    val.STRBufferToTunnel.toString().matches("([\\w\\W\\s]*?BEGIN[\\#][\\w\\W\\s]*[\\;][A-Z][\\;])([0-9])([\\;][\\w\\W\\s]*)");
                                                                    Pattern regex_px = Pattern.compile("([\\w\\W\\s]*?BEGIN[\\#][\\w\\W\\s]*[\\;][A-Z][\\;])([0-9])([\\;][\\w\\W\\s]*)");
                                                                    Matcher regex_mx = regex_px.matcher(val.STRBufferToTunnel);

                                                                    // Group 1 ends after ;letter; and group 3 starts at
                                                                    // the ; after a single digit, so only that digit is
                                                                    // replaced. Example: a header ending ;C;0; with
                                                                    // ganjil_genap 1 is resent ending ;C;1;.
                                                                    if (regex_mx.matches()) {
                                                                        //kirim ulang buffer dengan status ganjil/genap sekarang
                                                                        String sebelum_ganjil_genap = regex_mx.group(1);
                                                                        String sesudah_ganjil_genap = regex_mx.group(3);
                                                                        sendMessage(sebelum_ganjil_genap + "" + ganjil_genap + "" + sesudah_ganjil_genap, "buffer");
                                                                        Log.d("","Wis ngirim ulang");
                                                                    }
                                                                } catch (PatternSyntaxException ex) {
                                                                }
                                                            }

                                                        }
                                                    }
                                                }
                                            }

                                            // Offset minus 1; the copy starts at pjg_skrg + 1,
                                            // which is the offset itself. Text after the four
                                            // length characters, such as ;0, has weight 0 in the
                                            // conversion. An empty field gives offset 0, so the
                                            // slice starts at the beginning of the buffer.
                                            final int pjg_skrg = konversi_ascii_ke_int(regex_mtr.group(1)) - 1;

                                            for (int i = pjg_skrg + 1; i < strbuffxack.length(); i++) {
                                                strb.append(strbuffxack.charAt(i));
                                            }

                                            final String str_tmp_kirim = strb.toString();
                                            if (enableLOG) { Log.i("Konversi ASCI ke int",""+pjg_skrg); }

                                            // At most 1260 characters per CONTU. Example: offset
                                            // 2520 and a 5000-character strbuffxack leave 2480
                                            // characters, so characters 2520 to 3779 are sent with
                                            // 2520 in the header.
                                            if (str_tmp_kirim.length() > 1260) {
                                                //kirim maksimal 1260 karakter
                                                StringBuilder strbx = new StringBuilder();
                                                for (int i = 0; i < 1260; i++) {
                                                    strbx.append("" + str_tmp_kirim.charAt(i));
                                                }
                                                final String str_tmp_kirimx = strbx.toString();
                                                sendMessageCon("#CONTU#" + konversi_int_ke_ascii(pjg_skrg+1) + ";"+ganjil_genap+";" + str_tmp_kirimx);
                                                if (enableLOG) { Log.d("KIRIM 1260", "KIRIM 1260"); }

                                                strbx.delete(0, strbx.length());
                                            } else {
                                                sendMessageCon("#CONTU#" + konversi_int_ke_ascii(pjg_skrg+1) + ";"+ganjil_genap+";" + str_tmp_kirim);
                                                if (enableLOG) { Log.d("KIRIM bukan 1260", "KIRIM bukan 1260"); }
                                            }

                                            strb.delete(0, strb.length());
                                        }
                                    }
                                } catch (PatternSyntaxException ex) {
                                }

                                // A BEGIN# header marks a data packet from the tunnel; even a
                                // partial one counts as a reply, so the session flags are set and
                                // the outgoing buffers cleared.
                                boolean sesuaiformatteruskanlevel1=false;
                                try {
                                    //cek paket data dari tunnel
                                    sesuaiformatteruskanlevel1 = data_masuk.toString().matches("[\\w\\W\\s]*?BEGIN[\\#]([\\w\\W\\s]*)[\\;][A-Z][\\;][0-9]*[\\;]([\\w\\W\\s]*)");
                                    Pattern regex_px = Pattern.compile("[\\w\\W\\s]*?BEGIN[\\#]([\\w\\W\\s]*)[\\;][A-Z][\\;][0-9]*[\\;]([\\w\\W\\s]*)");
                                    Matcher regex_mx = regex_px.matcher(data_masuk);
                                    if (regex_mx.matches()) {
                                        final int finalIdLv1 = ID;
                                        Predicate<Model_ParamUDPServer> predicateLv1 = new Predicate<Model_ParamUDPServer>() {
                                            public boolean apply(Model_ParamUDPServer p) {
                                                return p.ID == finalIdLv1;
                                            }
                                        };
                                        Collection<Model_ParamUDPServer> resultLv1 = Collections2.filter(ELSA_MOD.List_UDPSession, predicateLv1);
                                        if (resultLv1 != null) {
                                            Log.e("", "ADA");
                                            if (resultLv1.size() > 0) {
                                                for (Model_ParamUDPServer val : resultLv1) {
                                                    val.IsSudahKirimBufferToTunnel = false;
                                                    val.IsSudahAdaBalasanBufferFromTunnel = true;
                                                    val.STRBufferApps="";
                                                    val.STRBufferToTunnel="";
                                                }
                                            }
                                        }

                                        //progres download
                                        String pj = regex_mx.group(1);
                                        // Download progress compares the characters received with
                                        // the declared length. Example: 2000 of 5000 gives 40. A
                                        // declared length of 0 makes the double ratio infinite,
                                        // and the int cast turns that into Integer.MAX_VALUE.
                                        panjang_buffer_sebenarnya = konversi_ascii_ke_int(pj);
                                        panjang_sekarang = data_masuk.length();
                                        int persen = (int) (((double) panjang_sekarang / panjang_buffer_sebenarnya) * 100);

                                        // Progress is broadcast with the extras progres and
                                        // status, the form used by every progress report in this
                                        // class.
                                        Intent toret = new Intent();
                                        toret.setAction("com.thumbstalk.ELSA");
                                        toret.putExtra("progres", "" + persen);
                                        toret.putExtra("status", "Download");
                                        ELSA_MOD.tcpclient.sendBroadcast(toret);
                                    }
                                } catch (PatternSyntaxException ex) {
                                }

                                // Only text with a BEGIN header goes on to the completeness check.
                                if(sesuaiformatteruskanlevel1) {

                                    // #END**# after the payload marks a complete packet, which is
                                    // reported as download ok before it is forwarded.
                                    Pattern regex_pxFull = Pattern.compile("[\\w\\W\\s]*?BEGIN[\\#]([\\w\\W\\s]*)[\\;]([A-Z])[\\;][0-9]*[\\;]([\\w\\W\\s]*)[\\#]END[\\*][\\*][\\#][\\w\\W\\s]*?");
                                    if (regex_pxFull.matcher(data_masuk).matches()) {
                                        if (enableLOG) { Log.i("", "FULL OK :)"); }
                                        Intent toret = new Intent();
                                        toret.setAction("com.thumbstalk.ELSA");
                                        toret.putExtra("progres", "ok");
                                        toret.putExtra("status", "Download");
                                        ELSA_MOD.tcpclient.sendBroadcast(toret);
                                    }

                                    boolean sesuaiformatteruskanlevel2=false;
                                    try {
                                        //cek paket data diterima komplit
                                        sesuaiformatteruskanlevel2 = data_masuk.toString().matches("[\\w\\W\\s]*?BEGIN[\\#]([\\w\\W\\s]*)[\\;][A-Z][\\;][0-9]*[\\;]([\\w\\W\\s]*)[\\#]END[\\*][\\*][\\#][\\w\\W\\s]*?");
                                    } catch (PatternSyntaxException ex) {}

                                    if(sesuaiformatteruskanlevel2) {

                                        dapat_balesan = true;

                                        try
                                        {
                                            if(timer1!=null){timer1.cancel();}
                                        }
                                        catch(Exception e8)
                                        {
                                        }

                                        final int finalIdLv2 = ID;
                                        Predicate<Model_ParamUDPServer> predicateLv2 = new Predicate<Model_ParamUDPServer>() {
                                            public boolean apply(Model_ParamUDPServer p) {
                                                return p.ID == finalIdLv2;
                                            }
                                        };
                                        Collection<Model_ParamUDPServer> resultLv2 = Collections2.filter(ELSA_MOD.List_UDPSession, predicateLv2);
                                        if (resultLv2 != null) {
                                            Log.e("", "ADA");
                                            if (resultLv2.size() > 0) {
                                                for (Model_ParamUDPServer val : resultLv2) {
                                                    val.IsSudahKirimBufferToTunnel = false;
                                                    val.IsSudahAdaBalasanBufferFromTunnel = true;
                                                    val.STRBufferApps="";
                                                    val.STRBufferToTunnel="";
                                                }
                                            }
                                        }

                                        // Groups: 1 declared length, 2 compression letter, 3
                                        // parity digits, 4 payload up to the last #END**#.
                                        Pattern regex_ptr = Pattern.compile("[\\w\\W\\s]*?BEGIN[\\#]([\\w\\W\\s]*)[\\;]([A-Z])[\\;]([0-9]*)[\\;]([\\w\\W\\s]*)[\\#]END[\\*][\\*][\\#][\\w\\W\\s]*?");
                                        Matcher regex_mtr = regex_ptr.matcher(data_masuk);

                                        if (regex_mtr.matches()) {
                                            //paket: kompres/tidak, ganjil/genap, data tunnel
                                            String stkom = regex_mtr.group(2);

                                            String DTR = regex_mtr.group(4);
                                            DTR_asli=regex_mtr.group(4);
                                            // Only C means compressed: group 2 allows uppercase
                                            // letters only, so lowercasing and comparing with c
                                            // accepts exactly C.
                                            if (stkom.toLowerCase().equals("c")) {
                                                stat_kompres = true;
                                            } else {
                                                stat_kompres = false;
                                            }

                                            // Records which parity the tunnel used, the same way a
                                            // #CONTU# reply does.
                                            int ganjil_genap_tunnel=Integer.parseInt(regex_mtr.group(3));
                                            if(ganjil_genap_tunnel==0)
                                            {
                                                elsa_MemoriSementara.uda_dapat_genap=true;
                                                elsa_MemoriSementara.uda_dapat_ganjil=false;
                                            }
                                            else
                                            {
                                                elsa_MemoriSementara.uda_dapat_genap=false;
                                                elsa_MemoriSementara.uda_dapat_ganjil=true;
                                            }

                                            if (stat_kompres) {

                                                try {
                                                    // The payload travels as Cp1252 text, so getBytes
                                                    // restores one compressed byte per character. If
                                                    // inflating fails, DTR keeps the compressed text and
                                                    // that is forwarded.
                                                    byte[] dekompres = decompressX(DTR.getBytes("cp1252"));
                                                    DTR = new String(dekompres, "cp1252");
                                                    DTR_asli = DTR;
                                                } catch (Exception e) {
                                                    System.out.println("ERROR Jeh");
                                                    e.printStackTrace();
                                                    System.out.println("data hasil:" + DTR);
                                                }

                                                try {
                                                    // Writes the inflated text to a file in the app's
                                                    // files directory, overwriting it; failures are
                                                    // ignored.
                                                    File myFile = new File(ELSA_MOD.tcpclient.getFilesDir(), "pesan_yang_dikirim_ke_apps(dekompress).txt");
                                                    myFile.createNewFile();
                                                    FileOutputStream fOut = new FileOutputStream(myFile);
                                                    OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "Cp1252");
                                                    myOutWriter.append(DTR);
                                                    myOutWriter.close();
                                                    fOut.close();
                                                } catch (Exception e) {
                                                }
                                            }

                                            boolean sudah_kirim_semua = false;
                                            boolean dengan_loop= false;

                                            // The whole payload is handed to the main client
                                            // before it is split.
                                            ELSA_MOD.tcpclient.simpan_pretelan_paket(DTR);
                                            pjg_DTR=0;
                                            int tukProgres = 0;

                                            //kirim paket ke proxy selanjutnya, per 2400 karakter
                                            while (!sudah_kirim_semua) {

                                                // Sends the payload to the session's local TCPServer
                                                // in 2400-character pieces, in order, broadcasting
                                                // transfer progress. Example: 5000 characters go out
                                                // as 2400 (48%), 2400 (96%) and the last 200 (100%).
                                                if (DTR.length() > 2400) {
                                                    StringBuilder strb = new StringBuilder();
                                                    for (int i = 0; i < 2400; i++) {
                                                        strb.append("" + DTR.charAt(i));
                                                    }
                                                    StringBuilder strbtemp = new StringBuilder(DTR);
                                                    strbtemp.delete(0, 2400);
                                                    DTR = strbtemp.toString();

                                                    tukProgres += 2400;
                                                    int persen = (int) (((double) tukProgres / DTR_asli.length()) * 100);

                                                    Intent toret = new Intent();
                                                    toret.setAction("com.thumbstalk.ELSA");
                                                    toret.putExtra("progres", "" + persen);
                                                    toret.putExtra("status", "Transfer");
                                                    ELSA_MOD.tcpclient.sendBroadcast(toret);

                                                    // pjg_DTR adds the length that remains after each
                                                    // cut, not the length of the piece sent.
                                                    pjg_DTR=pjg_DTR+DTR.length();

                                                    final String str_tmp_kirim = strb.toString();

                                                    final int finalIdKirim = ID;
                                                    Predicate<Model_ParamUDPServer> predicateKirim = new Predicate<Model_ParamUDPServer>() {
                                                        public boolean apply(Model_ParamUDPServer p) {
                                                            return p.ID == finalIdKirim;
                                                        }
                                                    };
                                                    Collection<Model_ParamUDPServer> resultKirim = Collections2.filter(ELSA_MOD.List_UDPSession, predicateKirim);
                                                    if (resultKirim != null) {
                                                        Log.e("", "ADA");
                                                        if (resultKirim.size() > 0) {
                                                            for (Model_ParamUDPServer val : resultKirim) {
                                                                try {
                                                                    // The tunnel socket's remote port is passed as the
                                                                    // second argument of sendMessage.
                                                                    val.TCPServer.sendMessage(str_tmp_kirim, "" + socket.getPort());
                                                                } catch (Exception x) {
                                                                    x.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }

                                                    dengan_loop=true;
                                                    strb.delete(0, strb.length());
                                                    strbtemp.delete(0, strbtemp.length());
                                                    // continue tests the remaining length again, so
                                                    // sudah_kirim_semua is set only after the last
                                                    // piece.
                                                    continue;
                                                }

                                                // dengan_loop false means the payload never exceeded
                                                // 2400 characters, so DTR_asli, equal to DTR here,
                                                // is sent whole, and no transfer percentage is
                                                // broadcast.
                                                if (!dengan_loop) {
                                                    //paket tidak dipotong, kirim utuh
                                                    final int finalIdKirim = ID;
                                                    Predicate<Model_ParamUDPServer> predicateKirim = new Predicate<Model_ParamUDPServer>() {
                                                        public boolean apply(Model_ParamUDPServer p) {
                                                            return p.ID == finalIdKirim;
                                                        }
                                                    };
                                                    Collection<Model_ParamUDPServer> resultKirim = Collections2.filter(ELSA_MOD.List_UDPSession, predicateKirim);
                                                    if (resultKirim != null) {
                                                        Log.e("", "ADA");
                                                        if (resultKirim.size() > 0) {
                                                            for (Model_ParamUDPServer val : resultKirim) {
                                                                try {
                                                                    val.TCPServer.sendMessage(DTR_asli, "" + socket.getPort());
                                                                } catch (Exception x) {
                                                                    x.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // The first-packet copy is saved only on this
                                                    // single-piece path.
                                                    if (tandaFirstPaket) {
                                                        if (enableLOG) { Log.i("simpan first paket", "simpan first paket"); }
                                                        ELSA_MOD.tcpclient.simpan_first_paket(DTR_asli);
                                                        tandaFirstPaket = false;
                                                    }
                                                } else {
                                                    //kirim sisa
                                                    final int finalIdKirim = ID;
                                                    Predicate<Model_ParamUDPServer> predicateKirim = new Predicate<Model_ParamUDPServer>() {
                                                        public boolean apply(Model_ParamUDPServer p) {
                                                            return p.ID == finalIdKirim;
                                                        }
                                                    };
                                                    Collection<Model_ParamUDPServer> resultKirim = Collections2.filter(ELSA_MOD.List_UDPSession, predicateKirim);
                                                    if (resultKirim != null) {
                                                        Log.e("", "ADA");
                                                        if (resultKirim.size() > 0) {
                                                            for (Model_ParamUDPServer val : resultKirim) {
                                                                try {
                                                                    val.TCPServer.sendMessage(DTR, "" + socket.getPort());
                                                                } catch (Exception x) {
                                                                }
                                                            }
                                                        }
                                                    }

                                                    // The remainder completes the count, so the last
                                                    // percentage reaches 100 when DTR_asli is the
                                                    // forwarded text.
                                                    tukProgres += DTR.length();
                                                    int persen = (int) (((double) tukProgres / DTR_asli.length()) * 100);

                                                    Intent toret = new Intent();
                                                    toret.setAction("com.thumbstalk.ELSA");
                                                    toret.putExtra("progres", "" + persen);
                                                    toret.putExtra("status", "Transfer");
                                                    ELSA_MOD.tcpclient.sendBroadcast(toret);

                                                    pjg_DTR=pjg_DTR+DTR.length();
                                                }

                                                sudah_kirim_semua = true;
                                            }

                                            // Reports the transfer as ok once all pieces have been
                                            // handed over.
                                            Intent toret = new Intent();
                                            toret.setAction("com.thumbstalk.ELSA");
                                            toret.putExtra("progres", "ok");
                                            toret.putExtra("status", "Transfer");
                                            ELSA_MOD.tcpclient.sendBroadcast(toret);
                                            // Marks the packet finished, so the next accepted
                                            // chunk starts with an empty strbuff, and drops the
                                            // partial copy kept in the session.
                                            stat_end_paket = true;

                                            final int finalIdSelesai = ID;
                                            Predicate<Model_ParamUDPServer> predicateSelesai = new Predicate<Model_ParamUDPServer>() {
                                                public boolean apply(Model_ParamUDPServer p) {
                                                    return p.ID == finalIdSelesai;
                                                }
                                            };
                                            Collection<Model_ParamUDPServer> resultSelesai = Collections2.filter(ELSA_MOD.List_UDPSession, predicateSelesai);
                                            if (resultSelesai != null) {
                                                Log.e("", "ADA");
                                                if (resultSelesai.size() > 0) {
                                                    for (Model_ParamUDPServer val : resultSelesai) {
                                                        val.STRBufferFromTunnel = "";
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        //paket belum lengkap
                                        if (enableLOG) { Log.e("PAKET TUNNEL", "Paket data terputus sedang mengirim ACK"); }
                                        // Incomplete packet: it still counts as a reply, so the
                                        // watchdog stops and the session flags are set before the
                                        // rest is requested.
                                        dapat_balesan = true;

                                        try
                                        {
                                            if(timer1!=null){timer1.cancel();}
                                        }
                                        catch(Exception e8)
                                        {
                                        }

                                        final int finalIdPutus = ID;
                                        Predicate<Model_ParamUDPServer> predicatePutus = new Predicate<Model_ParamUDPServer>() {
                                            public boolean apply(Model_ParamUDPServer p) {
                                                return p.ID == finalIdPutus;
                                            }
                                        };
                                        Collection<Model_ParamUDPServer> resultPutus = Collections2.filter(ELSA_MOD.List_UDPSession, predicatePutus);
                                        if (resultPutus != null) {
                                            Log.e("", "ADA");
                                            if (resultPutus.size() > 0) {
                                                for (Model_ParamUDPServer val : resultPutus) {
                                                    val.IsSudahKirimBufferToTunnel = false;
                                                    val.IsSudahAdaBalasanBufferFromTunnel = true;
                                                    val.STRBufferApps="";
                                                    val.STRBufferToTunnel="";
                                                }
                                            }
                                        }

                                        if (sesuaiformatteruskanlevel1) {
                                            try {
                                                Pattern regex_ptr = Pattern.compile("[\\w\\W\\s]*?BEGIN[\\#]([\\w\\W\\s]*)[\\;][A-Z][\\;][0-9]*[\\;]([\\w\\W\\s]*)");
                                                Matcher regex_mtr = regex_ptr.matcher(data_masuk);

                                                if (regex_mtr.matches()) {
                                                    boolean FoundMatch = data_masuk.matches("[\\w\\W\\s]*([\\#]BEGIN[\\w\\W\\s]*)");
                                                    if (FoundMatch) {
                                                        Pattern regex_ptrx = Pattern.compile("[\\w\\W\\s]*([\\#]BEGIN[\\w\\W\\s]*)");
                                                        Matcher regex_mtrx = regex_ptrx.matcher(data_masuk);
                                                        if (regex_mtrx.matches()) {
                                                            String strparse = regex_mtrx.group(1);
                                                            panjang_paket = strparse.length();

                                                            String pjg_data = regex_mtr.group(1);

                                                            // Example: declared 5000 and 1460 characters
                                                            // received from #BEGIN sends an ACK carrying 1460
                                                            // with tipe 1, which arms timer2. strbuff and the
                                                            // session keep the received text, for appending the
                                                            // continuation and for reconnections.
                                                            if (konversi_ascii_ke_int(pjg_data) > panjang_paket) {
                                                                //Ada paket data inkomplit->kirim ACK
                                                                sendMessageAck("#ACK**#" + konversi_int_ke_ascii(panjang_paket)+";"+ganjil_genap, 1);

                                                                stat_end_paket=false;
                                                                strbuff=data_masuk;
                                                                if (enableLOG) { Log.e("","Simpan paket yg telah diterima"); }

                                                                final int finalIdSimpan = ID;
                                                                Predicate<Model_ParamUDPServer> predicateSimpan = new Predicate<Model_ParamUDPServer>() {
                                                                    public boolean apply(Model_ParamUDPServer p) {
                                                                        return p.ID == finalIdSimpan;
                                                                    }
                                                                };
                                                                Collection<Model_ParamUDPServer> resultSimpan = Collections2.filter(ELSA_MOD.List_UDPSession, predicateSimpan);
                                                                if (resultSimpan != null) {
                                                                    Log.e("", "ADA");
                                                                    if (resultSimpan.size() > 0) {
                                                                        for (Model_ParamUDPServer val : resultSimpan) {
                                                                            val.STRBufferFromTunnel = data_masuk;
                                                                        }
                                                                    }
                                                                }
                                                                // From now on only a #CONTU# reply is processed by
                                                                // the read loop.
                                                                mari_ngirim_ack=true;
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }
                                }
                            }

                            // Empties the builder for this read; a new one is made on the next
                            // pass.
                            data.delete(0, data.length());
                        } catch (Exception ex) {
                            // Any failure within one read cycle, including a socket closed by a
                            // stop method, cancels both watchdogs; the loop ends once the wait for
                            // the replacement connection below returns.
                            try
                            {
                                if(timer1!=null){timer1.cancel();}
                                if(timer2!=null){timer2.cancel();}
                            }
                            catch(Exception e9)
                            {
                            }

                            ex.printStackTrace();

                            // Only timeouts and resets are handled as recoverable, by matching the
                            // exception message. The partial state goes to elsa_MemoriSementara,
                            // from which the next instance's strbuff starts.
                            boolean sesuaiformatX = false;
                            try {
                                sesuaiformatX = ex.getMessage().toString().matches("[\\w\\W\\s]*(Connection timed out)[\\w\\W\\s]*");
                            } catch (PatternSyntaxException e5) {
                            }
                            boolean sesuaiformatY = false;
                            try {
                                sesuaiformatY = ex.getMessage().toString().matches("[\\w\\W\\s]*(Connection reset by peer)[\\w\\W\\s]*");
                            } catch (PatternSyntaxException e5) {
                            }

                            // The timeout and reset branches do the same steps; only their log
                            // text differs.
                            if (sesuaiformatX) {
                                //simpan paket yang sudah diterima lalu rekonek
                                elsa_MemoriSementara.buffer_dari_tunnel_full = DTR_asli;
                                elsa_MemoriSementara.buffer_dari_tunnel_potongan = strbuff;
                                elsa_MemoriSementara.panjang_buffer_sebenarnya_dari_tunnel = panjang_buffer_sebenarnya;
                                if (enableLOG) { Log.e("", "Simpan paket yg telah diterima (a)"); }

                                final int finalIdX = ID;
                                Predicate<Model_ParamUDPServer> predicateX = new Predicate<Model_ParamUDPServer>() {
                                    public boolean apply(Model_ParamUDPServer p) {
                                        return p.ID == finalIdX;
                                    }
                                };
                                Collection<Model_ParamUDPServer> resultX = Collections2.filter(ELSA_MOD.List_UDPSession, predicateX);
                                if (resultX != null) {
                                    Log.e("", "ADA");
                                    if (resultX.size() > 0) {
                                        for (Model_ParamUDPServer val : resultX) {
                                            val.STRBufferFromTunnel = strbuff;
                                        }
                                    }
                                }

                                // Clearing this flag makes the wait at the end of the handler hold
                                // until another thread marks the shadow connection as reconnected.
                                elsa_MemoriSementara.tanda_rekonek_tcp_bayangan = false;
                                Thread.sleep(10L);
                                while (!ELSA_MOD.tcpclient.isNetworkAvailable()) {
                                    try {
                                        Thread.sleep(100L);
                                    } catch (InterruptedException e5) {
                                        e5.printStackTrace();
                                    }
                                }
                                // After the network returns, waits a fixed 4 s and then until the
                                // main connection is back, because the reopen request goes over
                                // that connection.
                                Thread.sleep(4000L);
                                if (enableLOG) { Log.i("delay", "delay sebelum kirim bayangan"); }
                                while (!elsa_MemoriSementara.tanda_rekonek_tcp_utama) {
                                }
                                if (enableLOG) { Log.i("delay", "kirim bayangan"); }
                                // The reopen is requested only if this client ever connected. The
                                // session's parity is switched and IsKarenaRekonek set, so the new
                                // client keeps the local server and resends unanswered data.
                                if (udahPernahKonek) {
                                    ELSA_MOD.tcpclient.sendMessage("#OPEN*#S=" + Setting_variabel.ELSA_user + ID + ";R=1");
                                    ELSA_MOD.sudahKirimRekonek = false;

                                    final int finalIdX2 = ID;
                                    Predicate<Model_ParamUDPServer> predicateX2 = new Predicate<Model_ParamUDPServer>() {
                                        public boolean apply(Model_ParamUDPServer p) {
                                            return p.ID == finalIdX2;
                                        }
                                    };
                                    Collection<Model_ParamUDPServer> resultX2 = Collections2.filter(ELSA_MOD.List_UDPSession, predicateX2);
                                    if (resultX2 != null) {
                                        Log.e("", "ADA");
                                        if (resultX2.size() > 0) {
                                            for (Model_ParamUDPServer val : resultX2) {
                                                //gantian 0 1 0 1 0 1 0
                                                if (val.TCPClientBayangan.ganjil_genap == 1) {
                                                    val.TCPClientBayangan.ganjil_genap = 0;
                                                    ELSA_MOD.ganjil_genap_seharusnya = 0;
                                                } else if (val.TCPClientBayangan.ganjil_genap == 0) {
                                                    val.TCPClientBayangan.ganjil_genap = 1;
                                                    ELSA_MOD.ganjil_genap_seharusnya = 1;
                                                }
                                                val.IsKarenaRekonek = true;
                                            }
                                        }
                                    }
                                } else {
                                    Log.i("delay", "udahpernahkonek=false");
                                }
                            } else if (sesuaiformatY) {
                                //simpan paket yang sudah diterima lalu rekonek
                                elsa_MemoriSementara.buffer_dari_tunnel_full = DTR_asli;
                                elsa_MemoriSementara.buffer_dari_tunnel_potongan = strbuff;
                                elsa_MemoriSementara.panjang_buffer_sebenarnya_dari_tunnel = panjang_buffer_sebenarnya;
                                if (enableLOG) { Log.e("", "Simpan paket yg telah diterima (b)"); }

                                final int finalIdY = ID;
                                Predicate<Model_ParamUDPServer> predicateY = new Predicate<Model_ParamUDPServer>() {
                                    public boolean apply(Model_ParamUDPServer p) {
                                        return p.ID == finalIdY;
                                    }
                                };
                                Collection<Model_ParamUDPServer> resultY = Collections2.filter(ELSA_MOD.List_UDPSession, predicateY);
                                if (resultY != null) {
                                    Log.e("", "ADA");
                                    if (resultY.size() > 0) {
                                        for (Model_ParamUDPServer val : resultY) {
                                            val.STRBufferFromTunnel = strbuff;
                                        }
                                    }
                                }

                                // Same recovery as for a timeout: clear the flag, wait for the
                                // network, pause 4 s, wait for the main connection, then reopen.
                                elsa_MemoriSementara.tanda_rekonek_tcp_bayangan = false;
                                Thread.sleep(10L);
                                while (!ELSA_MOD.tcpclient.isNetworkAvailable()) {
                                    try {
                                        Thread.sleep(100L);
                                    } catch (InterruptedException e5) {
                                        e5.printStackTrace();
                                    }
                                }
                                Thread.sleep(4000L);
                                while (!elsa_MemoriSementara.tanda_rekonek_tcp_utama) {
                                }
                                if (udahPernahKonek) {
                                    ELSA_MOD.tcpclient.sendMessage("#OPEN*#S=" + Setting_variabel.ELSA_user + ID + ";R=1");
                                    ELSA_MOD.sudahKirimRekonek = false;

                                    final int finalIdY2 = ID;
                                    Predicate<Model_ParamUDPServer> predicateY2 = new Predicate<Model_ParamUDPServer>() {
                                        public boolean apply(Model_ParamUDPServer p) {
                                            return p.ID == finalIdY2;
                                        }
                                    };
                                    Collection<Model_ParamUDPServer> resultY2 = Collections2.filter(ELSA_MOD.List_UDPSession, predicateY2);
                                    if (resultY2 != null) {
                                        Log.e("", "ADA");
                                        if (resultY2.size() > 0) {
                                            for (Model_ParamUDPServer val : resultY2) {
                                                //gantian 0 1 0 1 0 1 0
                                                if (val.TCPClientBayangan.ganjil_genap == 1) {
                                                    val.TCPClientBayangan.ganjil_genap = 0;
                                                    ELSA_MOD.ganjil_genap_seharusnya = 0;
                                                } else if (val.TCPClientBayangan.ganjil_genap == 0) {
                                                    val.TCPClientBayangan.ganjil_genap = 1;
                                                    ELSA_MOD.ganjil_genap_seharusnya = 1;
                                                }
                                                val.IsKarenaRekonek = true;
                                            }
                                        }
                                    }
                                }
                            }

                            //tunggu rekonek TCP bayangan
                            while (!elsa_MemoriSementara.tanda_rekonek_tcp_bayangan) {
                            }
                            // The read loop stops here for every exception; the wait above holds
                            // only while tanda_rekonek_tcp_bayangan is false.
                            mRun = false;
                        }
                    }
                } catch (Exception ex) {
                    // Failures while opening the streams or preparing the local server end up here
                    // and skip the read loop.
                    ex.printStackTrace();
                    try {
                        if (timer1 != null) {
                            timer1.cancel();
                        }
                    } catch (Exception ex12) {
                    }
                }
                finally {
                    // Runs however the loop ended; an IOException from these closes goes to the
                    // outermost catch, which cancels timer1 and clears sudahTrigger.
                    if (socket != null) {
                        socket.close();
                    }

                    if (in != null) {
                        in.close();
                    }

                    if (out != null) {
                        out.close();
                    }

                    try {
                        if (timer1 != null) {
                            timer1.cancel();
                        }
                        if (timer2 != null) {
                            timer2.cancel();
                        }
                    } catch (Exception ex12) {
                    }
                }
                return null;
            } catch (Exception e) {

                // Reached when resolving or connecting fails, or when the cleanup closes throw.
                if (enableLOG) { Log.e("TCP bayangan " + ID, "C: Error", e); }

                try
                {
                    if(timer1!=null){timer1.cancel();}
                }
                catch(Exception e11)
                {
                }

                try {
                    // sudahTrigger is set true by every data send and cleared when this connection
                    // attempt fails.
                    elsa_MemoriSementara.sudahTrigger = false;
                } catch (Exception e1){}

            }
            return null;
        }

        //when the communication between client and server ends
        @Override
        protected void onPostExecute(String result) {

            System.out.println("onPostExecute AsyncStartTCPClientBayangan");

            if (enableLOG) { Log.i("", "AsyncStartTCPClientBayangan STOP!!!!!! "); }

            // Runs on the UI thread after doInBackground returns, whether the connection failed or
            // ended, and shows status flag 3 as down.
            Setting_variabel.StatusELSA_3 = false;
            ELSA_MOD.tcpclient.updateNotifServisELSA(Setting_variabel.StrStatusELSA);
        }
    }

    /**
     * Holds a packet's text together with its session ID; only the text has a public accessor.
     */
    class IsiPaketLengkap
    {
        private String paket;
        private int ID;

        IsiPaketLengkap(int ID, String paket)
        {
            this.paket=paket;
            this.ID=ID;
        }

        public String getPaket() {
            return paket;
        }
    }

    /**
     * Sum of remaining lengths during the last forwarding loop; reset to 0 for each complete
     * packet.
     */
    int pjg_DTR =0;
    List<IsiPaketLengkap> list_paket_pending = new ArrayList<>();
    /**
     * Characters received from the last #BEGIN marker, set when the read path checks a partial
     * packet.
     */
    private int panjang_paket = 0;
    int con =0;

    String data_masuk_global ="";
    /**
     * Tick counter shared by both watchdog tasks; it runs from 0 to 2 and is reset by sends and
     * after each check.
     */
    int counter_cek_dapat_balesan = 0;
    /**
     * Set true by the read loop on any ACK, CONTU or BEGIN reply, and false by every send that
     * arms a watchdog.
     */
    boolean dapat_balesan = false;
    /**
     * Retry state: 0, 1 and 2 resend ACKs and 5 gives up. Shared by both watchdogs and reset by
     * sends, by #WIPRC# and after giving up.
     */
    int cout_kirimUlangPaket = 0;
    /**
     * True when no packet is in progress; false after an ACK for a partial packet, so the next
     * accepted chunk is appended to strbuff.
     */
    boolean stat_end_paket=true;
    /**
     * Declared length of the last BEGIN packet seen, saved to shared memory on a timeout or reset.
     */
    int panjang_buffer_sebenarnya=0;
    /**
     * Starts from the partial packet that an earlier instance saved after a timeout or reset, so a
     * new client can continue it.
     */
    String strbuff = elsa_MemoriSementara.buffer_dari_tunnel_potongan;
    /**
     * This session's app data, read when the task starts; #ACK**# offsets index into it to build
     * CONTU slices.
     */
    String strbuffxack="";
    int inc_contu=0;
    int inc_data_masuk=0;
    boolean setelah_ada_contu = false;
    /**
     * True while waiting for a CONTU after asking for the rest of a partial packet; set by the ACK
     * paths and cleared by a #CONTU# reply.
     */
    boolean mari_ngirim_ack= false;
    int panjang_sekarang=0;

}
