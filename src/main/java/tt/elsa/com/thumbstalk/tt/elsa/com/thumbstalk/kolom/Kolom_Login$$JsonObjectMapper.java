/*
 * Converts Kolom_Login objects to and from JSON through LoganSquare's JsonMapper contract, using
 * Jackson streaming tokens. parse walks one JSON object key by key and hands each value to
 * parseField. parseField copies the value into the public field whose name matches the key exactly
 * and case-sensitively, and ignores any other key. serialize writes the fields back under the same
 * key names. It leaves out string fields that are null but always writes the boolean, int and
 * double fields. After a successful parse the parser sits on the object's closing brace.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Kolom_Login$$JsonObjectMapper extends JsonMapper<Kolom_Login> {

  /**
   * Returns null instead of an instance when the current value is not a JSON object. For example,
   * an input of [1,2] has its array contents skipped and yields null, while a bare string yields
   * null with nothing skipped.
   */
  @Override
  public Kolom_Login parse(JsonParser jsonParser) throws IOException {
    Kolom_Login instance = new Kolom_Login();
    // A parser that has read nothing yet has no current token, so it is advanced once to reach the
    // first one. A parser already placed on a value, as when this mapper reads a nested field, is
    // left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a FIELD_NAME token and reads its name, then steps onto the value before
    // parseField reads it.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Jumps to the matching closing token when the value was an object or array, whether its key
      // was unknown or parseField read it as a scalar. This makes the next nextToken land on the
      // following key. For scalar values it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Unknown keys fall through every branch and leave the instance unchanged. A key repeated in the
   * input is assigned again, so its last occurrence wins. String fields receive null for a JSON
   * null, object or array, and a number or boolean is stored as its text.
   */
  @Override
  public void parseField(Kolom_Login instance, String fieldName, JsonParser jsonParser) throws IOException {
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
      // Boolean fields become true for JSON true, a nonzero integer or the string "true". Anything
      // else, including null, gives false.
      instance.GenderBoolean = jsonParser.getValueAsBoolean();
    } else if ("IsAdminOrStaff".equals(fieldName)) {
      instance.IsAdminOrStaff = jsonParser.getValueAsBoolean();
    } else if ("IsAktif".equals(fieldName)) {
      instance.IsAktif = jsonParser.getValueAsBoolean();
    } else if ("IsChecked".equals(fieldName)) {
      instance.IsChecked = jsonParser.getValueAsBoolean();
    } else if ("IsElsaDownload".equals(fieldName)) {
      instance.IsElsaDownload = jsonParser.getValueAsBoolean();
    } else if ("IsHeader".equals(fieldName)) {
      instance.IsHeader = jsonParser.getValueAsBoolean();
    } else if ("IsOnline".equals(fieldName)) {
      instance.IsOnline = jsonParser.getValueAsBoolean();
    } else if ("JumlahCustService".equals(fieldName)) {
      // Reads 0 for null or non-numeric input. A floating value such as 3.9 is cut to 3, and a
      // numeric string such as "12" is parsed to 12.
      instance.JumlahCustService = jsonParser.getValueAsInt();
    } else if ("KodeAccount".equals(fieldName)) {
      instance.KodeAccount = jsonParser.getValueAsString(null);
    } else if ("KodeCompany".equals(fieldName)) {
      instance.KodeCompany = jsonParser.getValueAsString(null);
    } else if ("KodeGrup".equals(fieldName)) {
      instance.KodeGrup = jsonParser.getValueAsString(null);
    } else if ("Latitude".equals(fieldName)) {
      // Reads 0.0 for null or non-numeric input, so after parsing such a value looks the same as a
      // real 0.0.
      instance.Latitude = jsonParser.getValueAsDouble();
    } else if ("Longitude".equals(fieldName)) {
      instance.Longitude = jsonParser.getValueAsDouble();
    } else if ("NamaTeman".equals(fieldName)) {
      instance.NamaTeman = jsonParser.getValueAsString(null);
    } else if ("OwnerID".equals(fieldName)) {
      instance.OwnerID = jsonParser.getValueAsString(null);
    } else if ("Password".equals(fieldName)) {
      instance.Password = jsonParser.getValueAsString(null);
    } else if ("Place".equals(fieldName)) {
      instance.Place = jsonParser.getValueAsString(null);
    } else if ("StatusProfil".equals(fieldName)) {
      instance.StatusProfil = jsonParser.getValueAsString(null);
    } else if ("StrAktif".equals(fieldName)) {
      instance.StrAktif = jsonParser.getValueAsBoolean();
    } else if ("StrLatitude".equals(fieldName)) {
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

  /**
   * With writeStartAndEnd false only the key/value pairs are written, and the caller must open and
   * close the enclosing object itself.
   */
  @Override
  public void serialize(Kolom_Login object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null strings are omitted rather than written as JSON null, so parsing the output gives null
    // for them again.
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
    // Primitive fields have no null state and are written on every call. For example, a freshly
    // constructed instance still produces "GenderBoolean":false, "JumlahCustService":0 and
    // "Latitude":0.0 while every string key is absent.
    jsonGenerator.writeBooleanField("GenderBoolean", object.GenderBoolean);
    jsonGenerator.writeBooleanField("IsAdminOrStaff", object.IsAdminOrStaff);
    jsonGenerator.writeBooleanField("IsAktif", object.IsAktif);
    jsonGenerator.writeBooleanField("IsChecked", object.IsChecked);
    jsonGenerator.writeBooleanField("IsElsaDownload", object.IsElsaDownload);
    jsonGenerator.writeBooleanField("IsHeader", object.IsHeader);
    jsonGenerator.writeBooleanField("IsOnline", object.IsOnline);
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
    jsonGenerator.writeNumberField("Latitude", object.Latitude);
    jsonGenerator.writeNumberField("Longitude", object.Longitude);
    if (object.NamaTeman != null) {
      jsonGenerator.writeStringField("NamaTeman", object.NamaTeman);
    }
    if (object.OwnerID != null) {
      jsonGenerator.writeStringField("OwnerID", object.OwnerID);
    }
    if (object.Password != null) {
      jsonGenerator.writeStringField("Password", object.Password);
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
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
