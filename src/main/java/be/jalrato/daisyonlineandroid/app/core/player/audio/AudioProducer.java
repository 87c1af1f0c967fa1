package be.jalrato.daisyonlineandroid.app.core.player.audio;

import android.net.Uri;

import io.reactivex.Observable;

import java.util.Optional;

/**
 * An Audioproducer takes a source object and (if possible) produces an Uri that points to the
 * audio corresponding to the source object.
 *
 * @param <S> The source object.
 */
public interface AudioProducer<S> {

    /**
     * @param source The object from which we should create an URI.
     * @return If we could get a URI, the Observable will produce values whenever a new URI becomes available that corresponds
     * with the source object.
     */
    Optional<Observable<Uri>> getAudio(S source);

}
