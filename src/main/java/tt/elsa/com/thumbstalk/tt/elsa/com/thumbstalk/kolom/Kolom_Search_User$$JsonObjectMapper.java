/*
 * Converts Kolom_Search_User objects to and from JSON for LoganSquare with Jackson's streaming
 * API. parse checks that the input is a JSON object, then moves to each key's value and passes it
 * to parseField. parseField fills one of five string fields by exact key and ignores the rest.
 * serialize writes back each non-null field, and the caller decides through writeStartAndEnd
 * whether the braces are written here.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Kolom_Search_User$$JsonObjectMapper extends JsonMapper<Kolom_Search_User> {

  @Override
  public Kolom_Search_User parse(JsonParser jsonParser) throws IOException {
    Kolom_Search_User instance = new Kolom_Search_User();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested object or array under the current key, so the loop resumes at this
      // object's next key instead of inside the nested one.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Kolom_Search_User instance, String fieldName, JsonParser jsonParser) throws IOException {
    // All five fields are strings, so a missing key and an explicit JSON null both leave null.
    // Serializing that instance then omits the key.
    if ("Email".equals(fieldName)) {
      instance.Email = jsonParser.getValueAsString(null);
    } else if ("Nama".equals(fieldName)) {
      instance.Nama = jsonParser.getValueAsString(null);
    } else if ("StatusKirimRequest".equals(fieldName)) {
      instance.StatusKirimRequest = jsonParser.getValueAsString(null);
    } else if ("StatusTerimaRequest".equals(fieldName)) {
      instance.StatusTerimaRequest = jsonParser.getValueAsString(null);
    } else if ("UserID".equals(fieldName)) {
      instance.UserID = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(Kolom_Search_User object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.Email != null) {
      jsonGenerator.writeStringField("Email", object.Email);
    }
    if (object.Nama != null) {
      jsonGenerator.writeStringField("Nama", object.Nama);
    }
    if (object.StatusKirimRequest != null) {
      jsonGenerator.writeStringField("StatusKirimRequest", object.StatusKirimRequest);
    }
    if (object.StatusTerimaRequest != null) {
      jsonGenerator.writeStringField("StatusTerimaRequest", object.StatusTerimaRequest);
    }
    if (object.UserID != null) {
      jsonGenerator.writeStringField("UserID", object.UserID);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
