/*
 * Turns lists of text into audio files with the platform TextToSpeech service and emits one file
 * Uri per synthesized piece. Construction starts the engine. onInit later picks a voice through
 * TtsLanguageResolver and opens the valve subject, and synthesize waits on that before writing
 * files on the io scheduler. Texts longer than the engine's input limit are split on spaces.
 * countChunks must give the same count as that splitting, because the single shared
 * ProgressListener completes the stream when its countdown reaches zero.
 */
package be.jalrato.daisyonlineandroid.app.core.player.tts;

import android.content.Context;
import android.net.Uri;
import android.os.LocaleList;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.player.tts.base.BaseTtsEngine;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class AndroidTtsEngine extends BaseTtsEngine implements TextToSpeech.OnInitListener {
    private final TtsLanguageResolver languageResolver = new TtsLanguageResolver();
    private final TextToSpeech tts;
    /**
     * Carries the outcome of initialisation; as a BehaviorSubject it replays the latest value, so
     * a subscriber arriving after onInit still sees it.
     */
    private final BehaviorSubject<Boolean> valve = BehaviorSubject.create();
    private final ProgressListener progressListener = new ProgressListener();
    private final int maxLength = TextToSpeech.getMaxSpeechInputLength();
    private final List<Locale> deviceLocales = new ArrayList<>();
    private boolean isInitialized;

    public AndroidTtsEngine(Context context, Locale locale, LocaleList locales) {
        super(locale);
        // init calls getEngineId, so an override runs while this constructor is still executing
        // and must not depend on subclass fields.
        tts = init(context);
        for (int i = 0; i < locales.size(); i++) {
            deviceLocales.add(locales.get(i));
        }
    }

    @Override
    public String getEngineId(Context context) {
        return "com.google.android.tts";
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // These RuntimeExceptions are thrown inside the platform callback, either when no
            // locale is found at all or when the engine reports missing data or no support. The
            // valve then receives nothing.
            Locale locale = languageResolver.resolve(getLocale(), tts, deviceLocales)
                    .orElseThrow(() -> new RuntimeException("No TTS voice available"));

            int response = tts.setLanguage(locale);
            if (response == TextToSpeech.LANG_MISSING_DATA || response == TextToSpeech.LANG_NOT_SUPPORTED) {
                throw new RuntimeException("Error setting TTS language to [" + locale + "], reason " + response);
            }

            isInitialized = true;
            valve.onNext(true);
        } else {
            // isInitialized filters out false, so synthesis requests made after a failed init keep
            // waiting.
            valve.onNext(false);
        }
    }

    @Override
    public Optional<Observable<Uri>> synthesize(List<String> text) {
        // Null and blank entries are dropped, e.g. ["Hi", " ", null] becomes ["Hi"].
        List<String> normalizedText = text == null
                ? Collections.emptyList()
                : text.stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());

        if (normalizedText.isEmpty() || isDisposed()) {
            return Optional.empty();
        }

        return Optional.of(
                isInitialized().toObservable()
                        .flatMap(result -> synthText(normalizedText).subscribeOn(Schedulers.io()))
        );
    }

    @Override
    public void dispose() {
        super.dispose();
        // The listener is detached before stopping and shutting down, so no later utterance
        // callback reaches the last emitter.
        tts.setOnUtteranceProgressListener(null);
        tts.stop();
        tts.shutdown();
    }

    protected TextToSpeech init(Context context) {
        TextToSpeech tts = new TextToSpeech(context, this, getEngineId(context));
        tts.setOnUtteranceProgressListener(progressListener.listener);
        return tts;
    }

    private Single<Boolean> isInitialized() {
        // Before initialisation, subscription to the one-shot Single is postponed until the valve
        // emits true.
        return isInitialized ? Single.just(true) : Single.<Boolean>create(emitter -> emitter.onSuccess(true)).delaySubscription(valve.filter(b -> b));
    }

    private Observable<Uri> synthText(List<String> texts) {
        return Observable.create(emitter -> {
            // Stopping first discards utterances still queued from an earlier call, whose emitter
            // is about to be replaced in the shared listener.
            tts.stop();
            // The countdown starts at the number of utterances, and each onDone decrements it.
            progressListener.setEmitter(emitter, texts.stream().mapToInt(this::countChunks).sum());

            for (String text : texts) {
                if (text.length() <= maxLength) {
                    String utteranceId = UUID.randomUUID().toString();

                    HashMap<String, String> params = new HashMap<>();
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

                    // Each output file is named after its utterance id, which is how onDone finds
                    // the file again.
                    tts.synthesizeToFile(text, params, new File(getStorage().getTtsTempFile(), utteranceId).getAbsolutePath());
                } else {
                    // Text too long for the engine: split on spaces into chunks below maxLength
                    List<String> words = new ArrayList<>(Arrays.asList(text.split(" ")));
                    StringBuilder stringBuilder = null;
                    while (!words.isEmpty()) {
                        if (stringBuilder == null) {
                            stringBuilder = new StringBuilder();
                            stringBuilder.append(words.remove(0));
                        } else if (stringBuilder.length() + 1 + words.get(0).length() < maxLength) {
                            stringBuilder.append(" ").append(words.remove(0));
                        } else {
                            String utteranceId = UUID.randomUUID().toString();

                            HashMap<String, String> params = new HashMap<>();
                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

                            tts.synthesizeToFile(stringBuilder.toString(), params, new File(getStorage().getTtsTempFile(), utteranceId).getAbsolutePath());
                            stringBuilder = null;
                        }
                    }

                    if (stringBuilder != null) {
                        String utteranceId = UUID.randomUUID().toString();

                        HashMap<String, String> params = new HashMap<>();
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

                        tts.synthesizeToFile(stringBuilder.toString(), params, new File(getStorage().getTtsTempFile(), utteranceId).getAbsolutePath());
                    }
                }
            }
        });
    }

    private int countChunks(String text) {
        // Replays the splitting in synthText without synthesizing. E.g. take maxLength 10 and
        // "aaaa bbbb cccc": "aaaa bbbb" reaches 9, and adding "cccc" would give 14. One chunk is
        // counted, "cccc" opens a second, and the result of 2 matches two synthesizeToFile calls.
        if (text.length() <= maxLength) {
            return 1;
        }
        int count = 0;
        // -1 marks that no chunk is open yet; if the loop sees no word, only flushed chunks are
        // counted.
        int length = -1;
        for (String word : text.split(" ")) {
            if (length < 0) {
                length = word.length();
            } else if (length + 1 + word.length() < maxLength) {
                length += 1 + word.length();
            } else {
                count++;
                length = word.length();
            }
        }
        return length < 0 ? count : count + 1;
    }

    private static class ProgressListener {
        private final UtteranceProgressListener listener = new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {

            }

            @Override
            public void onDone(String utteranceId) {
                // Rebuilds the file path under Storage.getInstance() and emits it, then completes
                // when the countdown set by setEmitter reaches zero. Callbacks with an absent or
                // disposed emitter are ignored.
                if (emitter != null && !emitter.isDisposed()) {
                    emitter.onNext(Uri.fromFile(new File(Storage.getInstance().getTtsTempFile(), utteranceId)));
                    size--;
                    if (size == 0) {
                        emitter.onComplete();
                    }
                }
            }

            @Override
            public void onError(String utteranceId) {
                if (emitter != null && !emitter.isDisposed()) {
                    // The error carries only the utterance id as its message and ends the stream.
                    emitter.onError(new Throwable(utteranceId));
                }
            }
        };
        private ObservableEmitter<Uri> emitter;
        private int size = 0;

        public ProgressListener() {

        }

        public void setEmitter(ObservableEmitter<Uri> emitter, int size) {
            this.size = size;
            this.emitter = emitter;
        }
    }
}
