package tt.elsa.com.thumbstalk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class ListenerService extends Service {

    public static final String CLIENT_ID = "Client id";

    static final String TAG = "ListenerActivity";
    private ServerSocket serverSocket;
    private boolean mRun = false;

    /**
     * Shared by all client threads. A CopyOnWriteArrayList lets threads add and remove writers
     * while another thread is broadcasting.
     */
    CopyOnWriteArrayList listOut = new CopyOnWriteArrayList();

    /**
     * Replaced by the apps value of the latest ACPLOGIN from any client, since this one field is
     * shared across threads.
     */
    private  String namaAPP="OC";

    private ListenerServiceBinder mBinder = new ListenerServiceBinder(this);

    @Override
    public void onCreate() {
        super.onCreate();

        StartListener();



    }


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Writes the text to every registered client writer without a line end. PrintWriter autoflush
     * fires only on println, printf and format, so flush is called explicitly. Writers in an error
     * state are skipped, and the per-writer catch keeps one failing client from stopping the rest.
     */
    public void kirimBroadcast(String pesan){
        if (listOut.size() ==0){
            System.out.println("GAK ADA YG KONEK : "+pesan);
        }

        for (int i=0;  i<listOut.size(); i++) {
            try {
                PrintWriter out = (PrintWriter) listOut.get(i);

                if (out != null){
                    if(!out.checkError()){
                        out.write(pesan);
                        out.flush();
                        System.out.println("KIRIM BROADCAST :"+pesan);
                    }
                }

            }catch (Exception e){
            }
        }
    }

    public void stopServer(){
        mRun = false;
    }

    @Override
    public void onDestroy() {
        stopServer();
        try {
            serverSocket.close();
        } catch (Exception e) {
        }
        super.onDestroy();
    }




    public void StartListener(){

        mRun = true;

        try {
            // Binding to loopback means only processes on the device can connect. A backlog of 50
            // lets pending connections queue while both threads are busy.
            serverSocket = new ServerSocket(2112, 50, InetAddress.getByName("127.0.0.1"));

            // There are two threads, each looping accept-and-serve, so at most two clients are
            // read at once.
            for (int i=0;i<2;i++) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Log.i("EKSEK TCPSERVER", "LOG JEH EKSES");
                            //listener ulang jika ada koneksi baru/berakhir, selama service belum berhenti
                            while (mRun && !serverSocket.isClosed()) {
                                // Once the socket is closed, accept throws inside ketika_accept,
                                // which then returns, and this check ends the loop.
                                ketika_accept();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }).start();
            }

        }catch (Exception e){
            e.printStackTrace();


        }

    }

    /**
     * Accepts one client and serves it until it disconnects or errors, then unregisters and closes
     * it. Each read of up to 1024 chars is appended to data and echoed raw to all clients. The
     * whole accumulated text is then checked against the three message formats.
     */
    public void ketika_accept(){
        Socket socket=null;
        PrintWriter out=null;
        BufferedReader in= null;
        mRun = true;

        try {
            socket = serverSocket.accept();
            if (socket.isConnected()) {
                System.out.println("Client:" + socket.getInetAddress()+":"+ socket.getPort() + " terhubung");


                socket.getOutputStream();
                // Both directions use the Cp1252 charset, so clients must send and expect that
                // encoding.
                out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "Cp1252")), true);

                if (listOut.contains(out) == false) {
                    listOut.add(out);
                }

                InputStream inputStream = socket.getInputStream();
                InputStreamReader inputStreamReader =new InputStreamReader(inputStream, "Cp1252");
                in = new BufferedReader(inputStreamReader);

                // Holds unconsumed text for this client across reads. After each pass, everything
                // up to the last </ACPTT>, </GET> or </ACPLOGIN> is deleted. For example,
                // "<GET>LIC</GET><ACP" (18 chars) keeps the 4-char tail "<ACP" for the next read,
                // and text with no closing tag is kept whole.
                StringBuilder data =new StringBuilder();
                while (mRun) {
                    Thread.sleep(10);
                    try {

                        char[] buffer =new char[1024];
                        int charsIn =inputStreamReader.read(buffer, 0 ,1024);


                        // A return of -1 means the client closed its side, which ends this
                        // client's session.
                        if (charsIn == -1) {
                            break;
                        }
                        data.append(buffer, 0 , charsIn);

                        String data_masuk = data.toString();

                        System.out.println(""+ data_masuk);

                       if (data_masuk == null){
                            break;
                       }

                       if (data_masuk == ""){
                            break;
                       }

                       if (data_masuk.equals("")){
                            break;
                       }

                      // Only the newly read chars are echoed, not the accumulated text, and the
                      // echo also goes back to the sender.
                      kirimBroadcast(String.valueOf(buffer, 0, charsIn));




                        boolean sesuaiformat_ACPLOGIN = false;
                        try {
                            // The class [\\w\\W\\s]* matches any char, including line breaks, so
                            // the tags may sit anywhere in the text; the greedy group captures up
                            // to the last </apps>.
                            sesuaiformat_ACPLOGIN = data_masuk.matches("[\\w\\W\\s]*<ACPLOGIN>[\\w\\W\\s]*<apps>([\\w\\W\\s]*)</apps>[\\w\\W\\s]*</ACPLOGIN>[\\w\\W\\s]*");
                        }catch (PatternSyntaxException exception){

                        }

                        if (sesuaiformat_ACPLOGIN) {
                            try{

                                Pattern regex_ptr = Pattern.compile("[\\w\\W\\s]*<ACPLOGIN>[\\w\\W\\s]*<apps>([\\w\\W\\s]*)</apps>[\\w\\W\\s]*</ACPLOGIN>[\\w\\W\\s]*");
                                Matcher regex_mtr = regex_ptr.matcher(data_masuk);
                                if(regex_mtr.matches()){

                                    namaAPP = regex_mtr.group(1);
                                    kirimBroadcast("<ACKACPLOGIN>OK</ACKACPLOGIN>");

                                }
                            }catch(PatternSyntaxException e){}
                        }



                        /////////////////////////// GET //////////////////////
                        boolean sesuaiformat_GETLIC = false;
                        try{
                            sesuaiformat_GETLIC = data_masuk.matches("[\\w\\W\\s]*<GET>(LIC)</GET>[\\w\\W\\s]*");
                        }catch(PatternSyntaxException e){}


                        if (sesuaiformat_GETLIC){
                            try{
                                Pattern regex_ptr = Pattern.compile("[\\w\\W\\s]*<GET>(LIC)</GET>[\\w\\W\\s]*");
                                Matcher regex_mtr = regex_ptr.matcher(data_masuk);
                                if(regex_mtr.matches()){

                                    // Replies go to all clients. RLIC and RLICMOD carry 1 only
                                    // when ELSA_enable is "1" (ignoring case) and 0 otherwise, and
                                    // RLICMOD always carries ELSA_nama_db.
                                    if (Setting_variabel.ELSA_enable.equalsIgnoreCase("1")){
                                        kirimBroadcast("<RLIC>1</RLIC>");
                                        kirimBroadcast("<RLICMOD>1<db>"+Setting_variabel.ELSA_nama_db+"</db></RLICMOD>");
                                    }else{
                                        kirimBroadcast("<RLIC>0</RLIC>");
                                        kirimBroadcast("<RLICMOD>0<db>"+Setting_variabel.ELSA_nama_db+"</db></RLICMOD>");
                                    }



                                }
                            }catch(PatternSyntaxException e){}
                        }



//Pemisah diantara pembatas <STARTACPTT> untuk data yang datang banyak

                        String[] substringsACPTT = data_masuk.split("<STARTACPTT>");


                        if (substringsACPTT != null) {
                            // Splitting lets several ACPTT blocks from one read be matched and
                            // forwarded one by one; a single whole-text match with greedy groups
                            // would merge them into one.
                            for (int i=0; i<substringsACPTT.length; i++) {

                                boolean sesuaiformat_acp = false;
                                try {
                                    sesuaiformat_acp = substringsACPTT[i].matches("[\\w\\W\\s]*<ACPTT>[\\w\\W\\s]*<e_asal>([\\w\\W\\s]*)</e_asal>[\\w\\W\\s]*<e_dest>([\\w\\W\\s]*)</e_dest>[\\w\\W\\s]*<type>([\\w\\W\\s]*)</type>[\\w\\W\\s]*<des>([\\w\\W\\s]*)</des>[\\w\\W\\s]*<paket>([\\w\\W\\s]*)</paket>[\\w\\W\\s]*</ACPTT>[\\w\\W\\s]*?");
                                } catch (PatternSyntaxException e) {
                                }

                                if (sesuaiformat_acp) {
                                    try{

                                        Pattern regex_ptr = Pattern.compile("[\\w\\W\\s]*<ACPTT>[\\w\\W\\s]*<e_asal>([\\w\\W\\s]*)</e_asal>[\\w\\W\\s]*<e_dest>([\\w\\W\\s]*)</e_dest>[\\w\\W\\s]*<type>([\\w\\W\\s]*)</type>[\\w\\W\\s]*<des>([\\w\\W\\s]*)</des>[\\w\\W\\s]*<paket>([\\w\\W\\s]*)</paket>[\\w\\W\\s]*</ACPTT>[\\w\\W\\s]*?");
                                        Matcher regex_mtr = regex_ptr.matcher(substringsACPTT[i]);
                                        if(regex_mtr.matches()){

                                            // The ack is broadcast before forwarding, so it goes
                                            // out even when mService is null and the packet is
                                            // dropped.
                                            kirimBroadcast("<ACKACPTT>OK</ACKACPTT>");

                                            String e_asal = regex_mtr.group(1);
                                            String e_dest = regex_mtr.group(2);
                                            String type = regex_mtr.group(3);
                                            String _des = regex_mtr.group(4);
                                            String paket = regex_mtr.group(5);
                                            if (Setting_variabel.mService != null) {
                                                Setting_variabel.mService.KirimPaketACP(e_asal, e_dest, type, _des, paket);
                                            }

                                        }
                                    }catch(PatternSyntaxException e){}

                                }
                            }

                            //sisa pesan yang belum lengkap ditunggu sambungannya
                            data.delete(0, data.length() - data_masuk.replaceFirst("[\\w\\W\\s]*(</ACPTT>|</GET>|</ACPLOGIN>)", "").length());

                        }//end substringACPTT


                    } catch (Exception e) {
                        // Any read or parse error ends this client's session and falls through to
                        // the cleanup below.
                        e.printStackTrace();
                        System.out.println("Client terputus...! " + e);
                        break;
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("" + e.getMessage());
        }


        System.out.println("Client terputus, berakhir...! ");

            // Removing the writer stops later broadcasts from targeting this closed client.
            if (listOut.contains(out)) {
                listOut.remove(out);
            }

        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (socket != null) {
                socket.close();
            }

        }catch (Exception e){}

    }


}
