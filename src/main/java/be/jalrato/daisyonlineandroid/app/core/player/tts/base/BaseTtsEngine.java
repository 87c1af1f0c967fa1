/*
 * Finds the installed Android text-to-speech engine services, chooses a default among them, and
 * gives concrete engines a locale, a disposed flag and the storage object. getDefaultEngine reads
 * the system's default engine setting and checks that it still resolves through getEngineInfo. If
 * it doesn't, it falls back to the first system engine in the list from getEngines, which is
 * sorted by ENGINE_PRIORITY_COMPARATOR. splitText cuts text into trimmed sentences for a subclass
 * to synthesize.
 */
package be.jalrato.daisyonlineandroid.app.core.player.tts.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.icu.text.BreakIterator;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.player.tts.interfaces.TtsEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class BaseTtsEngine implements TtsEngine{
    /**
     * System-flagged engines come before the rest, and within a group the higher resolve priority
     * wins. For example, compare with lhs priority 5 and rhs priority 10 returns 10 - 5 = 5, so
     * the priority-10 engine sorts first.
     */
    public static final Comparator<TtsEngineInfo> ENGINE_PRIORITY_COMPARATOR = new Comparator<TtsEngineInfo>() {
        @Override
        public int compare(TtsEngineInfo lhs, TtsEngineInfo rhs) {
            if (lhs.system && !rhs.system)
                return -1;
            else if (rhs.system && !lhs.system)
                return 1;
            return rhs.priority - lhs.priority;
        }
    };
    private final Locale locale;
    private boolean isDisposed;
    private final Storage storage;

    /**
     * Storage is fetched once here and reaches subclasses only through getStorage.
     */
    public BaseTtsEngine(Locale locale) {
        this.storage = Storage.getInstance();
        this.locale = locale;
    }
    public Locale getLocale() {
        return locale;
    }
    @Override
    public void dispose() {
        isDisposed = true;
    }

    @Override
    public boolean isDisposed() {
        return isDisposed;
    }
    public abstract String getEngineId(Context context);

    /**
     * Filled only by getEngineInfo(ResolveInfo, PackageManager): name is the service's package
     * name and system reflects FLAG_SYSTEM.
     */
    public static class TtsEngineInfo {
        public String name;
        public String label;
        public int icon;
        public int priority;
        public boolean system;

        @Override
        public String toString() {
            return "TtsEngineInfo{" +
                    "name=" + name +
                    '}';
        }
    }
    /**
     * Returns the package in the secure default-TTS setting if it still resolves to a TTS service,
     * otherwise the top system engine. It returns null when neither exists.
     */
    public static String getDefaultEngine(Context context) {
        String engine = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH);
        // A setting that names an engine that is no longer installed is dropped so the fallback
        // below runs.
        if ((engine != null) && !isEngineInstalled(context, engine))
            engine = null;
        if (engine == null) {
            TtsEngineInfo highestRanked = getHighestRankedEngine(context);
            if (highestRanked != null)
                engine = highestRanked.name;
        }
        return engine;
    }
    private static boolean isEngineInstalled(Context context, String engine) {
        if (engine == null)
            return false;
        return getEngineInfo(context, engine) != null;
    }

    /**
     * getEngines puts system engines first, so the first system match is the highest-priority one.
     * Non-system engines are never returned here.
     */
    private static TtsEngineInfo getHighestRankedEngine(Context context) {
        List<TtsEngineInfo> engines = getEngines(context);
        for (final TtsEngineInfo engine : engines) {
            if (engine.system)
                return engine;
        }
        return null;
    }

    /**
     * Entries without serviceInfo are skipped, and the caller gets a sorted, read-only list.
     */
    public static List<TtsEngineInfo> getEngines(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
        List<TtsEngineInfo> engines = new ArrayList<>(resolveInfos.size());
        for (ResolveInfo resolveInfo : resolveInfos) {
            TtsEngineInfo info = getEngineInfo(resolveInfo, pm);
            if (info != null)
                engines.add(info);
        }
        Collections.sort(engines, ENGINE_PRIORITY_COMPARATOR);
        return Collections.unmodifiableList(engines);
    }
    /**
     * Limits the TTS intent to one package and returns null for a null name or no match. If
     * several services match, only the first one is used.
     */
    public static TtsEngineInfo getEngineInfo(Context context, String packageName) {
        if (packageName == null)
            return null;
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        intent.setPackage(packageName);
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if ((resolveInfos == null) || resolveInfos.isEmpty())
            return null;
        return getEngineInfo(resolveInfos.get(0), pm);
    }
    private static TtsEngineInfo getEngineInfo(ResolveInfo resolveInfo, PackageManager pm) {
        ServiceInfo serviceInfo = resolveInfo.serviceInfo;
        if (serviceInfo == null)
            return null;
        TtsEngineInfo info = new TtsEngineInfo();
        info.name = serviceInfo.packageName;
        CharSequence label = serviceInfo.loadLabel(pm);
        // When the service has no label, the package name is used in its place.
        info.label = TextUtils.isEmpty(label) ? info.name : label.toString();
        info.icon = serviceInfo.getIconResource();
        info.priority = resolveInfo.priority;
        info.system = isSystemEngine(serviceInfo);
        return info;
    }
    private static boolean isSystemEngine(ServiceInfo info) {
        ApplicationInfo appInfo = info.applicationInfo;
        if (appInfo == null)
            return false;
        return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
    /**
     * Guillemets are removed before ICU splits the text by the locale's sentence rules. Empty or
     * null text becomes a single space, which trims to nothing, so the result is an empty list.
     */
    public static List<String> splitText(String text, Locale locale) {
        List<String> paragraphs = new ArrayList<>();
        final String input = (TextUtils.isEmpty(text) ? " " : text).replace("»", "").replace("«", "");
        BreakIterator iterator = BreakIterator.getSentenceInstance(locale);
        iterator.setText(input);
        int start = iterator.first();
        // Each pair of neighbouring boundaries gives one span. For "Hi. Yo." the boundaries 0, 4
        // and 7 give "Hi. " and "Yo.", trimmed to "Hi." and "Yo.".
        for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
            final String part = input.substring(start, end).trim();
            if (!part.isEmpty())
                paragraphs.add(part);
        }
        return paragraphs;
    }
    protected Storage getStorage() {
        return storage;
    }
}
