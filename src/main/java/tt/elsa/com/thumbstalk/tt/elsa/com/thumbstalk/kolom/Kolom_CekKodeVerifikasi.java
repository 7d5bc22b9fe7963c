/*
 * Holds three strings, NoHP, KodeVerifikasi and KodeVerifikasiExpiryDate, which the annotation
 * maps to JSON keys of the same names.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject (fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Kolom_CekKodeVerifikasi
{
    public String NoHP;
    public String KodeVerifikasi;
    public String KodeVerifikasiExpiryDate;
}
