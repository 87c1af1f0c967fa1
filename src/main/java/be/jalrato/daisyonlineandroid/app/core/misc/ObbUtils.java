package be.jalrato.daisyonlineandroid.app.core.misc;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the version out of an expansion file name of this app, such as main.12.&lt;package&gt;.obb.
 */
public class ObbUtils {

    /**
     * Returns 0 for a name that is not an expansion file of this package.
     */
    public static int extractObbVersion(Context context, String fileName) {
        Pattern pattern = Pattern.compile("^(?:main|patch)\\.(\\d+)\\." + Pattern.quote(context.getPackageName()) + "\\.obb$");
        Matcher matcher = pattern.matcher(fileName);
        if (matcher.matches()) {
            try {
                return Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }
}
