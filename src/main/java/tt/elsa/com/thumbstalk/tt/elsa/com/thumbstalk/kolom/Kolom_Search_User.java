/*
 * Holds five nullable string fields that Kolom_Search_User$$JsonObjectMapper maps to JSON keys
 * equal to the field names.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Kolom_Search_User {
public String Email;
public String Nama;
public String StatusKirimRequest;
public String StatusTerimaRequest;
public String UserID;
}
