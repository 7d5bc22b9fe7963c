/*
 * Maps Kolom_CekKodeVerifikasi to and from JSON with Jackson's streaming API. parse walks one
 * object's name/value pairs and hands each to parseField, which fills the matching field;
 * serialize writes the fields back and leaves out any that are null.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Kolom_CekKodeVerifikasi$$JsonObjectMapper extends JsonMapper<Kolom_CekKodeVerifikasi> {
  public Kolom_CekKodeVerifikasi parse(JsonParser jsonParser) throws IOException {
    Kolom_CekKodeVerifikasi instance = new Kolom_CekKodeVerifikasi();
    // A parser that has not been advanced has no current token yet, so step once; a parser already
    // on the object stays put.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as an array or a bare string, yields null rather than an
    // empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // A nested object or array value is skipped whole, so the next nextToken lands on the
      // following field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Unknown keys are ignored; JSON null gives null, and a number such as 8123 becomes the text
   * "8123".
   */
  public void parseField(Kolom_CekKodeVerifikasi instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("KodeVerifikasi".equals(fieldName)) {
      instance.KodeVerifikasi = jsonParser.getValueAsString(null);
    } else if ("KodeVerifikasiExpiryDate".equals(fieldName)) {
      instance.KodeVerifikasiExpiryDate = jsonParser.getValueAsString(null);
    } else if ("NoHP".equals(fieldName)) {
      instance.NoHP = jsonParser.getValueAsString(null);
    }
  }

  /**
   * With writeStartAndEnd false only the fields are written, into an object the caller has already
   * opened.
   */
  public void serialize(Kolom_CekKodeVerifikasi object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.KodeVerifikasi != null) {
      jsonGenerator.writeStringField("KodeVerifikasi", object.KodeVerifikasi);
    }
    if (object.KodeVerifikasiExpiryDate != null) {
      jsonGenerator.writeStringField("KodeVerifikasiExpiryDate", object.KodeVerifikasiExpiryDate);
    }
    if (object.NoHP != null) {
      jsonGenerator.writeStringField("NoHP", object.NoHP);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
