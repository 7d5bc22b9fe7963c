/*
 * Holds a company code and name, both nullable strings, which Kolom_MyWork$$JsonObjectMapper maps.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Kolom_MyWork {
public String KodeCompany;
public String NamaCompany;
}
