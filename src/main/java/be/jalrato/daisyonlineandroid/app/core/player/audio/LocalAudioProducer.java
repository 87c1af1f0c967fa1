package be.jalrato.daisyonlineandroid.app.core.player.audio;

import android.content.Context;
import android.net.Uri;

import be.jalrato.daisyonlineandroid.app.core.misc.Storage;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Node;
import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import io.reactivex.Observable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Optional;
import java.util.UUID;

/**
 * Gets local audiofiles, copies them to the app's TTS temporary directory when needed and exposes the Uri.
 */
public class LocalAudioProducer implements AudioProducer<Node> {

    private final Context context;
    private final AsyncDaisyBook daisyBook;

    public LocalAudioProducer(AsyncDaisyBook daisyBook, Context context) {
        this.daisyBook = daisyBook;
        this.context = context;
    }

    /**
     * @param node The node (text) for which we need an audio stream Uri (if it exists), this could be
     *             a ncc.html node or a SMIL node.
     * @return An Observable that will emit a Uri, if an audiofile belonging to the given node could be found.
     * Audiofiles without a Uri are first copied to the app's TTS temporary directory.
     */
    @Override
    public Optional<Observable<Uri>> getAudio(Node node) {
        // Returns empty only when there is no file or it does not exist. Otherwise it returns an
        // Observable.
        IFile audio = daisyBook.getAudioFile(node);
        if (audio != null && audio.exists()) {
            // A file without its own Uri can only be read through its input stream, so it is
            // copied to get a file Uri.
            if (audio.getUri() == Uri.EMPTY) {
                return copyAudioToTtsCache(audio, context);
            } else {
                return Optional.of(Observable.just(audio.getUri()));
            }
        } else {
            return Optional.empty();
        }
    }

    /**
     * Creates an Observable that will emit a Uri pointing to a file in the TTS temporary directory.
     * The file contains the contents of the given audio file.
     *
     * @param audio File to copy to the TTS temporary directory.
     * @return An observable that will emit an Uri pointing to the local audio, or one with an {@link Exception}
     * when copying failed.
     */
    private static Optional<Observable<Uri>> copyAudioToTtsCache(IFile audio, Context context) {
        // This is cold: each subscription copies the file again into a new file.
        Observable<Uri> uri = Observable.create(e -> {
            // A random name keeps concurrent copies from overwriting each other in the shared
            // temporary directory.
            String fileId = UUID.randomUUID().toString();

            File cacheFile = new File(Storage.getInstance().getTtsTempFile(), fileId);
            // This is outside the try, but an exception thrown here still reaches subscribers as
            // onError through Observable.create.
            cacheFile.createNewFile();

            try (OutputStream output = new FileOutputStream(cacheFile)) {
                try (InputStream input = audio.getInputStream(context)) {
                    byte[] bytes = new byte[8192];
                    int count;

                    // Copying stops early once the subscriber disposes.
                    while (!e.isDisposed() && (count = input.read(bytes)) != -1) {
                        output.write(bytes, 0, count);
                    }

                    input.close();
                    output.close();

                    e.onNext(Uri.fromFile(cacheFile));
                }
            } catch (Exception ex) {
                e.onError(ex);
                // The return keeps onComplete from following onError.
                return;
            }
            e.onComplete();
        });

        return Optional.of(uri);
    }
}
