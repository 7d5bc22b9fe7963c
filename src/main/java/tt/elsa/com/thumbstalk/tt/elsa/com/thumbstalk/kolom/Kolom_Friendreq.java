/*
 * Holds four public strings, UserID, Nama, Email and StatusRequest, mapped by the annotation to
 * JSON keys of the same names.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Kolom_Friendreq
{

    public String UserID;
    public String Nama;
    public String Email;
    public String StatusRequest;
}
