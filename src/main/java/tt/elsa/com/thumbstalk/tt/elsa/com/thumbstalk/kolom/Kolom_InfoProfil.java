/*
 * Holds four public strings, Status, Place, Education and Work, mapped by the annotation to
 * same-named JSON keys.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Kolom_InfoProfil
{

    public String Status;
    public String Place;
    public String Education;
    public String Work;
}
