/*
 * Holds app-wide state that initialize fills once at startup. It builds the user agent and Config,
 * reloads the stored server list from the bundled servers.json when the version code has risen,
 * and moves per-user settings from system storage into each user's settings. It then records the
 * current version code and assigns an installation id if none exists. getUserManual finds a
 * bundled manual among the assets.
 */
package be.jalrato.daisyonlineandroid.app.core.application;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.BuildConfig;
import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.database.usersettings.UserSettings;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.enums.UserSetting;
import be.jalrato.daisyonlineandroid.app.core.model.manual.UserManual;
import be.jalrato.daisyonlineandroid.app.core.model.server.Server;
import be.jalrato.daisyonlineandroid.app.core.model.user.BasicUser;
import be.jalrato.daisyonlineandroid.app.core.parser.ServerResourcesParser;
import be.jalrato.daisyonlineandroid.app.core.service.UserAgent;
import be.jalrato.daisyonlineandroid.framework.core.database.DatabaseManager;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.Key;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Application {

    private static final String MANUAL_FILENAME_PREFIX = "manual_";

    /**
     * Eager singleton; the constructor captures DatabaseManager's instance, so DatabaseManager
     * must be initialized before initialize is called, as App does.
     */
    private final static Application ourInstance = new Application();

    private final DatabaseManager databaseManager;
    private Config config;
    private UserAgent userAgent;

    public static Application getInstance() {
        return ourInstance;
    }

    private Application() {
        this.databaseManager = DatabaseManager.getInstance();
    }

    public Config getConfig() {
        return config;
    }

    public UserAgent getUserAgent() {
        return userAgent;
    }

    public void initialize(final Context context) {

        // Config must exist before moveSystemSettings, which reads it.
        userAgent = new UserAgent(context.getString(R.string.agent_name));
        config = Config.create(context);

        // Must run before APP_VERSION_CODE is written below: the check compares against the
        // previously stored code, so writing first would make the check always false.
        persistServers(context);
        moveSystemSettings();

        SystemSettings.set(SystemSetting.APP_VERSION_CODE, BuildConfig.VERSION_CODE);

        // The id is generated only when it is missing or empty, so it stays stable across
        // launches.
        if (TextUtils.isEmpty(getInstallationId())) {
            SystemSettings.set(SystemSetting.INSTALLATION_ID, UUID.randomUUID().toString());
        }
    }

    public String getInstallationId(){
        return SystemSettings.get(SystemSetting.INSTALLATION_ID);
    }

    public UserManual getUserManual(Context context) {

        // Returns the first root asset, in listing order, whose name starts with manual_, or null
        // if there is none or listing fails.
        AssetManager assetManager = context.getAssets();
        String[] files = new String[0];
        try {
            // files starts as an empty array, so an IOException leaves nothing to scan; the null
            // check below covers list returning null.
            files = assetManager.list("");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (files != null) {
            for (String file : files) {
                if (file.startsWith(MANUAL_FILENAME_PREFIX)) {
                    // The File holds only the bare asset name, not a path on disk.
                    return new UserManual(new File(file));
                }
            }
        }

        return null;
    }

    private void persistServers(final Context context){
        try {
            // The default is -1 when nothing is stored. Example: a fresh install compares
            // 512150000 > -1 and loads the servers; once the same code is stored, later launches
            // skip this step.
            if(BuildConfig.VERSION_CODE > SystemSettings.get(SystemSetting.APP_VERSION_CODE, Integer.class, -1)) {

                InputStream is = context.getAssets().open("servers.json");
                final List<Server> servers;
                try {
                    JsonReader jsonReader = new JsonReader(new InputStreamReader(is));

                    // The anonymous TypeToken subclass keeps the List<Server> element type for
                    // Gson; Server.Resources is parsed by the custom adapter.
                    servers = new GsonBuilder()
                            .registerTypeAdapter(Server.Resources.class, new ServerResourcesParser(context))
                            .create()
                            .fromJson(jsonReader, new TypeToken<List<Server>>() {
                            }.getType());
                } finally {
                    // The stream is closed even if parsing throws.
                    is.close();
                }

                // Clearing happens only after parsing succeeds, so a read failure leaves the old
                // rows in place; servers dropped from the JSON disappear.
                databaseManager.clearTable(Server.class);
                databaseManager.create(Server.class, servers);

                // Set only after the new servers are stored.
                SystemSettings.set(SystemSetting.SAVED_SERVER_RESOURCES, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void moveSystemSettings() {
        // With OpenID Connect authorization configured, the whole migration is skipped.
        if(!config.useOpenIDConnectAuthorization()) {
            List<Key> systemKeys = new ArrayList<>();
            for (UserSetting userSetting : UserSetting.values()) {
                // The method reference makes each Key's name equal the UserSetting constant's
                // name.
                systemKeys.add(userSetting::name);
            }

            final List<BasicUser> users = databaseManager.queryAll(BasicUser.class);

            // Each non-empty system value is copied into every user's settings. Example: with two
            // users and one non-empty key, both users receive that value.
            for(BasicUser user : users) {
                UserSettings settings = user.getSettings();
                for (final Key key : systemKeys) {
                    final String value = SystemSettings.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        settings.set(key::name, value);
                    }
                }
            }

            // System values are removed only if at least one user exists, so with no users they
            // stay until a later start finds one.
            if (!users.isEmpty()) {
                for (final Key key : systemKeys) {
                    if (!TextUtils.isEmpty(SystemSettings.get(key))) {
                        SystemSettings.remove(key);
                    }
                }
            }
        }
    }
}
