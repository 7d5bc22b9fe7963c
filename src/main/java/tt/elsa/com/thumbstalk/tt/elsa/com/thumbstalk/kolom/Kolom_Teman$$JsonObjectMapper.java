/*
 * Converts between JSON objects and Kolom_Teman instances using Jackson's streaming parser and
 * generator. parse puts the parser on an object start and, for each key, steps onto its value and
 * passes it to parseField. parseField matches the exact, case-sensitive key and stores the value
 * in the public field of the same name, so a key such as "userid" is ignored. serialize writes the
 * fields back, leaving out null strings but always writing the boolean, int and double fields.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Kolom_Teman$$JsonObjectMapper extends JsonMapper<Kolom_Teman> {
  @Override
  public Kolom_Teman parse(JsonParser jsonParser) throws IOException {
    // The instance is created before the token check, so on non-object input it is simply dropped
    // and null is returned.
    Kolom_Teman instance = new Kolom_Teman();
    // A fresh parser has no current token yet. Advancing here lets callers pass either a new
    // parser or one already standing on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // For an array, scalar or JSON null, skipChildren moves past the whole value when it is an
    // array and leaves the parser after it. The method returns null instead of throwing.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Stops at the END_OBJECT that closes this object. At the top of each pass the current token
    // is a FIELD_NAME.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the key onto its value, so parseField reads the value and not the name.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If the value was an array or object, skipChildren jumps to its closing token so the next
      // nextToken lands on the next key. Without this, nested content would be read as keys.
      // Scalars are left as they are.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public  void parseField(Kolom_Teman instance, String fieldName, JsonParser jsonParser) throws IOException {
    // A key that matches nothing leaves the instance unchanged. If a key appears twice, the later
    // value overwrites the earlier one. getValueAsString(null) gives null for JSON null, arrays
    // and objects, and turns a number such as 5 into "5".
    if ("Alamat".equals(fieldName)) {
      instance.Alamat = jsonParser.getValueAsString(null);
    } else if ("DeviceID".equals(fieldName)) {
      instance.DeviceID = jsonParser.getValueAsString(null);
    } else if ("DeviceName".equals(fieldName)) {
      instance.DeviceName = jsonParser.getValueAsString(null);
    } else if ("ELSA_instance".equals(fieldName)) {
      instance.ELSA_instance = jsonParser.getValueAsString(null);
    } else if ("ELSA_nama_db".equals(fieldName)) {
      instance.ELSA_nama_db = jsonParser.getValueAsString(null);
    } else if ("ELSA_network".equals(fieldName)) {
      instance.ELSA_network = jsonParser.getValueAsString(null);
    } else if ("ELSA_user".equals(fieldName)) {
      instance.ELSA_user = jsonParser.getValueAsString(null);
    } else if ("Education".equals(fieldName)) {
      instance.Education = jsonParser.getValueAsString(null);
    } else if ("Email".equals(fieldName)) {
      instance.Email = jsonParser.getValueAsString(null);
    } else if ("FlagSorting".equals(fieldName)) {
      instance.FlagSorting = jsonParser.getValueAsString(null);
    } else if ("Foto".equals(fieldName)) {
      instance.Foto = jsonParser.getValueAsString(null);
    } else if ("Gender".equals(fieldName)) {
      instance.Gender = jsonParser.getValueAsString(null);
    } else if ("GenderBoolean".equals(fieldName)) {
      // Jackson's getValueAsBoolean gives true for JSON true, a nonzero integer or the string
      // "true", and gives false for null or anything it cannot convert.
      instance.GenderBoolean = jsonParser.getValueAsBoolean();
    } else if ("IsAdminOrStaff".equals(fieldName)) {
      instance.IsAdminOrStaff = jsonParser.getValueAsBoolean();
    } else if ("IsChecked".equals(fieldName)) {
      instance.IsChecked = jsonParser.getValueAsBoolean();
    } else if ("IsElsaDownload".equals(fieldName)) {
      instance.IsElsaDownload = jsonParser.getValueAsBoolean();
    } else if ("IsHeader".equals(fieldName)) {
      instance.IsHeader = jsonParser.getValueAsBoolean();
    } else if ("IsOnline".equals(fieldName)) {
      instance.IsOnline = jsonParser.getValueAsBoolean();
    } else if ("JumlahCustService".equals(fieldName)) {
      // Null and non-numeric text become 0, because getValueAsInt falls back to its default.
      instance.JumlahCustService = jsonParser.getValueAsInt();
    } else if ("KodeAccount".equals(fieldName)) {
      instance.KodeAccount = jsonParser.getValueAsString(null);
    } else if ("KodeCompany".equals(fieldName)) {
      instance.KodeCompany = jsonParser.getValueAsString(null);
    } else if ("KodeGrup".equals(fieldName)) {
      instance.KodeGrup = jsonParser.getValueAsString(null);
    } else if ("Latitude".equals(fieldName)) {
      // Numeric strings such as "1.5" are parsed. Null and unparsable values become 0.0.
      instance.Latitude = jsonParser.getValueAsDouble();
    } else if ("Longitude".equals(fieldName)) {
      instance.Longitude = jsonParser.getValueAsDouble();
    } else if ("NamaTeman".equals(fieldName)) {
      instance.NamaTeman = jsonParser.getValueAsString(null);
    } else if ("OwnerID".equals(fieldName)) {
      instance.OwnerID = jsonParser.getValueAsString(null);
    } else if ("Place".equals(fieldName)) {
      instance.Place = jsonParser.getValueAsString(null);
    } else if ("StatusProfil".equals(fieldName)) {
      instance.StatusProfil = jsonParser.getValueAsString(null);
    } else if ("StrAktif".equals(fieldName)) {
      instance.StrAktif = jsonParser.getValueAsBoolean();
    } else if ("StrLatitude".equals(fieldName)) {
      // StrLatitude and StrLongitude are filled independently of the numeric Latitude and
      // Longitude. Nothing here keeps the two pairs in step.
      instance.StrLatitude = jsonParser.getValueAsString(null);
    } else if ("StrLongitude".equals(fieldName)) {
      instance.StrLongitude = jsonParser.getValueAsString(null);
    } else if ("TipeAkun".equals(fieldName)) {
      instance.TipeAkun = jsonParser.getValueAsString(null);
    } else if ("UserID".equals(fieldName)) {
      instance.UserID = jsonParser.getValueAsString(null);
    } else if ("Work".equals(fieldName)) {
      instance.Work = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(Kolom_Teman object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When writeStartAndEnd is false, the caller must already have opened an object in the
    // generator. This mapper then writes only the fields into it.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    
    // Null strings are omitted, so parsing the output leaves those fields null again, and a round
    // trip keeps them null.
    if (object.Alamat != null) {
      jsonGenerator.writeStringField("Alamat", object.Alamat);
    }
    
    if (object.DeviceID != null) {
      jsonGenerator.writeStringField("DeviceID", object.DeviceID);
    }
    
    if (object.DeviceName != null) {
      jsonGenerator.writeStringField("DeviceName", object.DeviceName);
    }
    
    if (object.ELSA_instance != null) {
      jsonGenerator.writeStringField("ELSA_instance", object.ELSA_instance);
    }
    
    if (object.ELSA_nama_db != null) {
      jsonGenerator.writeStringField("ELSA_nama_db", object.ELSA_nama_db);
    }
    
    if (object.ELSA_network != null) {
      jsonGenerator.writeStringField("ELSA_network", object.ELSA_network);
    }
    
    if (object.ELSA_user != null) {
      jsonGenerator.writeStringField("ELSA_user", object.ELSA_user);
    }
    
    if (object.Education != null) {
      jsonGenerator.writeStringField("Education", object.Education);
    }
    
    if (object.Email != null) {
      jsonGenerator.writeStringField("Email", object.Email);
    }
    
    if (object.FlagSorting != null) {
      jsonGenerator.writeStringField("FlagSorting", object.FlagSorting);
    }
    
    if (object.Foto != null) {
      jsonGenerator.writeStringField("Foto", object.Foto);
    }
    
    if (object.Gender != null) {
      jsonGenerator.writeStringField("Gender", object.Gender);
    }
    
    // Primitive fields are always written. A boolean that was never set comes out as false, and
    // after a round trip it cannot be told apart from an explicit false.
    jsonGenerator.writeBooleanField("GenderBoolean", object.GenderBoolean);
    jsonGenerator.writeBooleanField("IsAdminOrStaff", object.IsAdminOrStaff);
    jsonGenerator.writeBooleanField("IsChecked", object.IsChecked);
    jsonGenerator.writeBooleanField("IsElsaDownload", object.IsElsaDownload);
    jsonGenerator.writeBooleanField("IsHeader", object.IsHeader);
    jsonGenerator.writeBooleanField("IsOnline", object.IsOnline);
    // Always written. An unset count appears as 0.
    jsonGenerator.writeNumberField("JumlahCustService", object.JumlahCustService);
    if (object.KodeAccount != null) {
      jsonGenerator.writeStringField("KodeAccount", object.KodeAccount);
    }
    
    if (object.KodeCompany != null) {
      jsonGenerator.writeStringField("KodeCompany", object.KodeCompany);
    }
    
    if (object.KodeGrup != null) {
      jsonGenerator.writeStringField("KodeGrup", object.KodeGrup);
    }
    
    // Both coordinates are always written. An instance without a location therefore serializes as
    // 0.0, 0.0.
    jsonGenerator.writeNumberField("Latitude", object.Latitude);
    jsonGenerator.writeNumberField("Longitude", object.Longitude);
    if (object.NamaTeman != null) {
      jsonGenerator.writeStringField("NamaTeman", object.NamaTeman);
    }
    
    if (object.OwnerID != null) {
      jsonGenerator.writeStringField("OwnerID", object.OwnerID);
    }
    
    if (object.Place != null) {
      jsonGenerator.writeStringField("Place", object.Place);
    }
    
    if (object.StatusProfil != null) {
      jsonGenerator.writeStringField("StatusProfil", object.StatusProfil);
    }
    
    jsonGenerator.writeBooleanField("StrAktif", object.StrAktif);
    if (object.StrLatitude != null) {
      jsonGenerator.writeStringField("StrLatitude", object.StrLatitude);
    }
    
    if (object.StrLongitude != null) {
      jsonGenerator.writeStringField("StrLongitude", object.StrLongitude);
    }
    
    if (object.TipeAkun != null) {
      jsonGenerator.writeStringField("TipeAkun", object.TipeAkun);
    }
    
    if (object.UserID != null) {
      jsonGenerator.writeStringField("UserID", object.UserID);
    }
    
    if (object.Work != null) {
      jsonGenerator.writeStringField("Work", object.Work);
    }
    
    // Closes the object only if it was opened above, so the braces stay balanced for either value
    // of the flag.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
