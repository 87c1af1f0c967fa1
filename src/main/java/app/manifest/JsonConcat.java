/*
 * Appends the string form of the JsonNode to the given text and returns the result; a null node
 * appends the text null.
 */
package app.manifest;

import com.fasterxml.jackson.databind.JsonNode;

public final class JsonConcat {

    public static String appendJson(String text, JsonNode value) {
        return new StringBuilder(text).append(value).toString();
    }
}
