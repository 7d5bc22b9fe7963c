/*
 * Holds two public strings, Logo and Status, that the annotation maps to same-named JSON keys.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject (fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Kolom_InfoGrup
{
    public String Logo;
    public String Status;
}
