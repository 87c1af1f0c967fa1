/*
 * Wraps a DaisyBook for use from UI code. The Completable and Single methods run the book call on
 * a single background thread and deliver the result on the Android main thread. The plain methods
 * call the book directly on the caller's thread. Every book call except dispose and isDisposed
 * holds this object's monitor, so a background task and a main-thread getter never touch the book
 * at the same time, and a getter blocks while a task holds the lock. Nothing runs until the
 * returned Completable or Single is subscribed.
 */
package be.jalrato.daisyonlineandroid.daisyparser;

import android.content.Context;

import androidx.annotation.NonNull;

import be.jalrato.daisyonlineandroid.framework.core.files.IFile;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class AsyncDaisyBook implements Disposable {
    /**
     * Shared sentinel emitted in place of a null node, because an RxJava Single cannot emit null;
     * subscribers can test identity against it to detect that no node was found.
     */
    public static final Node NULL_NODE = new Node(Node.Type.NULL);

    private final DaisyBook daisyBook;
    /**
     * RxJava's shared single-threaded scheduler, so background tasks from this wrapper run one at
     * a time in subscription order, queued behind any other work on that scheduler.
     */
    private final Scheduler scheduler = Schedulers.single();
    private DaisyBook newDaisyBook;

    /**
     * Uses asynchronous resource extraction by passing false.
     */
    public AsyncDaisyBook(@NonNull Context context, @NonNull IFile epubFile) {
        daisyBook = new DaisyBook(context, epubFile, false);
    }

    /**
     * synchronousResourceExtraction is handed to DaisyBook unchanged.
     */
    public AsyncDaisyBook(@NonNull Context context, @NonNull IFile epubFile, boolean synchronousResourceExtraction) {
        daisyBook = new DaisyBook(context, epubFile, synchronousResourceExtraction);
    }

    /**
     * The lambda's open() may throw DaisyBookException; Completable.create routes that to the
     * subscriber's onError instead of completing.
     */
    public Completable openAsync() {
        // Holding the monitor inside the task makes the synchronous methods wait until open
        // finishes, even though the task already runs on its own thread.
        return Completable.create(emitter -> {
            synchronized(this) {
                this.daisyBook.open();
                emitter.onComplete();
            }
        })
        .subscribeOn(scheduler)
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Background counterpart of setVolume below; it completes only after the book has switched
     * volume.
     */
    public Completable setVolumeAsync(Volume volume) {
        return Completable.create(emitter -> {
            synchronized(this) {
                daisyBook.setVolume(volume);
                emitter.onComplete();
            }
        })
        .subscribeOn(scheduler)
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits the same directory as the synchronous getDirectory(), read on the background thread.
     */
    public Single<IFile> getDirectory(boolean onlineOnly) {
        return Single.create((SingleEmitter<IFile> emitter) -> {
            synchronized(this) {
                emitter.onSuccess(daisyBook.getDirectory());
            }
        })
        .subscribeOn(scheduler)
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The node lookups below share one shape: read the node under the lock, then emit NULL_NODE
     * when the book returns null. The Single therefore always succeeds unless the book call
     * throws, in which case the error reaches onError.
     */
    public Single<Node> getNode(int spineIndex, int wordIndex, boolean forward) {
        return Single.create((SingleEmitter<Node> emitter) -> {
            synchronized(this) {
                Node node = this.daisyBook.getNode(spineIndex, wordIndex, forward);
                emitter.onSuccess(node == null ? NULL_NODE : node);
            }
        })
        .subscribeOn(scheduler)
        .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Node> getNodeFromPosition(Position position) {
        return Single.create((SingleEmitter<Node> emitter) -> {
            synchronized (this) {
                Node node = daisyBook.getNodeFromPosition(position);
                emitter.onSuccess(node == null ? NULL_NODE : node);
            }
        })
        .subscribeOn(scheduler)
        .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Node> getNextNode() {
        return Single.create((SingleEmitter<Node> emitter) -> {
            synchronized (this) {
                Node node = daisyBook.getNextNode();
                emitter.onSuccess(node == null ? NULL_NODE : node);
            }
        })
        .subscribeOn(scheduler)
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Steps forward by the given navigation unit; levelNumber is passed to the book unchanged.
     */
    public Single<Node> getNextNode(Navigation navigationType, long levelNumber) {
        return Single.create((SingleEmitter<Node> emitter) -> {
            synchronized (this) {
                Node node = daisyBook.getNextNode(navigationType, levelNumber);
                emitter.onSuccess(node == null ? NULL_NODE : node);
            }
        })
        .subscribeOn(scheduler)
        .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Node> getCurrentNode() {
        return Single.create((SingleEmitter<Node> emitter) -> {
            synchronized (this) {
                Node node = daisyBook.getCurrentNode();
                emitter.onSuccess(node == null ? NULL_NODE : node);
            }
        })
        .subscribeOn(scheduler)
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Switches volume on the caller's thread, blocking while a background task holds the lock.
     */
    public void setVolume(Volume index) {
        synchronized(this) {
            this.daisyBook.setVolume(index);
        }
    }

    /**
     * Delegates to DaisyBook's own two-argument getNode rather than supplying a direction flag.
     */
    public Single<Node> getNode(int spineIndex, int wordIndex) {
        return Single.create((SingleEmitter<Node> emitter) -> {
            synchronized(this) {
                Node node = this.daisyBook.getNode(spineIndex, wordIndex);
                emitter.onSuccess(node == null ? NULL_NODE : node);
            }
        })
        .subscribeOn(scheduler)
        .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Node> getNodeFromPage(int page) {
        return Single.create((SingleEmitter<Node> emitter) -> {
            synchronized(this) {
                Node node = this.daisyBook.getNodeFromPage(page);
                emitter.onSuccess(node == null ? NULL_NODE : node);
            }
        })
        .subscribeOn(scheduler)
        .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Node> getNodeById(String id, ParseInfo item) {
        return Single.create((SingleEmitter<Node> emitter) -> {
            synchronized(this) {
                Node node = this.daisyBook.getNodeById(id, item);
                emitter.onSuccess(node == null ? NULL_NODE : node);
            }
        })
        .subscribeOn(scheduler)
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Backward counterpart of getNextNode(Navigation, long).
     */
    public Single<Node> getPreviousNode(Navigation navigation, long level) {
        return Single.create((SingleEmitter<Node> emitter) -> {
            synchronized(this) {
                Node node = this.daisyBook.getPreviousNode(navigation, level);
                emitter.onSuccess(node == null ? NULL_NODE : node);
            }
        })
        .subscribeOn(scheduler)
        .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Node> getNodeFromTime(long currentRelativePlayBackTime, ParseInfo item) {
        return Single.create((SingleEmitter<Node> emitter) -> {
            synchronized(this) {
                Node node = this.daisyBook.getNodeFromTime(currentRelativePlayBackTime, item);
                emitter.onSuccess(node == null ? NULL_NODE : node);
            }
        })
        .subscribeOn(scheduler)
        .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Disposal state belongs to the wrapped book; neither method takes the lock.
     */
    @Override
    public void dispose() {
        daisyBook.dispose();
    }

    @Override
    public boolean isDisposed() {
        return daisyBook.isDisposed();
    }

    /**
     * Blocking counterpart of openAsync; a DaisyBookException reaches the caller directly.
     */
    public void open() throws DaisyBookException {
        synchronized(this) {
            daisyBook.open();
        }
    }

    /**
     * The getters below return what the book returns, read under the same lock as the background
     * tasks.
     */
    public List<Volume> getVolumes() {
        synchronized (this) {
            return daisyBook.getVolumes();
        }
    }

    public String getLanguage() {
        synchronized (this) {
            return daisyBook.getLanguage();
        }
    }

    public int getCurrentNavigationElementIndex() {
        synchronized (this) {
            return daisyBook.getCurrentNavigationElementIndex();
        }
    }

    public int getCurrentPage() {
        synchronized (this) {
            return daisyBook.getCurrentPage();
        }
    }

    /**
     * Maps a character index to a Position under the lock; that Position is the type
     * getNodeFromPosition accepts.
     */
    public Position getPosition(long characterIndex) {
        synchronized (this) {
            return daisyBook.getPosition(characterIndex);
        }
    }

    public boolean isLastNode() {
        synchronized (this) {
            return daisyBook.isLastNode();
        }
    }

    public List<Navigation> getNavigationList() {
        synchronized (this) {
            return daisyBook.getNavigationList();
        }
    }

    public IFile getDirectory() {
        synchronized (this) {
            return daisyBook.getDirectory();
        }
    }

    public List<NavigationElement> getNavigationElements() {
        synchronized (this) {
            return daisyBook.getNavigationElements();
        }
    }

    public NavigationElement getNavigationElement(int position) {
        synchronized (this) {
            return daisyBook.getNavigationElement(position);
        }
    }

    public List<NavigationElement> getNavigationElements(ParseInfo parseInfo) {
        synchronized (this) {
            return daisyBook.getNavigationElements(parseInfo);
        }
    }

    public List<NavigationPageElement> getNavigationPageElements() {
        synchronized(this) {
            return daisyBook.getNavigationPageElements();
        }
    }

    public IFile getTextFile(Node final_node) {
        synchronized(this) {
            return daisyBook.getTextFile(final_node);
        }
    }

    public String getCurrentSmilFilePath() {
        synchronized(this) {
            return daisyBook.getCurrentSmilFilePath();
        }
    }

    public IFile getCurrentTextFile() {
        synchronized(this) {
            return daisyBook.getCurrentTextFile();
        }
    }

    public IFile getAudioFile(Node node) {
        synchronized(this) {
            return daisyBook.getAudioFile(node);
        }
    }

    public String getAuthor() {
        synchronized(this) {
            return daisyBook.getAuthor();
        }
    }

    public String getTitle() {
        synchronized(this) {
            return daisyBook.getTitle();
        }
    }

    public Type getType() {
        synchronized(this) {
            return daisyBook.getType();
        }
    }

    public ParseInfo getBookParseInfo() {
        synchronized(this) {
            return daisyBook.getBookParseInfo();
        }
    }

    public double getCurrentRelativePlayBackTime() {
        synchronized(this) {
            return daisyBook.getCurrentRelativePlayBackTime();
        }
    }
}
