/*
 * Maps Kolom_InfoGrup to and from JSON: parse reads one object's Logo and Status values through
 * parseField, and serialize writes whichever of the two is non-null.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Kolom_InfoGrup$$JsonObjectMapper extends JsonMapper<Kolom_InfoGrup> {
  public Kolom_InfoGrup parse(JsonParser jsonParser) throws IOException {
    Kolom_InfoGrup instance = new Kolom_InfoGrup();
    // Advances only when no token has been read yet, leaving an already positioned parser alone.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object input returns null instead of an instance with both fields null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Moves past nested object or array values so the loop stays on field names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(Kolom_InfoGrup instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("Logo".equals(fieldName)) {
      instance.Logo = jsonParser.getValueAsString(null);
    } else if ("Status".equals(fieldName)) {
      instance.Status = jsonParser.getValueAsString(null);
    }
  }

  /**
   * Leaving writeStartAndEnd false writes just the two fields into an object the caller has
   * opened.
   */
  public void serialize(Kolom_InfoGrup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.Logo != null) {
      jsonGenerator.writeStringField("Logo", object.Logo);
    }
    if (object.Status != null) {
      jsonGenerator.writeStringField("Status", object.Status);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
