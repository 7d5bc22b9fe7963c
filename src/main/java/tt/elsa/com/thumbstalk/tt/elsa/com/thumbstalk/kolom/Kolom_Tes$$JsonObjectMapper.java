/*
 * Maps JSON objects to and from Kolom_Tes. parse walks the keys of one object and parseField
 * copies the four known string keys into the matching fields. serialize writes back only the
 * fields that are not null.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Kolom_Tes$$JsonObjectMapper extends JsonMapper<Kolom_Tes> {
  @Override
  public Kolom_Tes parse(JsonParser jsonParser) throws IOException {
    Kolom_Tes instance = new Kolom_Tes();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each key is followed by a step onto its value. skipChildren then discards nested arrays or
    // objects, so unknown keys with complex values do not break the walk.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public  void parseField(Kolom_Tes instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Matching is exact and case-sensitive, and unmatched keys are ignored. JSON null stores null,
    // and numbers are stored as their text.
    if ("Alamat".equals(fieldName)) {
      instance.Alamat = jsonParser.getValueAsString(null);
    } else if ("Email".equals(fieldName)) {
      instance.Email = jsonParser.getValueAsString(null);
    } else if ("NamaLengkap".equals(fieldName)) {
      instance.NamaLengkap = jsonParser.getValueAsString(null);
    } else if ("UserID".equals(fieldName)) {
      instance.UserID = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(Kolom_Tes object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    
    // Null fields are skipped, so an instance with every field null serializes as an empty object
    // when the braces are written.
    if (object.Alamat != null) {
      jsonGenerator.writeStringField("Alamat", object.Alamat);
    }
    
    if (object.Email != null) {
      jsonGenerator.writeStringField("Email", object.Email);
    }
    
    if (object.NamaLengkap != null) {
      jsonGenerator.writeStringField("NamaLengkap", object.NamaLengkap);
    }
    
    if (object.UserID != null) {
      jsonGenerator.writeStringField("UserID", object.UserID);
    }
    
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
