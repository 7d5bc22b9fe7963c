/*
 * Maps Kolom_History_Chat to and from JSON with Jackson's streaming parser and generator. parse
 * checks for an opening brace, then for each name/value pair calls parseField, which fills one of
 * nine string fields or the int IsRead; serialize writes the strings when non-null and always
 * writes IsRead.
 */
package tt.elsa.com.thumbstalk.tt.elsa.com.thumbstalk.kolom;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Kolom_History_Chat$$JsonObjectMapper extends JsonMapper<Kolom_History_Chat> {
  public Kolom_History_Chat parse(JsonParser jsonParser) throws IOException {
    Kolom_History_Chat instance = new Kolom_History_Chat();
    // Steps onto the first token only when the parser has not been advanced, so the START_OBJECT
    // test below sees the real first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // If the first token is not '{', for example an array, the value is skipped and null is
    // returned, so callers must handle a null result.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a field name and ends on that field's last token; END_OBJECT of this
    // object stops the loop.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the body of a nested object or array so an unrecognised structured field does not
      // derail the loop.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * String fields take any scalar as text, so "KodeChat": 42 stores "42"; unknown keys are
   * ignored.
   */
  public void parseField(Kolom_History_Chat instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("CreateDateText".equals(fieldName)) {
      instance.CreateDateText = jsonParser.getValueAsString(null);
    } else if ("DestinationID".equals(fieldName)) {
      instance.DestinationID = jsonParser.getValueAsString(null);
    } else if ("IsRead".equals(fieldName)) {
      // getValueAsInt falls back to 0 for JSON null or text that is not a number, while the text
      // "1" yields 1; a missing key leaves IsRead at its default of 0.
      instance.IsRead = jsonParser.getValueAsInt();
    } else if ("KodeChat".equals(fieldName)) {
      instance.KodeChat = jsonParser.getValueAsString(null);
    } else if ("KodeCompany".equals(fieldName)) {
      instance.KodeCompany = jsonParser.getValueAsString(null);
    } else if ("KodeGrup".equals(fieldName)) {
      instance.KodeGrup = jsonParser.getValueAsString(null);
    } else if ("KodeIMG".equals(fieldName)) {
      instance.KodeIMG = jsonParser.getValueAsString(null);
    } else if ("Pesan".equals(fieldName)) {
      instance.Pesan = jsonParser.getValueAsString(null);
    } else if ("SourceID".equals(fieldName)) {
      instance.SourceID = jsonParser.getValueAsString(null);
    } else if ("Status".equals(fieldName)) {
      instance.Status = jsonParser.getValueAsString(null);
    }
  }

  public void serialize(Kolom_History_Chat object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.CreateDateText != null) {
      jsonGenerator.writeStringField("CreateDateText", object.CreateDateText);
    }
    if (object.DestinationID != null) {
      jsonGenerator.writeStringField("DestinationID", object.DestinationID);
    }
    // IsRead is an int and cannot be null, so it is written every time, even when it is 0.
    jsonGenerator.writeNumberField("IsRead", object.IsRead);
    if (object.KodeChat != null) {
      jsonGenerator.writeStringField("KodeChat", object.KodeChat);
    }
    if (object.KodeCompany != null) {
      jsonGenerator.writeStringField("KodeCompany", object.KodeCompany);
    }
    if (object.KodeGrup != null) {
      jsonGenerator.writeStringField("KodeGrup", object.KodeGrup);
    }
    if (object.KodeIMG != null) {
      jsonGenerator.writeStringField("KodeIMG", object.KodeIMG);
    }
    if (object.Pesan != null) {
      jsonGenerator.writeStringField("Pesan", object.Pesan);
    }
    if (object.SourceID != null) {
      jsonGenerator.writeStringField("SourceID", object.SourceID);
    }
    if (object.Status != null) {
      jsonGenerator.writeStringField("Status", object.Status);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
