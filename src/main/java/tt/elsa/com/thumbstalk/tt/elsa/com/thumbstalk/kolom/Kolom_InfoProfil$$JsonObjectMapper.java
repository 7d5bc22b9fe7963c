/*
 * Maps Kolom_InfoProfil to and from JSON. parse advances to the first token if needed, rejects
 * non-object input with null, and feeds each name/value pair to parseField; serialize writes the
 * four string fields, omitting nulls, so absent and null values both come back as null.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Kolom_InfoProfil$$JsonObjectMapper extends JsonMapper<Kolom_InfoProfil> {
  public Kolom_InfoProfil parse(JsonParser jsonParser) throws IOException {
    Kolom_InfoProfil instance = new Kolom_InfoProfil();
    // A parser with no current token is stepped once so the object check reads the first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // An array or scalar at this position returns null; skipChildren consumes an array's contents.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Without this skip, a field whose value is an object or array would leave the loop inside
      // that value.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Only Education, Place, Status and Work are read, each as text; a numeric value such as 3
   * becomes "3".
   */
  public void parseField(Kolom_InfoProfil instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("Education".equals(fieldName)) {
      instance.Education = jsonParser.getValueAsString(null);
    } else if ("Place".equals(fieldName)) {
      instance.Place = jsonParser.getValueAsString(null);
    } else if ("Status".equals(fieldName)) {
      instance.Status = jsonParser.getValueAsString(null);
    } else if ("Work".equals(fieldName)) {
      instance.Work = jsonParser.getValueAsString(null);
    }
  }

  /**
   * When writeStartAndEnd is true the fields are wrapped in braces; when false the caller supplies
   * them.
   */
  public void serialize(Kolom_InfoProfil object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.Education != null) {
      jsonGenerator.writeStringField("Education", object.Education);
    }
    if (object.Place != null) {
      jsonGenerator.writeStringField("Place", object.Place);
    }
    if (object.Status != null) {
      jsonGenerator.writeStringField("Status", object.Status);
    }
    if (object.Work != null) {
      jsonGenerator.writeStringField("Work", object.Work);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
