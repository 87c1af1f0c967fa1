/*
 * Picks the voice locale for the platform TextToSpeech engine from a requested locale, the
 * engine's available languages and the device's locale list. All locales are first converted to
 * three-letter language and country codes. resolve then tries a fixed sequence of fallbacks, each
 * run only when the previous one found nothing.
 */
package be.jalrato.daisyonlineandroid.app.core.player.tts;

import android.speech.tts.TextToSpeech;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

class TtsLanguageResolver {
    /**
     * Entries exist under both three- and two-letter language codes, because toIso3Locale keeps
     * the original code when conversion fails. List order is preference order, e.g. NL before BE.
     */
    private static final Map<String, List<String>> PREFERRED_COUNTRIES_FOR_LANGUAGE = new HashMap<>();

    static {
        PREFERRED_COUNTRIES_FOR_LANGUAGE.put("eng", Arrays.asList("GB", "US"));
        PREFERRED_COUNTRIES_FOR_LANGUAGE.put("nld", Arrays.asList("NL", "BE"));
        PREFERRED_COUNTRIES_FOR_LANGUAGE.put("fra", List.of("FR"));

        PREFERRED_COUNTRIES_FOR_LANGUAGE.put("en", Arrays.asList("GB", "US"));
        PREFERRED_COUNTRIES_FOR_LANGUAGE.put("nl", Arrays.asList("NL", "BE"));
        PREFERRED_COUNTRIES_FOR_LANGUAGE.put("fr", List.of("FR"));
    }

    /**
     * The fallbacks run in this order: exact language and country; the language with a device
     * locale's country, in device order; the language with a preferred country from the table; any
     * voice of the language; a device locale the engine has exactly, in any language; and finally
     * the engine's first locale. The result is empty only when the engine lists none. E.g. for
     * nl_BE, with voices nld_NLD and eng_GBR and device locale en_US, the first two steps fail and
     * step three tries NL and returns nld_NLD.
     */
    Optional<Locale> resolve(Locale locale, TextToSpeech tts, List<Locale> deviceLocales) {
        Locale iso3Locale = toIso3Locale(locale);

        String languageCode = iso3Locale.getLanguage();
        List<Locale> availableLocales = tts.getAvailableLanguages().stream()
                .map(this::toIso3Locale)
                .collect(Collectors.toList());
        List<Locale> systemAvailableLocales = deviceLocales.stream().map(this::toIso3Locale).collect(Collectors.toList());
        Locale localeFound = availableLocales.stream()
                .filter(candidate ->
                        candidate.getLanguage().equals(languageCode)
                                && candidate.getCountry().equals(iso3Locale.getCountry())
                )
                .findFirst().orElse(null);

        if (localeFound == null) {
            List<String> systemAvailableCountries = systemAvailableLocales.stream()
                    .map(l -> l.getCountry())
                    .collect(Collectors.toList());

            localeFound = supports(availableLocales, languageCode, systemAvailableCountries).orElse(null);
        }

        if (localeFound == null) {
            List<String> preferredCountries = Optional.ofNullable(
                    PREFERRED_COUNTRIES_FOR_LANGUAGE.get(languageCode)
            ).orElse(Collections.emptyList());

            localeFound = supports(availableLocales, languageCode, preferredCountries).map(this::toIso3Locale).orElse(null);
        }

        if (localeFound == null) {
            localeFound = availableLocales.stream()
                    .filter(candidate -> candidate.getLanguage().equals(languageCode))
                    .findFirst().orElse(null);
        }

        if (localeFound == null) {
            localeFound = systemAvailableLocales.stream()
                    .filter(systemLocale -> availableLocales.stream().anyMatch(availableLocale ->
                            availableLocale.getLanguage().equals(systemLocale.getLanguage())
                                    && availableLocale.getCountry().equals(systemLocale.getCountry())
                    ))
                    .findFirst().orElse(null);
        }

        return Optional.ofNullable(localeFound != null ? localeFound : availableLocales.stream().findFirst().orElse(null));
    }

    private Locale toIso3Locale(Locale locale) {
        String language = locale.getLanguage();
        // Conversion failures are swallowed, so the two-letter code is kept.
        try {
            language = locale.getISO3Language();
        } catch (Exception ignored) {

        }

        String country = locale.getCountry();
        try {
            country = locale.getISO3Country();
        } catch (Exception ignored) {

        }

        return new Locale(language, country);
    }

    /**
     * Returns the first country, in list order, for which the language is available; the returned
     * locale is built from the given codes, not converted.
     */
    private Optional<Locale> supports(Collection<Locale> availableLocales, String languageCode, List<String> preferredCountries) {
        Locale locale = null;
        for (String preferredCountry : preferredCountries) {
            Locale preferredLocale = new Locale(languageCode, preferredCountry);
            if (supports(toIso3Locale(preferredLocale), availableLocales)) {
                locale = preferredLocale;
                break;
            }
        }
        return Optional.ofNullable(locale);
    }

    private boolean supports(Locale locale, Collection<Locale> availableLocales) {
        // A locale without a country matches any available country of the same language, so a
        // device locale with an empty country accepts any voice of that language.
        boolean hasCountry = !StringUtils.isBlank(locale.getCountry());
        return availableLocales.stream()
                .map(candidate ->
                        new Locale(candidate.getLanguage(), hasCountry ? candidate.getCountry() : "")
                )
                .anyMatch(availableLocale -> availableLocale.equals(locale));
    }


}
