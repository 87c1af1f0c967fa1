/*
 * Turns a node's TTS text into audio by handing it to a TtsEngine and returning the engine's
 * result as this producer's audio. Disposal is forwarded to the same engine, so disposing the
 * producer disposes the engine as well.
 */
package be.jalrato.daisyonlineandroid.app.core.player.audio;

import android.net.Uri;
import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.player.tts.base.BaseTtsEngine;
import be.jalrato.daisyonlineandroid.app.core.player.tts.interfaces.TtsEngine;
import be.jalrato.daisyonlineandroid.daisyparser.Node;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.Optional;

public class TtsAudioProducer implements AudioProducer<Node>, Disposable {

    private final TtsEngine engine;

    public TtsAudioProducer(TtsEngine engine) {
        this.engine = engine;
    }

    @Override
    public Optional<Observable<Uri>> getAudio(Node source) {
        String text = source.getTtsText();
        // Null or empty text becomes one space, so the engine still gets something to synthesize
        // and the caller still gets audio.
        if (TextUtils.isEmpty(text)) {
            // Synthesize a single space instead of empty text.
            text = " ";
        }

        return engine.synthesize(BaseTtsEngine.splitText(text, engine.getLocale()));
    }

    @Override
    public void dispose() {
        // Disposes the engine passed to the constructor, even if other code also holds it.
        engine.dispose();
    }

    @Override
    public boolean isDisposed() {
        return engine.isDisposed();
    }
}
