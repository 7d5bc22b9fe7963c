/*
 * Maps Kolom_Friendreq to and from JSON. parse expects the parser on or before an opening brace,
 * reads name/value pairs until the closing brace and routes each through parseField; serialize
 * emits the four string fields, skipping nulls, so a parse of that output leaves the same fields
 * null.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Kolom_Friendreq$$JsonObjectMapper extends JsonMapper<Kolom_Friendreq> {
  public Kolom_Friendreq parse(JsonParser jsonParser) throws IOException {
    Kolom_Friendreq instance = new Kolom_Friendreq();
    // Advances only when no token has been read yet, so this works on a fresh parser and on one a
    // caller has positioned on the object.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value returns null; skipChildren moves past an array's contents and does
    // nothing for a scalar.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Keeps the loop aligned when a field holds an object or array; scalar values need no
      // skipping.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Only Email, Nama, StatusRequest and UserID are read, each as text, with JSON null giving null.
   */
  public void parseField(Kolom_Friendreq instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("Email".equals(fieldName)) {
      instance.Email = jsonParser.getValueAsString(null);
    } else if ("Nama".equals(fieldName)) {
      instance.Nama = jsonParser.getValueAsString(null);
    } else if ("StatusRequest".equals(fieldName)) {
      instance.StatusRequest = jsonParser.getValueAsString(null);
    } else if ("UserID".equals(fieldName)) {
      instance.UserID = jsonParser.getValueAsString(null);
    }
  }

  /**
   * Keys are written in a fixed order, each only when its field is non-null.
   */
  public void serialize(Kolom_Friendreq object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.Email != null) {
      jsonGenerator.writeStringField("Email", object.Email);
    }
    if (object.Nama != null) {
      jsonGenerator.writeStringField("Nama", object.Nama);
    }
    if (object.StatusRequest != null) {
      jsonGenerator.writeStringField("StatusRequest", object.StatusRequest);
    }
    if (object.UserID != null) {
      jsonGenerator.writeStringField("UserID", object.UserID);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
