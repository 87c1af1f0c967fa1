/*
 * Worker thread that repeatedly takes a Request from the shared provider, downloads its URL into a
 * ".part" file beside the destination and renames it into place, reporting through the download
 * listener. A request whose destination already holds a non-empty file is marked complete without
 * fetching. On failure the same request is retried on later loop passes until it has failed more
 * than RETRY_COUNT times; then the listener is told and the request dropped. With nothing to take,
 * the thread waits on the provider and ends when interrupted.
 */
package be.jalrato.daisyonlineandroid.framework.core.download;

import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IDownloadListener;
import be.jalrato.daisyonlineandroid.framework.core.download.interfaces.IRequestProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class DownloadWorker extends Thread {
    /**
     * Errors must exceed this before giving up, so a request gets six attempts.
     */
    private static final int RETRY_COUNT = 5;

    private final IRequestProvider requestProvider;
    private final IDownloadListener downloadListener;
    private final OkHttpClient client;

    public DownloadWorker(OkHttpClient client, IRequestProvider requestProvider, IDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        this.requestProvider = requestProvider;
        this.client = client;
        setPriority(MIN_PRIORITY);
    }

    @Override
    public void run() {
        super.run();
        Request currentRequest = null;
        while (true) {

            // currentRequest survives a failed attempt, so the next pass retries it instead of
            // taking a new one.
            if (currentRequest == null) {
                currentRequest = requestProvider.getRequest();
            }
            if (currentRequest != null) {
                File destination = new File(currentRequest.getFile());
                File tempFile = new File(currentRequest.getFile() + ".part");
                try {
                    // A zero-length leftover destination is deleted and fetched again.
                    if (!destination.exists() || destination.length() <= 0){
                        if (destination.exists()){
                            destination.delete();
                        }
                        downloadListener.setActive(currentRequest.getGroupId());

                        download(currentRequest, destination, tempFile);
                        // Removed from the provider's busy list before being flagged complete; the
                        // manager's progress timer reads that flag.
                        requestProvider.completeRequest(currentRequest);
                        currentRequest.setComplete(true);
                    } else {
                        downloadListener.setActive(currentRequest.getGroupId());
                        currentRequest.setComplete(true);
                    }
                    currentRequest = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    currentRequest.addError();

                    if (tempFile.exists()){
                        tempFile.delete();
                    }
                    currentRequest.setError(e);

                    //retry the request after failure
                    if (currentRequest.getErrors() > RETRY_COUNT){
                        // Reached on the sixth failure (errors = 6 > 5): the whole download is
                        // reported failed.
                        downloadListener.onError(currentRequest.getGroupId(), e);
                        currentRequest = null;
                    }
                }
            } else {
                try {
                    // Blocks until addRequests notifies; an interrupt, as dispose sends, ends the
                    // thread.
                    requestProvider.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    public void download(Request request, File dest, File tmp) throws Exception {
        new File(tmp.getParent()).mkdirs();

        // A cancelled or already complete request returns without fetching, and run then treats it
        // as finished.
        if (request.isCanceled() || request.isComplete())
            return;

        // Any older partial file is discarded, so each attempt starts from byte zero.
        if (tmp.exists())
            tmp.delete();

        tmp.createNewFile();

        okhttp3.Request okhttp3Request = new okhttp3.Request.Builder()
                .url(request.getUrl())
                .build();
        Response response = client.newCall(okhttp3Request).execute();
        // Integer division keeps the hundreds digit: 200 and 206 pass, while 404 gives 4 and
        // throws, which run counts as a failed attempt.
        if ((response.code() / 100) != 2) { //allow all 2xx codes
            response.close();
            throw new IOException(response.code() + ": " + response.message());
        }

        try (InputStream input = response.body().byteStream()) {
            //copy the streams with a 8 KB buffer
            //tmp is written to and flushed after the transfer
            try(OutputStream output = new FileOutputStream(tmp)){
                byte[] buffer = new byte[8 * 1024];
                for (int bytesRead; (bytesRead = input.read(buffer)) != -1; ) {
                    // Cancellation is checked after each read of up to 8 KB; the partial file is
                    // then deleted and the method returns normally.
                    if (request.isCanceled()) {
                        response.body().close();
                        response.close();
                        input.close();
                        output.close();
                        tmp.delete();
                        return;
                    }
                    output.write(buffer, 0, bytesRead);
                }

                response.body().close();
                response.close();
                input.close();
                output.flush();
                output.close();

                //move the tmp file to the dest if successful
                if (!tmp.renameTo(dest) && !dest.exists()) {
                    throw new IOException("unable to rename file");
                }
            }
        }
    }
}
