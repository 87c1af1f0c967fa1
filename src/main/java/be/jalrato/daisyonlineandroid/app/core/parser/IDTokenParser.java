/*
 * Gson deserializer that reads an ID token from a JSON string value by handing the text to
 * IDToken.from.
 */
package be.jalrato.daisyonlineandroid.app.core.parser;

import be.jalrato.daisyonlineandroid.app.core.model.token.IDToken;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class IDTokenParser implements JsonDeserializer<IDToken> {
    @Override
    public IDToken deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return IDToken.from(json.getAsString());
    }
}
