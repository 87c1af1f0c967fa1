/*
 * Tests the speech that fills text-only parts of the night-owl book. Every test in the class runs
 * under DeviceTts, a Robolectric shadow of TextToSpeech registered through @Config. Its
 * synthesizeToFile adds each text to the static SPOKEN list, copies a WAV into the requested file
 * and reports the utterance done at once, so the player can go on. engineReady delivers the init
 * callback the system would send. Other tests switch the config's ttsEngine field through
 * reflection and check the engine the player falls back to, the error shown when a voice is
 * refused, and the preparation screen started after the splash.
 */
package be.jalrato.daisyonlineandroid.app.ui.activity;

import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.clips;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.local;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.playPause;
import static be.jalrato.daisyonlineandroid.app.ui.activity.DaisyBooks.player;
import static be.jalrato.daisyonlineandroid.app.ui.activity.StartJobsTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import be.jalrato.daisyonlineandroid.R;
import be.jalrato.daisyonlineandroid.StandIns;
import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.enums.TtsEngine;
import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.app.core.player.DaisyPlayer;
import be.jalrato.daisyonlineandroid.app.core.player.tts.UserDefinedTtsEngine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/**
 * Speech for the parts of a DAISY book that have text but no audio (stubs/books/night-owl: a sentence and
 * page number 2 between two clips), by the TTS engine config.json chooses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DaisyTtsJobsTest.DeviceTts.class)
public class DaisyTtsJobsTest {
    /** What the device's TTS engine was asked to say, in order. */
    static final List<String> SPOKEN = new ArrayList<>();

    /** The device's TTS engine: it has an English voice and writes each utterance as a short WAV file. */
    @Implements(TextToSpeech.class)
    public static class DeviceTts extends ShadowTextToSpeech {
        /**
         * Only UK English is offered as an available language.
         */
        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            return Set.of(Locale.UK);
        }

        /** As on Android, where a three-letter code stands for itself: "eng" is English. */
        @Implementation
        @Override
        protected int isLanguageAvailable(Locale locale) {
            return locale.getLanguage().startsWith("en") ? TextToSpeech.LANG_COUNTRY_AVAILABLE : TextToSpeech.LANG_NOT_SUPPORTED;
        }

        @Implementation
        @Override
        protected int synthesizeToFile(CharSequence text, Bundle params, File file, String utteranceId) throws IOException {
            // Each text is recorded in call order before the file is written, so SPOKEN matches
            // the order the player asked.
            SPOKEN.add(text.toString());
            // REPLACE_EXISTING lets the copy overwrite a file already at that path.
            Files.copy(Paths.get("stubs/books/night-owl/bk0001.wav"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // onDone is called synchronously, before this method returns SUCCESS; it needs an
            // utterance listener set by the caller.
            getUtteranceProgressListener().onDone(utteranceId);
            return TextToSpeech.SUCCESS;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // SPOKEN is static and outlives each test, so it is emptied first.
        SPOKEN.clear();
        StandIns.startFresh();
        StandIns.logIn();
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void textOnlyPartsAndPageNumbersAreSpokenBetweenTheClips() throws Exception {
        local(folder, "night-owl");
        DaisyPlayer player = player().get();
        List<String> clips = clips(player);
        DaisyReaderActivity reader = Robolectric.buildActivity(DaisyReaderActivity.class).setup().get();
        // Called after the reader is built, since the wait inside it needs a TextToSpeech instance
        // to exist.
        engineReady();

        StandIns.idleUntil(() -> clips.contains("bk0002.wav@1648") && "Play".contentEquals(playPause(reader)));
        // The two null@0 entries are the two spoken parts between bk0002.wav@0 and
        // bk0002.wav@1648; they carry no audio file name.
        assertEquals(List.of("bk0001.wav@0", "bk0002.wav@0", "null@0", "null@0", "bk0002.wav@1648"), clips);
        // The sentence is spoken first, then the page number as the text 2.
        assertEquals(List.of("The owl counted the stars one by one.", "2"), SPOKEN);
    }

    @Test
    public void withCereprocChosenButItsLibraryMissingTheUsersOwnEngineSpeaks() throws Exception {
        // The config's ttsEngine field is set by reflection before the book opens.
        ReflectionHelpers.setField(Application.getInstance().getConfig(), "ttsEngine", TtsEngine.CEREPROC);
        local(folder, "night-owl");
        DaisyPlayer player = player().get();
        List<String> clips = clips(player);
        ActivityController<DaisyReaderActivity> reader = Robolectric.buildActivity(DaisyReaderActivity.class).setup();
        // The reader's TextToSpeech still has to be told it is ready, as in the first test.
        engineReady();

        StandIns.idleUntil(() -> clips.contains("bk0002.wav@1648") && "Play".contentEquals(playPause(reader.get())));
        assertEquals(List.of("The owl counted the stars one by one.", "2"), SPOKEN);
        // ttsEngine reads the engine out of the player, showing the user's own engine is the one
        // speaking.
        assertEquals(UserDefinedTtsEngine.class, ttsEngine(player).getClass());

        // The next book opened in the player falls back again
        reader.pause().stop().destroy();
        // The same player instance is reused for the second book, so its engine is checked again
        // after the reopening.
        clips.clear();
        local(folder, "lighthouse-keeper");
        Robolectric.buildActivity(DaisyReaderActivity.class).setup();
        StandIns.idleUntil(() -> clips.contains("bk0003.wav@1519"));
        assertEquals(UserDefinedTtsEngine.class, ttsEngine(player).getClass());
    }

    /** Instrumented, CereprocTtsEngine's System.loadLibrary does nothing, so the stand-in SDK is reached. */
    @Test
    @Config(instrumentedPackages = "be.jalrato.daisyonlineandroid.app.core.player.tts")
    public void withCereprocTheRefusedVoiceShowsAnErrorAndTheTextOnlyPartsArePassedOver() throws Exception {
        // The config's ttsEngine field is switched as in the previous test, but here the tts
        // package is instrumented.
        ReflectionHelpers.setField(Application.getInstance().getConfig(), "ttsEngine", TtsEngine.CEREPROC);
        // the voice and licence as the preparation unpacks them
        File voices = new File(Storage.getInstance().getTtsDir(), "en");
        // An en folder under the tts directory receives a voice file and a licence file with short
        // text content.
        voices.mkdirs();
        Files.writeString(new File(voices, "tts.voice").toPath(), "voice");
        Files.writeString(new File(voices, "tts.lic").toPath(), "licence");
        local(folder, "night-owl");
        DaisyPlayer player = player().get();
        List<String> clips = clips(player);
        DaisyReaderActivity reader = Robolectric.buildActivity(DaisyReaderActivity.class).setup().get();

        // The stand-in SDK refuses the voice: an error without a message (a missing voice file would say so),
        // nothing is spoken and the text-only parts are passed over
        StandIns.idleUntil(() -> clips.contains("bk0002.wav@1648") && "Play".contentEquals(playPause(reader)));
        // ShadowDialog returns the most recently created dialog, expected here to be the error
        // AlertDialog.
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(reader.getString(R.string.label_error), ((TextView) error.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // With the voice refused, the shadow's synthesizeToFile was never called.
        assertTrue(SPOKEN.isEmpty());
    }

    @Test
    public void withCereprocTheStartPreparesTheVoicesFirst() {
        ReflectionHelpers.setField(Application.getInstance().getConfig(), "ttsEngine", TtsEngine.CEREPROC);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // nextStarted comes from StartJobsTest; with this engine set, the splash's next activity
        // is PreparationActivity.
        assertEquals(PreparationActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    private static Object ttsEngine(DaisyPlayer player) {
        // Two reflective reads, the player's private ttsAudioProducer field and then its engine
        // field; renaming either fails this at run time, not at compile time.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(player, "ttsAudioProducer"), "engine");
    }

    /** The TTS service binds and reports it is ready, as the system does once the engine has started. */
    private static void engineReady() {
        // Waits until the reader has created a TextToSpeech, then calls its OnInitListener with
        // SUCCESS.
        StandIns.idleUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ((ShadowTextToSpeech) Shadow.extract(tts)).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }
}
