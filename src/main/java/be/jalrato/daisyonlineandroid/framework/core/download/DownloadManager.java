/*
 * Coordinates downloads: enqueue registers a Download by id and hands its requests to a shared
 * RequestProvider, from which a pool of DownloadWorker threads pulls them and fetches them with
 * one OkHttp client. Workers report back through setActive and onError, which post onto uiHandler.
 * A 250 ms timer on the main thread polls request completion to publish progress and mark
 * downloads done. Every read and write of the downloads map synchronizes on it. initialize must be
 * called before use, and dispose stops the timer, cancels everything and interrupts the workers.
 */
package be.jalrato.daisyonlineandroid.framework.core.download;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import be.jalrato.daisyonlineandroid.app.core.rx.RxBus;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;
import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IDownloadListener;
import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IDownloadManager;
import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IRequestProvider;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class DownloadManager implements IDownloadManager<Download>, IDownloadListener,Disposable {

    public static class NetworkTypeChangedEvent {
        public final Request.NetworkType networkType;
        public NetworkTypeChangedEvent(Request.NetworkType networkType) {
            this.networkType = networkType;
        }
    }

    /**
     * Created eagerly when the class loads; uiHandler is bound to the looper of the thread that
     * creates this instance.
     */
    private static DownloadManager instance = new DownloadManager();
    private static long PROGRESS_INTERVAL_MS = 250L;
    private OkHttpClient client;

    private boolean isDiposed = false;

    /**
     * Active downloads by id; entries are removed once they complete, fail or are cancelled. The
     * map also serves as the lock for all state changes here.
     */
    private final SparseArray<Download> downloads = new SparseArray<>();

    private final IRequestProvider requestProvider = new RequestProvider();
    private final List<DownloadWorker> workers = new ArrayList<>();

    private Disposable progressDisposable;

    private Handler uiHandler = new Handler();

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Builds the HTTP client and starts downloadThreadCount workers, the progress timer and the
     * network-type listener.
     */
    public void initialize(Context context, String userAgent, int downloadThreadCount){
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .protocols(Collections.singletonList(Protocol.HTTP_1_1))
            .followRedirects(true)
            .followSslRedirects(true);
        if (!TextUtils.isEmpty(userAgent)) {
            // Added only when a user agent is given: each request gets it, plus the current
            // session's cookie when that is non-empty; with no session, no Cookie header is sent.
            clientBuilder.addInterceptor(chain -> {
                String cookie = SessionManager.getInstance().getCurrent() != null ? SessionManager.getInstance().getCurrent().getCookie() : "";
                okhttp3.Request.Builder request = chain.request().newBuilder()
                        .header("User-Agent", userAgent);

                if (!TextUtils.isEmpty(cookie)) {
                    request.header("Cookie", cookie);
                }
                return chain.proceed(request.build());
            });
        }
        ConnectionSpec compatibleTlsSpec = ConnectionSpec.MODERN_TLS;
        // Connections may use modern TLS or plain HTTP.
        clientBuilder.connectionSpecs(Arrays.asList(compatibleTlsSpec, ConnectionSpec.CLEARTEXT));

        this.client = clientBuilder.build();
        for (int i = 0; i < downloadThreadCount; i++) {
            DownloadWorker worker = new DownloadWorker(client, requestProvider, this);
            worker.start();
            workers.add(worker);
        }

        // Ticks first at time zero and then every 250 ms, and progress is computed on the main
        // thread; errors from the timer are ignored.
        progressDisposable = Observable.interval(0, PROGRESS_INTERVAL_MS, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(timer -> {
                updateProgress();
            }, throwable -> {/* ignore */});

        // A NetworkTypeChangedEvent on the bus re-targets queued and in-flight requests through
        // RequestProvider.updateNetworkType.
        RxBus.getInstance().register(DownloadManager.NetworkTypeChangedEvent.class, liveEvent -> {
            updateNetworkType(liveEvent.networkType);
        });
    }

    public Download getDownload(int id) {
        synchronized (downloads) {
            return downloads.get(id);
        }
    }

    private void updateNetworkType(Request.NetworkType type) {
        synchronized (downloads) {
            requestProvider.updateNetworkType(type);
        }
    }


    /**
     * Only DOWNLOADING downloads are checked, so a download keeps its previous progress until a
     * worker has called setActive for it.
     */
    private void updateProgress(){
        synchronized (downloads) {
            Download download;
            for (int i = 0; i < downloads.size(); i++) {
                download = downloads.get(downloads.keyAt(i));
                if (download.getState() == State.DOWNLOADING){
                    // Progress is the rounded share of completed requests; for example, 3 of 4
                    // done gives Math.round(0.75 * 100) = 75.
                    float totalCount = download.getRequests().size();
                    float successCount = 0;

                    for (Request request : download.getRequests()) {
                        if (request.isComplete()) {
                            successCount++;
                        }
                    }

                    // enqueue completes a download with no requests at once, so totalCount is
                    // never zero here.
                    if (successCount == totalCount){
                        download.setCompleted();
                        downloads.remove(download.getId());
                    } else {
                        download.setProgress(Math.round(successCount / totalCount * 100f));
                    }
                }
            }
        }
    }

    /**
     * Called from worker threads. The change is posted so that onStateChange runs on the handler's
     * thread, and it is ignored if the download has already been removed.
     */
    @Override
    public void setActive(final int downloadId) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (downloads) {
                    if (downloads.get(downloadId) != null) {
                        downloads.get(downloadId).setActive();
                    }
                }
            }
        });
    }

    /**
     * Posted like setActive; it marks the download FAILED, which cancels its other requests, and
     * drops it from the map.
     */
    @Override
    public void onError(final int downloadId, final Exception e) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (downloads) {
                    e.printStackTrace();
                    Download download = downloads.get(downloadId);
                    if (download != null){
                        download.setFailed(e);
                        downloads.remove(downloadId);
                    }
                }
            }
        });
    }

    /**
     * Runs under the same lock as progress polling; the download is reset to PENDING and its
     * requests join the shared queue sorted by priority.
     */
    @Override
    public void enqueue(Download download) {
        synchronized (downloads) {
            // An id already present has its requests stopped (its state and callback are left
            // alone, as the new download shares the id) and is replaced by the new download.
            Download existing = downloads.get(download.getId());
            if (existing != null && existing != download) {
                for (Request request : existing.getRequests()) {
                    request.setCanceled(true);
                }
            }
            downloads.put(download.getId(), download);
            // A download with no requests completes immediately and never reaches the workers.
            if (download.getRequests().isEmpty()) {
                download.setCompleted();
            } else {
                // setState does nothing if the download is already PENDING or FAILED.
                download.setState(State.PENDING);
                requestProvider.addRequests(download.getRequests());
            }
        }
    }

    @Override
    public void cancelAll() {
        // Each download's requests are marked cancelled, and workers stop them at their next
        // buffer read.
        synchronized (downloads) {
            for (int i = 0; i < downloads.size(); i++) {
                downloads.get(downloads.keyAt(i)).setCancelled();
            }
            downloads.clear();
        }
    }

    @Override
    public void cancel(Download download) {
        // A null download is ignored; otherwise this behaves like cancel(int).
        Optional.ofNullable(download)
                .map(d -> d.getId())
                .ifPresent(id -> {
                    synchronized (downloads) {
                        if (downloads.get(id) != null) {
                            downloads.get(id).setCancelled();
                            downloads.remove(id);
                        }
                    }
                });

    }

    @Override
    public void cancel(int downloadId) {
        synchronized (downloads) {
            if (downloads.get(downloadId) != null) {
                downloads.get(downloadId).setCancelled();
                downloads.remove(downloadId);
            }
        }
    }

    /**
     * Each entry is looked up by id, so the download currently registered under that id is
     * cancelled, even if the list holds a different object with the same id.
     */
    @Override
    public void cancel(List<Download> downloadList) {
        synchronized (downloads) {
            Download current = null;
            for (Download d : downloadList){
                current = downloads.get(d.getId());
                if (current != null) {
                    current.setCancelled();
                    downloads.remove(d.getId());
                }
            }
        }
    }

    /**
     * The progress timer stops before the cancelling; the workers are interrupted last, and one
     * blocked in await then returns and ends.
     */
    @Override
    public void dispose() {
        isDiposed = true;
        if (progressDisposable != null) {
            progressDisposable.dispose();
        }
        cancelAll();
        for (DownloadWorker worker : workers) {
            worker.interrupt();
        }
    }

    @Override
    public boolean isDisposed() {
        return isDiposed;
    }
}
