/*
 * Gson deserializer that turns a JSON array of Feature constant names into one int bitmask by
 * OR-ing each constant's flag. A name that is not a Feature constant makes valueOf throw.
 */
package be.jalrato.daisyonlineandroid.app.core.parser;

import be.jalrato.daisyonlineandroid.app.core.enums.Feature;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class FeatureParser implements JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        int features = 0;
        for(JsonElement data : json.getAsJsonArray()) {
            Feature feature = Feature.valueOf(data.getAsString());
            // Example: flags 1 and 4 give 5; a repeated name leaves the mask unchanged.
            features = (int) (feature.flag | features);
        }
        return features;
    }
}
