package be.jalrato.daisyonlineandroid.app.core.factory;

import android.content.Context;
import android.os.LocaleList;

import be.jalrato.daisyonlineandroid.app.core.enums.TtsEngine;
import be.jalrato.daisyonlineandroid.app.core.player.tts.AndroidTtsEngine;
import be.jalrato.daisyonlineandroid.app.core.player.tts.CereprocTtsEngine;
import be.jalrato.daisyonlineandroid.app.core.player.tts.TtsLocale;
import be.jalrato.daisyonlineandroid.app.core.player.tts.UserDefinedTtsEngine;
import be.jalrato.daisyonlineandroid.app.core.player.tts.base.BaseTtsEngine;

import java.util.Locale;

/**
 * Builds the configured TTS engine for a content language. Creating the CereProc engine loads its
 * native library, so it may throw UnsatisfiedLinkError; callers then fall back to USER_DEFINED.
 */
public class TtsEngineFactory {

    public static BaseTtsEngine create(Context context, TtsEngine engine, String language) {
        Locale locale = new TtsLocale(language).getLocale();
        switch (engine) {
            case CEREPROC:
                return new CereprocTtsEngine(locale);
            case ANDROID:
                return new AndroidTtsEngine(context, locale, LocaleList.getDefault());
            case USER_DEFINED:
            default:
                return new UserDefinedTtsEngine(context, locale, LocaleList.getDefault());
        }
    }
}
