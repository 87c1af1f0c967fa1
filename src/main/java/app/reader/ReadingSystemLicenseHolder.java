/*
 * Keeps the license key, secret and a list of license event listeners in static fields shared by
 * the whole process, and builds engine license options from the key and secret.
 * createLicenseOptions works only after both apiKey and apiSecret have been assigned; until then
 * it throws ApiKeyNotSetException.
 */
package app.reader;

import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineLicenseOptions;
import com.telnetro.readingsystem.exception.ApiKeyNotSetException;
import com.telnetro.readingsystem.listener.OnLicenseEventListener;

import java.util.ArrayList;

import kotlin.text.Regex;

public final class ReadingSystemLicenseHolder {

    public static final Regex uuidPattern;
    public static final ArrayList<OnLicenseEventListener> registeredItems;

    public static String apiKey;

    public static String apiSecret;

    public static final ArrayList<OnLicenseEventListener> items;

    static {
        // Matches lowercase hyphenated UUID text with version digit 1 to 5 and variant digit 8, 9,
        // a or b; uppercase hex digits do not match.
        String regexPattern = "[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}";
        uuidPattern = new Regex(regexPattern);
        registeredItems = new ArrayList<>();
        // items and registeredItems refer to one list, so a listener added through either name is
        // seen through both.
        items = registeredItems;
    }

    public static ReadingSystemEngineLicenseOptions createLicenseOptions() {
        if (apiKey == null) {
            // sneakyThrow always throws, so this throw is never reached and only ends the branch;
            // the same holds for the secret check below.
            throw sneakyThrow(new ApiKeyNotSetException());
        } else if (apiSecret == null) {
            throw sneakyThrow(new ApiKeyNotSetException());
        } else {
            return new ReadingSystemEngineLicenseOptions(apiKey, apiSecret);
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
