/*
 * Reads and writes Kolom_Momen as a flat JSON object through Jackson's streaming parser and
 * generator, in LoganSquare's mapper form: parse walks the object's fields and hands each to
 * parseField, and serialize writes them back in the same alphabetical order.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Kolom_Momen$$JsonObjectMapper extends JsonMapper<Kolom_Momen> {

  @Override
  public Kolom_Momen parse(JsonParser jsonParser) throws IOException {
    Kolom_Momen instance = new Kolom_Momen();
    // A parser not yet started has no current token, so it is advanced once; anything but an
    // object start is skipped whole and gives null.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name to its value before parseField reads it. The skipChildren call
      // afterwards steps over an object or array value, whether its name is known or not, so the
      // loop resumes at the next field name.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Kolom_Momen instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Unknown names fall through and are ignored. Strings come from getValueAsString(null), which
    // gives null for a JSON null or a non-scalar value; the counts come from getValueAsInt, which
    // gives 0 when the value cannot be turned into an int.
    if ("CreateDateText".equals(fieldName)) {
      instance.CreateDateText = jsonParser.getValueAsString(null);
    } else if ("Email".equals(fieldName)) {
      instance.Email = jsonParser.getValueAsString(null);
    } else if ("Gambar".equals(fieldName)) {
      instance.Gambar = jsonParser.getValueAsString(null);
    } else if ("JmlKomen".equals(fieldName)) {
      instance.JmlKomen = jsonParser.getValueAsInt();
    } else if ("JmlLike".equals(fieldName)) {
      instance.JmlLike = jsonParser.getValueAsInt();
    } else if ("KodeFeeds".equals(fieldName)) {
      instance.KodeFeeds = jsonParser.getValueAsString(null);
    } else if ("Nama".equals(fieldName)) {
      instance.Nama = jsonParser.getValueAsString(null);
    } else if ("TextFeeds".equals(fieldName)) {
      instance.TextFeeds = jsonParser.getValueAsString(null);
    } else if ("TipeFeeds".equals(fieldName)) {
      instance.TipeFeeds = jsonParser.getValueAsString(null);
    } else if ("UserID".equals(fieldName)) {
      instance.UserID = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(Kolom_Momen object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, the fields go into an object the caller has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.CreateDateText != null) {
      jsonGenerator.writeStringField("CreateDateText", object.CreateDateText);
    }
    if (object.Email != null) {
      jsonGenerator.writeStringField("Email", object.Email);
    }
    if (object.Gambar != null) {
      jsonGenerator.writeStringField("Gambar", object.Gambar);
    }
    // The two counts are always written, while each string field is left out when null.
    jsonGenerator.writeNumberField("JmlKomen", object.JmlKomen);
    jsonGenerator.writeNumberField("JmlLike", object.JmlLike);
    if (object.KodeFeeds != null) {
      jsonGenerator.writeStringField("KodeFeeds", object.KodeFeeds);
    }
    if (object.Nama != null) {
      jsonGenerator.writeStringField("Nama", object.Nama);
    }
    if (object.TextFeeds != null) {
      jsonGenerator.writeStringField("TextFeeds", object.TextFeeds);
    }
    if (object.TipeFeeds != null) {
      jsonGenerator.writeStringField("TipeFeeds", object.TipeFeeds);
    }
    if (object.UserID != null) {
      jsonGenerator.writeStringField("UserID", object.UserID);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
