package be.jalrato.daisyonlineandroid.app.core.player.audio;

import android.net.Uri;

import be.jalrato.daisyonlineandroid.app.core.model.content.Resource;
import be.jalrato.daisyonlineandroid.daisyparser.AsyncDaisyBook;
import be.jalrato.daisyonlineandroid.daisyparser.Node;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Retrieves Uri's used for streaming audio, if possible.
 */
public class AudioStreamProducer implements AudioProducer<Node> {

    private final Map<String, Resource> resourceMap;

    public AudioStreamProducer(List<Resource> resources) {
        // Keys are lower-cased paths, and the lookup lower-cases the node path too, so matching
        // ignores case.
        resourceMap = Stream.of(resources).collect(Collectors.toMap(
                resource -> resource.getFile().getPath().toLowerCase()
        ));
    }

    /**
     * @param node The node (text) for which we need an audio stream Uri (if it exists), this could be
     *             a ncc.html node or a SMIL node.
     * @return An Observable that will emit an Uri, if an audiofile belonging to the given node could be found.
     */
    @Override
    public Optional<Observable<Uri>> getAudio(Node node) {
        // Look up the audio on the io scheduler instead of the calling thread
        Observable<Uri> uriObservable = Single.just(true)
                .toObservable()
                .flatMap(i -> getAudioInternal(node).subscribeOn(Schedulers.io()));

        // Always non-empty. A missing audio file shows up as an error on the Observable, not as an
        // empty Optional.
        return Optional.of(uriObservable);
    }

    private Observable<Uri> getAudioInternal(Node node) {
        if (!node.equals(AsyncDaisyBook.NULL_NODE)) {
            String relativeAudioFilePath = node.getRelativeAudioFilePath();
            if (relativeAudioFilePath != null) {
                // The node path can be a partial path of a resource key. It must match the end of
                // the key on whole path segments.
                final String path = relativeAudioFilePath.toLowerCase();
                final String tail = path.startsWith("/") ? path : "/" + path;
                Resource res = Stream.of(resourceMap.entrySet())
                        // Match the whole key or its trailing path segments, not "startsWith".
                        .filter(entry -> entry.getKey().equals(path) || entry.getKey().endsWith(tail))
                        .map(Map.Entry::getValue)
                        .findFirst()
                        .orElse(null);
                if (res != null) {
                    return Observable.just(Uri.parse(res.getUrl()));
                }
            }
        }
        // This is reached for NULL_NODE, for a node without an audio path, and when no resource
        // matches.
        return Observable.error(new NullPointerException("getAudio(Node node) called with a null Node"));
    }
}
