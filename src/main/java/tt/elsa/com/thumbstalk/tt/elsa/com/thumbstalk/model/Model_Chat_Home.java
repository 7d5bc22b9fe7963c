/*
 * Holds one conversation entry: the last message text and status, sender and receiver, attachment
 * codes, a new-message count and a picture URL. Fields are public and returned unchanged. The one
 * exception is getCreateDateText, which picks a short label from CreateDate relative to the
 * current date.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Model_Chat_Home
{
    public String KodeChat;
    public Date SentTime;
    public String UserID;
    /**
     * Nama, Pesan and Foto default to empty, while the other strings start as null.
     */
    public String Nama = "";
    public String SourceID;
    public String DestinationID;
    public String Pesan = "";
    public String Status;
    public String StatusText;
    public Date DeliveredTime;
    public Date ReadTime;
    public Date CreateDate;

    public String KodeIMG;
    public String Caption;
    public String KodeFile;
    public String Ekstensi;
    public String KodeCompany;
    public String KodeGrup;
    public String KodePrivat;
    public int Progress;
    public boolean IsSenderP2P;

    public int JmlPesanBaru;
    public String JmlPesanBaruText;

    public String Foto = "";

    /**
     * The label depends on CreateDate's date. The same calendar date as now gives the 24-hour
     * kk:mm time, so just after midnight shows 24:05. The previous date gives Yesterday. Anything
     * older gives MM/dd with no year, such as 03/17 for 17 March. A null CreateDate gives Latest.
     */
    public String getCreateDateText() {
        String tgl;
        SimpleDateFormat format;
        format = new SimpleDateFormat("yyyy/MM/dd");
        if (CreateDate != null) {
            Date today = Calendar.getInstance().getTime();
            // Now minus 24 hours, and only its yyyy/MM/dd form is compared below.
            Date yesterday = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);

            if (format.format(today).equals(format.format(CreateDate))) {
                SimpleDateFormat formatter = new SimpleDateFormat("kk:mm");
                tgl = formatter.format(CreateDate);
            } else if (format.format(CreateDate).equals(format.format(yesterday))) {
                tgl = "Yesterday";
            } else {
                // With no year in the label, the same month and day in different years produce
                // identical text.
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd");
                tgl = formatter.format(CreateDate);
            }
        } else {
            tgl = "Latest";
        }
        return tgl;
    }

    public String getKodeChat() {
        return KodeChat;
    }

    public Date getSentTime() {
        return SentTime;
    }

    public String getUserID() {
        return UserID;
    }

    public String getNama() {
        return Nama;
    }

    public String getSourceID() {
        return SourceID;
    }

    public String getDestinationID() {
        return DestinationID;
    }

    public String getPesan() {
        return Pesan;
    }

    public String getStatus() {
        return Status;
    }

    /**
     * Returns the stored field as is; unlike in Model_Chat, nothing is derived from Status here.
     */
    public String getStatusText() {
        return StatusText;
    }

    public Date getDeliveredTime() {
        return DeliveredTime;
    }

    public Date getReadTime() {
        return ReadTime;
    }

    public Date getCreateDate() {
        return CreateDate;
    }

    public String getKodeIMG() {
        return KodeIMG;
    }

    public String getCaption() {
        return Caption;
    }

    public String getKodeFile() {
        return KodeFile;
    }

    public String getEkstensi() {
        return Ekstensi;
    }

    public String getKodeCompany() {
        return KodeCompany;
    }

    public String getKodeGrup() {
        return KodeGrup;
    }

    public String getKodePrivat() {
        return KodePrivat;
    }

    public int getProgress() {
        return Progress;
    }

    public boolean getIsSenderP2P() {
        return IsSenderP2P;
    }

    public int getJmlPesanBaru() {
        return JmlPesanBaru;
    }

    /**
     * Stored separately from JmlPesanBaru, and neither getter reads the other.
     */
    public String getJmlPesanBaruText() {
        return JmlPesanBaruText;
    }

    public String getFoto() {
        return Foto;
    }
}
