/*
 * Converts Kolom_MyWork objects to and from JSON for LoganSquare. parse steps through one JSON
 * object and lets parseField copy the KodeCompany and NamaCompany values by exact key, skipping
 * any other key and any nested container. serialize writes the two strings back and leaves out any
 * that is null.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Kolom_MyWork$$JsonObjectMapper extends JsonMapper<Kolom_MyWork> {

  @Override
  public Kolom_MyWork parse(JsonParser jsonParser) throws IOException {
    Kolom_MyWork instance = new Kolom_MyWork();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Input that is not a JSON object, such as an array or a bare value, yields null rather than
      // an empty instance.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Kolom_MyWork instance, String fieldName, JsonParser jsonParser) throws IOException {
    // A JSON null, object or array leaves the field null. Numbers and booleans are stored as text,
    // so 42 becomes "42".
    if ("KodeCompany".equals(fieldName)) {
      instance.KodeCompany = jsonParser.getValueAsString(null);
    } else if ("NamaCompany".equals(fieldName)) {
      instance.NamaCompany = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(Kolom_MyWork object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.KodeCompany != null) {
      jsonGenerator.writeStringField("KodeCompany", object.KodeCompany);
    }
    if (object.NamaCompany != null) {
      jsonGenerator.writeStringField("NamaCompany", object.NamaCompany);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
