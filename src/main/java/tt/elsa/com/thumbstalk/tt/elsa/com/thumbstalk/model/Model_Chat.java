/*
 * Holds one chat message with its timing, status, attachment, approval and progress fields, mostly
 * returned unchanged by plain getters. A few getters derive values instead. getStatusText maps the
 * one-letter Status code to a label. getCreateDateText and getCreateDayText format CreateDate.
 * getFoto builds a profile-picture URL, choosing the id from KodeCompany, SourceID and KodeChat.
 * The three boolean flags start false and are read back as stored.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Model_Chat {
    public String KodeChat;
    public Date SentTime;
    public String SourceID;
    public String DestinationID;
    /**
     * Nama, Status, KodeIMG, Path, Tipe and the approval texts default to empty rather than null,
     * so string calls on them work before they are assigned.
     */
    public String Nama = "";
    public String Pesan;
    public String Status = "";
    public Date DeliveredTime;
    public Date ReadTime;
    public Date CreateDate;
    public String CreateDateText;
    public String StatusText;
    public String KodeIMG = "";
    public String Caption;
    public String KodeFILE;
    public String Ekstensi;
    public String KodeCompany;
    public String KodeGrup;
    public String KodePrivat;
    public String Path = "";
    public String PathFinal;
    public int Progress;
    public String StatusProgres;
    public String AksiP2P;
    public String Foto;
    public String Tipe = "";
    public String ApprovalSubject = "";
    public String ApprovalMessage = "";
    public int ApprovalAksi;
    public String AcpPaket;
    public String AcpDeskripsi;
    public int ApprovalIsUpdate;
    public int AcpAksi;

    /**
     * These flags start false and are only ever returned unchanged here.
     */
    public boolean IsVisibleSeparator = false;
    public boolean IsFinishedDownload = false;
    public boolean IsClickedAksi = false;

    public String getKodeChat() {
        return KodeChat;
    }

    public Date getSentTime() {
        return SentTime;
    }

    public String getSourceID() {
        return SourceID;
    }

    public String getDestinationID() {
        return DestinationID;
    }

    public String getNama() {
        return Nama;
    }

    public String getPesan() {
        return Pesan;
    }

    public String getStatus() {
        return Status;
    }

    public String getStatusText() {
        // Matching ignores case, so D or d gives Delivered, R gives Read, S gives Sent and C gives
        // Canceled. Any other code, including the empty default, gives three dots, and a null
        // Status would throw.
        return Status.equalsIgnoreCase("D") ? "Delivered" : ((Status.equalsIgnoreCase("R")) ? "Read" : ((Status.equalsIgnoreCase("S")) ? "Sent" : ((Status.equalsIgnoreCase("C")) ? "Canceled" : "...")));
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


    /**
     * kk gives hours 1 to 24, so just after midnight shows 24:05. CreateDate must not be null
     * here, unlike in getCreateDayText.
     */
    public String getCreateDateText() {
        SimpleDateFormat formatter = new SimpleDateFormat("kk:mm");
        return formatter.format(CreateDate);
    }

    /**
     * Day-separator label: TODAY, YESTERDAY, or the month name, day of month and year in upper
     * case, e.g. 17 March gives "MARCH, 17" then the year. A null CreateDate gives "Latest".
     */
    public String getCreateDayText() {
        String tgl;
        SimpleDateFormat format;
        format = new SimpleDateFormat("yyyy/MM/dd");
        if (CreateDate != null) {
            Date today = Calendar.getInstance().getTime();
            // Yesterday is now minus 86,400,000 ms. Both it and today are compared with CreateDate
            // as yyyy/MM/dd strings, so only the calendar date matters, not the time of day.
            Date yesterday = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);

            if (format.format(today).equals(format.format(CreateDate))) {
                tgl = "TODAY";
            } else if (format.format(CreateDate).equals(format.format(yesterday))) {
                tgl = "YESTERDAY";
            } else {
                // MMMM prints the full month name in the default locale, so the label's language
                // follows the device setting.
                SimpleDateFormat formatter = new SimpleDateFormat("MMMM, dd yyyy");
                tgl = formatter.format(CreateDate).toUpperCase();
            }
        } else {
            tgl = "Latest";
        }
        return tgl;
    }

    public String getKodeIMG() {
        return KodeIMG;
    }

    public String getCaption() {
        return Caption;
    }

    public String getKodeFILE() {
        return KodeFILE;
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

    public String getAksiP2P() {
        return AksiP2P;
    }

    public String getPath() {
        return Path;
    }

    public String getPathFinal() {
        return PathFinal;
    }

    public int getProgress() {
        return Progress;
    }

    public String getStatusProgres() {
        return StatusProgres;
    }

    public String getFoto() {
        // Fallback id, kept whenever no pattern matches or matching throws.
        String iduser = "ACM";
        // An empty company code selects the person-to-person URL, keyed directly on SourceID.
        // KodeCompany must be non-null here, or equals throws.
        if (getKodeCompany().equals(""))//P2P
        {
            return "http://media-host.example/images/profpic/" + SourceID + ".jpg";
        } else {
            // When the sender id equals the company code, the id comes from KodeChat instead of
            // SourceID.
            if (getSourceID().equals(getKodeCompany()))//CUSTS TO CS
            {
                try {
                    // The greedy leading class makes this capture the last ACM_ plus digits that
                    // is followed by an underscore. For example, x_ACM_12_y gives ACM_12, and
                    // because the digits may be absent, x_ACM__y gives ACM_.
                    Pattern regex_ptr = Pattern.compile("[\\w\\W]*(ACM[\\_][0-9]*)[\\_][\\w\\W\\s]*");
                    Matcher regex_mtr = regex_ptr.matcher(getKodeChat());
                    if (regex_mtr.matches()) {
                        iduser = regex_mtr.group(1);
                    }
                } catch (Exception ex) {
                    iduser = "ACM";
                }
                return "http://media-host.example/images/profpic/" + iduser + ".jpg";
            } else//CS TO CUSTS
            {
                try {
                    // Here the id must come right after split_ and be followed by a slash. For
                    // example, a_split_ACM_7/b gives ACM_7. matches() needs the whole KodeChat to
                    // fit, otherwise iduser stays ACM.
                    Pattern regex_ptr = Pattern.compile("[\\w\\W\\s]*split[\\_](ACM[\\_][0-9]*)[\\/][\\w\\W\\s]*");
                    Matcher regex_mtr = regex_ptr.matcher(getKodeChat());
                    if (regex_mtr.matches()) {
                        iduser = regex_mtr.group(1);
                    }
                } catch (Exception ex) {
                    iduser = "ACM";
                }
                return "http://media-host.example/images/profpic/" + iduser + ".jpg";
            }
        }
    }

    public String getTipe() {
        return Tipe;
    }

    public String getApprovalSubject() {
        return ApprovalSubject;
    }

    public String getApprovalMessage() {
        return ApprovalMessage;
    }

    public int getApprovalAksi() {
        return ApprovalAksi;
    }

    public int getAcpAksi() {
        return AcpAksi;
    }

    public String getAcpPaket() {
        return AcpPaket;
    }

    public String getAcpDeskripsi() {
        return AcpDeskripsi;
    }

    public int getApprovalIsUpdate() {
        return ApprovalIsUpdate;
    }

    public boolean getIsVisibleSeparator() {
        return IsVisibleSeparator;
    }

    public boolean getIsFinishedDownload() {
        return IsFinishedDownload;
    }

    public boolean getIsClickedAksi() {
        return IsClickedAksi;
    }
}
