/*
 * Gives a reader random access to an EPUB file held on the server. getSize returns the size passed
 * in, and fetchChunk downloads exactly the requested half-open byte range with one blocking HTTP
 * Range request on a shared client. Each request carries the app's user agent, if there is one,
 * and the current session's cookie, if there is one.
 */
package be.jalrato.daisyonlineandroid.app.core.misc;

import android.text.TextUtils;

import be.jalrato.daisyonlineandroid.app.core.application.Application;
import be.jalrato.daisyonlineandroid.app.core.session.SessionManager;

import com.telnetro.core.io.RandomAccessDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Serves byte ranges of an EPUB resource on the server with HTTP range requests, sending the
 * session cookie. The size is the one the server listed for the resource.
 */
public class EpubStreamableRandomAccessDataSource implements RandomAccessDataSource {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final String url;
    private final long size;

    public EpubStreamableRandomAccessDataSource(String url, long size) {
        this.url = url;
        this.size = size;
    }

    @Override
    public long getSize() {
        return size;
    }

    /**
     * The range is half-open, as in the interface. Failures are thrown unchecked, since the
     * interface declares none.
     */
    @Override
    public byte[] fetchChunk(long chunkBeginOffset, long chunkEndOffset) {
        // Example: begin 100 and end 200 give a length of 100 and the header "bytes=100-199",
        // since the end of a Range header is inclusive. A zero-length range returns the empty
        // array without a request.
        int length = (int) (chunkEndOffset - chunkBeginOffset);
        byte[] chunk = new byte[length];
        if (length <= 0) {
            return chunk;
        }

        Request.Builder request = new Request.Builder()
                .url(url)
                .header("Range", "bytes=" + chunkBeginOffset + "-" + (chunkEndOffset - 1));
        if (Application.getInstance().getUserAgent() != null) {
            request.header("User-Agent", Application.getInstance().getUserAgent().toString());
        }
        // With no current session the cookie is empty, and the header is then left out.
        String cookie = SessionManager.getInstance().getCurrent() != null ? SessionManager.getInstance().getCurrent().getCookie() : "";
        if (!TextUtils.isEmpty(cookie)) {
            request.header("Cookie", cookie);
        }

        try (Response response = client.newCall(request.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            // A 200 reply carries the whole file from byte 0. That still fits a chunk that begins
            // at 0, because only length bytes are read; for any other start it would give the
            // wrong bytes.
            if (response.code() != 206 && chunkBeginOffset != 0) {
                throw new IOException("Range not served (HTTP " + response.code() + ") for " + url);
            }
            InputStream input = response.body().byteStream();
            int read = 0;
            // read may return fewer bytes than asked for, so the loop repeats until the chunk is
            // full. Bytes past length are never read.
            while (read < length) {
                int n = input.read(chunk, read, length - read);
                if (n == -1) {
                    throw new IOException("Response ended after " + read + " of " + length + " bytes for " + url);
                }
                read += n;
            }
            return chunk;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
