/*
 * Holds four string fields that Kolom_Tes$$JsonObjectMapper maps by exact name.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Kolom_Tes {
    public String UserID;

    public String Email;

    public String NamaLengkap;

    public String Alamat;

    /**
     * parse in Kolom_Tes$$JsonObjectMapper calls this constructor before filling the fields, so it
     * must remain.
     */
    public Kolom_Tes(){

    }
    public Kolom_Tes(String userid, String email, String namalengkap, String alamat){
        UserID = userid;
        Email = email;
        NamaLengkap = namalengkap;
        Alamat = alamat;
    }
}
