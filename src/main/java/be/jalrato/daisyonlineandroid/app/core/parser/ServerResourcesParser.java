/*
 * Gson deserializer that builds Server.Resources from a JSON object holding a "strings" object
 * (name, short_description, long_description, register_url) and a "drawables" object (logo).
 * deserialize reads both sub-objects through the two helpers and passes them to the Resources
 * constructor. A missing key makes get return null, so the following getAsJsonObject or
 * getAsString call throws.
 */
package be.jalrato.daisyonlineandroid.app.core.parser;

import android.content.Context;

import be.jalrato.daisyonlineandroid.app.core.model.server.Server;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ServerResourcesParser implements JsonDeserializer<Server.Resources> {

    private final Context context;

    public ServerResourcesParser(Context context) {
        this.context = context;
    }

    @Override
    public Server.Resources deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext ctx) throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        return new Server.Resources(getStrings(jsonObject), getDrawables(jsonObject));
    }

    private Server.Resources.Strings getStrings(JsonObject json) {
        JsonObject strings = json.get("strings").getAsJsonObject();
        String name = strings.get("name").getAsString();
        String shortDescription = strings.get("short_description").getAsString();
        String longDescription = strings.get("long_description").getAsString();
        String registerUrl = strings.get("register_url").getAsString();
        return new Server.Resources.Strings(name, shortDescription, longDescription, registerUrl);
    }

    private Server.Resources.Drawables getDrawables(JsonObject json) {
        JsonObject drawables = json.get("drawables").getAsJsonObject();
        // The logo stays a name string; it is not resolved to a resource id here.
        String logo = drawables.get("logo").getAsString();
        return new Server.Resources.Drawables(logo);
    }

    /**
     * Looks up a resource by name and type in this app's package via Resources.getIdentifier,
     * which yields 0 when nothing matches.
     */
    private int id(String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
