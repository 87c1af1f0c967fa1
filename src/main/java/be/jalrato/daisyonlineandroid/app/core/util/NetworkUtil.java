package be.jalrato.daisyonlineandroid.app.core.util;

import java.io.IOException;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Plain HTTP fetches for pages shown in web views.
 */
public class NetworkUtil {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Emits the body of the page at url. The request runs on the io scheduler whatever scheduler
     * the caller subscribes on; a response other than 2xx is an error.
     */
    public static Single<String> get(String url) {
        return Single.fromCallable(() -> {
            Request request = new Request.Builder().url(url).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                return response.body().string();
            }
        }).subscribeOn(Schedulers.io());
    }
}
