/*
 * Holds one friend record as plain public fields, which Kolom_Teman$$JsonObjectMapper reads and
 * writes directly. Each field is mapped under its own exact name.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * NONPRIVATE_FIELDS_AND_ACCESSORS makes LoganSquare map every non-private field, so a new public
 * field here also needs a matching branch in the mapper.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Kolom_Teman {
    public boolean IsHeader;

    //FRIEND TABLE
    public boolean IsOnline;
    public String UserID;
    public String OwnerID;
    public double Latitude;
    public double Longitude;
    public String DeviceID;
    public String KodeGrup;
    public String TipeAkun;
    public String KodeAccount;
    public String NamaTeman;
    public String Gender;
    public boolean GenderBoolean;
    public String Place;
    public String Education;
    public String Alamat;
    public String Work;
    public String StatusProfil;
    public String Foto;
    public String DeviceName;
    public String FlagSorting;
    public String Email;
    public String KodeCompany;
    public boolean IsChecked;
    /**
     * These are kept as text apart from the double Latitude and Longitude. They are not derived
     * from them.
     */
    public String StrLatitude;
    public String StrLongitude;
    public boolean StrAktif;
    /**
     * Defaults to 0 when the JSON key is absent.
     */
    public int JumlahCustService;

    //ELSA
    public String ELSA_instance;
    public String ELSA_nama_db;
    public String ELSA_user;
    public String ELSA_network;
    public boolean IsElsaDownload;

    public boolean IsAdminOrStaff;
}
