/*
 * Holds one login record as public fields, which Kolom_Login$$JsonObjectMapper reads and writes
 * under JSON keys spelled exactly like the field names.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The policy covers non-private fields, which takes in every public field below.
 */
@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Kolom_Login {
public String Alamat;
public String DeviceID;
public String DeviceName;
public String ELSA_instance;
public String ELSA_nama_db;
public String ELSA_network;
public String ELSA_user;
public String Education;
public String Email;
public String FlagSorting;
public String Foto;
public String Gender;
/**
 * Primitive fields keep false, 0 or 0.0 when the JSON lacks their key, while String fields stay
 * null.
 */
public boolean GenderBoolean;
public boolean IsAdminOrStaff;
public boolean IsAktif;
public boolean IsChecked;
public boolean IsElsaDownload;
public boolean IsHeader;
public boolean IsOnline;
public int JumlahCustService;
public String KodeAccount;
public String KodeCompany;
public String KodeGrup;
public double Latitude;
public double Longitude;
public String NamaTeman;
public String OwnerID;
public String Password;
public String Place;
public String StatusProfil;
public boolean StrAktif;
public String StrLatitude;
public String StrLongitude;
public String TipeAkun;
public String UserID;
public String Work;
}
