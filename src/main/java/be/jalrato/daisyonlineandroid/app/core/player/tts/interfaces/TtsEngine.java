/*
 * A speech engine bound to a locale and able to be disposed; it may turn paragraphs into an
 * Observable of Uris.
 */
package be.jalrato.daisyonlineandroid.app.core.player.tts.interfaces;

import android.net.Uri;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public interface TtsEngine extends Disposable{
    Locale getLocale();

    Optional<Observable<Uri>> synthesize(List<String> paragraphs);
}
