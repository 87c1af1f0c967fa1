/*
 * Uses the AndroidTtsEngine pipeline but takes the engine id from getDefaultEngine instead of a
 * fixed package name.
 */
package be.jalrato.daisyonlineandroid.app.core.player.tts;

import android.content.Context;
import android.os.LocaleList;

import java.util.Locale;

public class UserDefinedTtsEngine extends AndroidTtsEngine {
    public UserDefinedTtsEngine(Context context, Locale locale, LocaleList locales) {
        super(context, locale, locales);
    }

    @Override
    public String getEngineId(Context context) {
        return getDefaultEngine(context);
    }

}
