/*
 * Writes a number, then a field name, then opens an object, in that order on one JsonGenerator.
 */
package app.json;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

public final class JsonStreamWriter {

    public static void writeNumberAndStartObject(JsonGenerator generator, int number, String fieldName) throws IOException {
        // The number is written as a value, so the caller must already be inside an open object
        // just after a field name, or Jackson rejects the write; the new object is left open for
        // the caller to fill and close.
        generator.writeNumber(number);
        generator.writeFieldName(fieldName);
        generator.writeStartObject();
    }

}
