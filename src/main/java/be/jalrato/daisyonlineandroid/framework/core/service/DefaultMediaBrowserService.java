package be.jalrato.daisyonlineandroid.framework.core.service;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;

import androidx.media.MediaBrowserServiceCompat;

import java.util.List;

/**
 * Default MediaBrowserService that provides empty implementations of  {@link #onGetRoot(String, int, Bundle)}
 * and {@link #onLoadChildren(String, Result)} to disallow remote browsing of this mediaService.
 * Subclasses should make use of {@link MediaService} instead of extending this class.
 */
public class DefaultMediaBrowserService extends MediaBrowserServiceCompat
{
    /**
     * A null root refuses every browsing client. The method is final, so subclasses cannot reopen
     * browsing.
     */
    @Override
    public final BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) { return null; }

    /**
     * Never sends a result, so no children are ever listed.
     */
    @Override
    public final void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result)
    {
    }
}
