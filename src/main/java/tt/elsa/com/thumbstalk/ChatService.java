package tt.elsa.com.thumbstalk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

public class ChatService extends Service {

    public KoneksiChat koneksiUtama;
    public ListenerService tcpserverACP;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    public void KirimPaketSEND(String topik, String idAsal, String idTujuan, String pesan, String kodePesan,
                               String kodeImg, String kodeCompany, String kodeGrup, String namaPengirim) {
    }

    public void KirimPaketSENDTC(String topik, String idAsal, String idTujuan, String pesan, String kodePesan,
                                 String kodeImg, String kodeCompany, String kodeGrup, String namaPengirim) {
    }

    public void KirimPaketIMG(String kodeImg, File file, String idAsal, String idTujuan, String kodeGrup, String kodeCompany) {
    }

    public void KirimPaketTYPE(String idTujuan, String idAsal, int status) {
    }

    public void KirimPaketPOST(String topik, String status, String kodeChat, String idTujuan, String idAsal,
                               String kodeCompany, String kodeGrup) {
    }

    public void KirimPaketFREQ(String topik, String idAsal, String idTujuan, String status, String nama) {
    }

    public void KirimPaketAPROVRES(String topik, String idAsal, String idTujuan, String aksi, String kodeApproval,
                                   String userLogin, String nama) {
    }

    public void BatalkanAntrianFILE(String kodeImg) {
    }
}
