package be.jalrato.daisyonlineandroid.app.core.player.tts;

import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.misc.LocaleCompat;

import java.util.Locale;

/**
 * Picks the locale for speech, preferring the content language when it can be spoken.
 */
public class TtsLocale {

	private final Locale locale;

	public TtsLocale(String contentLanguage) {

		String[] ttsLocales = Application.getInstance().getConfig().getTtsLocales();
		if ((ttsLocales == null) || (ttsLocales.length == 0)) {
			// no TTS
			if (!TextUtils.isEmpty(contentLanguage)) {
				// use the content language instead
				this.locale = LocaleCompat.forLanguageTag(contentLanguage);
			} else {
				// there was no content language : use the OS default
				this.locale = Locale.getDefault();
			}
			return;
		} else if (ttsLocales.length == 1) {
			// single TTS voice
			this.locale = LocaleCompat.forLanguageTag(ttsLocales[0]);
			return;
		}

		// from now on : several TTS locales available
		if (!TextUtils.isEmpty(contentLanguage)) {
			Locale contentLocale = LocaleCompat.forLanguageTag(contentLanguage);
			// find the content locale in the available TTS Locales list
			for (String ttsLocale : ttsLocales) {
				if (contentLocale.getLanguage().equals(LocaleCompat.forLanguageTag(ttsLocale).getLanguage())) {
					// found : use the content language because it's one of our available TTS voices
					this.locale = contentLocale;
					return;
				}
			}
		}

		// the content language is not among the available TTS Locales : use the default system language
		this.locale = Locale.getDefault();
	}

	public Locale getLocale() {
		return this.locale;
	}
}
