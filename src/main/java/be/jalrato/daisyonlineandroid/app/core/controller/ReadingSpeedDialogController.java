/*
 * Backs a reading-speed picker: it builds the allowed speeds from integer resources, maps the
 * stored READING_SPEED setting to a list index, and writes a chosen speed back. Choosing a speed
 * persists it and posts a ReadingSpeedChangedEvent on the RxBus for other parts to react to.
 * Choosing the default also re-renders the list so the UI moves its selection.
 */
package be.jalrato.daisyonlineandroid.app.core.controller;

import android.content.Context;
import android.content.res.Resources;

import androidx.collection.ArrayMap;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.app.core.enums.SystemSetting;
import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.framework.core.controller.BaseController;
import be.jalrato.daisyonlineandroid.framework.core.database.settings.SystemSettings;

import com.annimon.stream.IntStream;

import java.util.ArrayList;
import java.util.List;

public class ReadingSpeedDialogController extends BaseController {
    /**
     * Keys are speeds and values are their display labels; an index into this map is the position
     * the UI uses.
     */
    private final ArrayMap<Integer, String> readingSpeeds = new ArrayMap<>();
    private int currentReadingSpeedIndex;
    private int defaultSpeedIndex = 0;
    private int defaultSpeed = 0;

    private final UIHandler uiHandler;
    private final RxBus rxBus;

    public ReadingSpeedDialogController(Context context, UIHandler uiHandler) {
        this.uiHandler = uiHandler;

        rxBus = RxBus.getInstance();

        createReadingSpeeds(context);
        // createReadingSpeeds must run first because it sets defaultSpeed, the fallback read here.
        currentReadingSpeedIndex = getIndexFromReadingSpeed(SystemSettings.get(SystemSetting.READING_SPEED, Integer.class, defaultSpeed));
    }

    public void initialize() {
        renderReadingSpeed();
    }

    public void setReadingSpeed(int position) {
        currentReadingSpeedIndex = position;

        int readingSpeed = getReadingSpeedFromIndex(position);

        SystemSettings.set(SystemSetting.READING_SPEED, readingSpeed);
        rxBus.post(new ReadingSpeedChangedEvent(readingSpeed));
    }

    /**
     * Unchecking does nothing; checking selects the default index and re-renders.
     */
    public void setReadingSpeedDefault(boolean isChecked) {
        if (isChecked) {
            setReadingSpeed(defaultSpeedIndex);
            renderReadingSpeed();
        }
    }

    private int getReadingSpeedFromIndex(int position) {
        return readingSpeeds.keyAt(position);
    }

    private int getIndexFromReadingSpeed(int speed) {
        // Rounds the absolute value to the nearest multiple of 5, e.g. 87 becomes 85, before a
        // linear search. A speed not in the list falls back to the default index.
        speed = Math.round(Math.abs(speed / 5f)) * 5;

        List<Integer> list = new ArrayList<>(readingSpeeds.keySet());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == speed)
                return i;
        }

        return defaultSpeedIndex;
    }
    private void createReadingSpeeds(Context context) {
        Resources resources = context.getResources();

        int skipping = resources.getInteger(R.integer.reading_speed_skip);
        int min = resources.getInteger(R.integer.reading_speed_min);
        int max = resources.getInteger(R.integer.reading_speed_max);

        defaultSpeed = resources.getInteger(R.integer.reading_speed_default);

        // Speeds run from min to max inclusive, keeping only multiples of skipping;
        // try-with-resources closes the stream.
        try (IntStream range = IntStream.range(min, max + 1)) {
            range.filter(i -> i % skipping == 0)
                    .forEach(i -> readingSpeeds.put(i, context.getResources().getString(R.string.reading_speed_selector_text, i)));
        }
        // Uses integer division. E.g. min 50, skipping 10 and default 100 give 10 - 5 = 5, the
        // position of 100 in 50, 60, ..., 100.
        defaultSpeedIndex = (defaultSpeed / skipping) - (min / skipping);
    }

    private void renderReadingSpeed() {
        uiHandler.renderReadingSpeed(new ArrayList<>(readingSpeeds.values()), currentReadingSpeedIndex);
    }

    public static class ReadingSpeedChangedEvent {
        public int readingSpeed;

        public ReadingSpeedChangedEvent(int readingSpeed) {
            this.readingSpeed = readingSpeed;
        }
    }

    public interface UIHandler {
        void renderReadingSpeed(List<String> speeds, int position);
    }

}
