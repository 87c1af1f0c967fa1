/*
 * Synthesizes text to audio files with the native CereProc engine, one file per input string,
 * emitted as Uris. The voice and license are read from a per-language folder under the TTS
 * directory. loadEngine builds and caches the engine and an AudioTrack. synthText writes the files
 * while holding the engine's monitor, which dispose also takes before deleting the engine.
 */
package be.jalrato.daisyonlineandroid.app.core.player.tts;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.player.tts.base.BaseTtsEngine;

import com.cereproc.cerevoice_eng.CPRC_VOICE_LOAD_TYPE;
import com.cereproc.cerevoice_eng.SWIGTYPE_p_CPRCEN_engine;
import com.cereproc.cerevoice_eng.cerevoice_eng;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

public class CereprocTtsEngine extends BaseTtsEngine {
    private static final String TAG = CereprocTtsEngine.class.getSimpleName();

    private static final String LICENSE_FILE_NAME = "tts.lic";
    private static final String VOICE_FILE_NAME = "tts.voice";
    /**
     * Initial rate for the track; loadEngine replaces it with the voice's own SAMPLE_RATE once a
     * channel is open.
     */
    private static final int SAMPLE_RATE_IN_HZ = 44000;

    static {
        System.loadLibrary("cerevoice_eng");
    }

    private SWIGTYPE_p_CPRCEN_engine engine;
    private AudioTrack track;

    public CereprocTtsEngine(Locale locale) {
        super(locale);
    }

    @Override
    public String getEngineId(Context context) {
        return "cereproc";
    }

    public boolean localeExists() {
        // Checks only the voice file, although loadEngine also needs tts.lic in the same folder.
        File voice = new File(getStorage().getTtsDir().getAbsolutePath() + "/" + getLocale().getLanguage() + "/" + VOICE_FILE_NAME);
        return voice.exists();
    }

    @Override
    public Optional<Observable<Uri>> synthesize(List<String> text) {
        // Only the first entry is tested for emptiness. loadEngine runs here, on the caller's
        // thread, when the Observable is built rather than when it is subscribed.
        if (text.isEmpty() || TextUtils.isEmpty(text.get(0)) || isDisposed()) {
            return Optional.empty();
        } else {
            return Optional.of(loadEngine()
                    .toObservable()
                    .flatMap(engine -> synthText(text, engine).subscribeOn(Schedulers.io()))
            );
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (engine != null) {
            // Taking the engine's lock makes deletion wait for a running synthText loop, which
            // locks the same object.
            synchronized (engine) {
                cerevoice_eng.CPRCEN_engine_delete(engine);
            }
            engine = null;
        }
        if (track != null) {
            track.release();
            track = null;
        }
    }

    /**
     * Being synchronized, concurrent calls share one cached engine. When none is cached, a fresh
     * engine and track are built. Each failure path deletes the engine and releases the track
     * before returning an error, and the fields are assigned only at the end, so a later call
     * tries again.
     */
    private synchronized Single<SWIGTYPE_p_CPRCEN_engine> loadEngine() {
        if (engine != null) {
            return Single.just(engine);
        }

        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        SWIGTYPE_p_CPRCEN_engine engine = cerevoice_eng.CPRCEN_engine_new();

        String language = getLocale().getLanguage();
        String voiceFilePath = getStorage().getTtsDir().getAbsolutePath() + "/" + language + "/" + VOICE_FILE_NAME;
        String licenseFilePath = getStorage().getTtsDir().getAbsolutePath() + "/" + language + "/" + LICENSE_FILE_NAME;

        if (new File(voiceFilePath).exists() && new File(licenseFilePath).exists()) {
            // A nonzero return from loadVoice counts as success.
            if (!loadVoice(engine, licenseFilePath, voiceFilePath)) {
                cerevoice_eng.CPRCEN_engine_delete(engine);
                track.release();
                return Single.error(() -> new Throwable());
            }

            int channel = cerevoice_eng.CPRCEN_engine_open_default_channel(engine);

            // A channel handle of 0 means no channel could be opened.
            if (channel == 0) {
                cerevoice_eng.CPRCEN_engine_delete(engine);
                track.release();
                return Single.error(() -> new Throwable());
            }

            // The track is reset and given the rate the voice reports before it is started.
            int sampleRate = Integer.parseInt(cerevoice_eng.CPRCEN_channel_get_voice_info(engine, channel, "SAMPLE_RATE"));

            track.stop();
            track.flush();
            track.setPlaybackRate(sampleRate);
            track.play();
        } else {
            cerevoice_eng.CPRCEN_engine_delete(engine);
            track.release();
            return Single.error(new Exception("Missing cereproc file"));
        }

        this.engine = engine;
        this.track = track;

        return Single.just(engine);
    }

    private boolean loadVoice(SWIGTYPE_p_CPRCEN_engine engine, String pathLicenseFile, String pathVoiceFile) {
        // Loads the voice as embedded with the license path; the remaining optional arguments are
        // null.
        int load = cerevoice_eng.CPRCEN_engine_load_voice(engine, pathVoiceFile, null, CPRC_VOICE_LOAD_TYPE.CPRC_VOICE_LOAD_EMB, pathLicenseFile, null, null, null);
        return load != 0;
    }

    private Observable<Uri> synthText(List<String> texts, SWIGTYPE_p_CPRCEN_engine engine) {
        return Observable.create(new ObservableOnSubscribe<Uri>() {
            @Override
            public void subscribe(ObservableEmitter<Uri> emitter) throws Exception {
                // The lock is held for the whole list. Texts are skipped once the subscriber or
                // this engine is disposed, and onComplete still follows while the subscriber
                // remains.
                synchronized (engine) {
                    for (String text : texts) {
                        if (!emitter.isDisposed() && !isDisposed()) {
                            String utteranceId = UUID.randomUUID().toString();
                            File file = new File(getStorage().getTtsTempFile(), utteranceId);

                            cerevoice_eng.CPRCEN_engine_speak_to_file(engine, text, file.getAbsolutePath());
                            // The Uri is emitted right after the native call returns for that
                            // text.
                            emitter.onNext(Uri.fromFile(file));
                        }
                    }

                    if (!emitter.isDisposed()) {
                        emitter.onComplete();
                    }
                }
            }
        });
    }
}
