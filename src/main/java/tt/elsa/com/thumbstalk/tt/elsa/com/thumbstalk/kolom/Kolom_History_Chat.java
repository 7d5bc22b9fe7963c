/*
 * Holds one chat record as public fields, nine strings plus the int IsRead, which defaults to 0;
 * the annotation maps each to a JSON key of the same name.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(fieldDetectionPolicy = JsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class Kolom_History_Chat
{
    public String KodeChat;
    public String SourceID;
    public String DestinationID;
    public String KodeCompany;
    public String KodeGrup;
    public String Pesan;
    public String CreateDateText;
    public String KodeIMG;
    public int IsRead;
    public String Status;
}
