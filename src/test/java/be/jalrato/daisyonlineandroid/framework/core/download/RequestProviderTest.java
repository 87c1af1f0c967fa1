/*
 * Sets the active network through Robolectric's ConnectivityManager shadow and checks two rules of
 * getRequest. It skips WIFI_ONLY requests while the network is mobile. It holds back a second
 * request for a file until the first request for that file is marked complete.
 */
package be.jalrato.daisyonlineandroid.framework.core.download;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The download queue's rules: Wi-Fi-only requests wait on cellular data, and one file is never fetched twice at once. */
@RunWith(RobolectricTestRunner.class)
public class RequestProviderTest {

    private static Request request(String file, Request.NetworkType type) {
        // The URL and the target path are both built from the file name, so two requests for a.wav
        // share both of them, which the second test relies on.
        Request request = new Request("http://localhost/" + file, "/books/" + file);
        request.setNetworkType(type);
        request.setPriority(Request.Priority.NORMAL);
        return request;
    }

    /**
     * Installs a connected active network of the given ConnectivityManager type. The first test
     * changes it between getRequest calls.
     */
    private static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void wifiOnlyRequestsWaitWhileOnCellularData() {
        RequestProvider provider = new RequestProvider();
        Request wifiOnly = request("a.wav", Request.NetworkType.WIFI_ONLY);
        Request any = request("b.wav", Request.NetworkType.ALL);
        provider.addRequests(Arrays.asList(wifiOnly, any));

        network(ConnectivityManager.TYPE_MOBILE);
        assertSame(any, provider.getRequest());
        // The WIFI_ONLY request is still queued but is withheld on mobile data, so null comes back
        // instead.
        assertNull(provider.getRequest());

        network(ConnectivityManager.TYPE_WIFI);
        assertSame(wifiOnly, provider.getRequest());
    }

    @Test
    public void aFileBeingFetchedIsNotHandedOutAgainUntilItIsDone() {
        RequestProvider provider = new RequestProvider();
        network(ConnectivityManager.TYPE_WIFI);
        Request first = request("a.wav", Request.NetworkType.ALL);
        Request second = request("a.wav", Request.NetworkType.ALL);
        provider.addRequests(Collections.singletonList(first));
        assertSame(first, provider.getRequest());

        provider.addRequests(Collections.singletonList(second));
        // The second request is held back while the first one, for the same file, is not complete.
        // setComplete(true) on the first releases it.
        assertNull(provider.getRequest());
        first.setComplete(true);
        assertSame(second, provider.getRequest());
    }
}
