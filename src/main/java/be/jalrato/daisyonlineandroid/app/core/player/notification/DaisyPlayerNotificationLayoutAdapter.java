/*
 * Feeds the notification its title, subtitle, tap target and cover image for the readable held in
 * the cache. Title and creator come straight from the content. The cover is loaded once,
 * asynchronously, and handed to the notification through the bitmap callback; after that it is
 * returned directly from the field.
 */
package be.jalrato.daisyonlineandroid.app.core.player.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import be.jalrato.daisyonlineandroid.app.core.cache.Cache;
import be.jalrato.daisyonlineandroid.app.core.cache.Key;
import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.activity.DaisyReaderActivity;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;

public class DaisyPlayerNotificationLayoutAdapter implements PlayerNotificationManager.MediaDescriptionAdapter {

    private final Context context;
    private final Content content;
    private Bitmap cover;
    /**
     * Guards against starting a second load while one is running, since the notification may ask
     * for the icon repeatedly.
     */
    private boolean isLoadingCover;

    public DaisyPlayerNotificationLayoutAdapter(Context context) {
        this.context = context;
        // The content is read once at construction, so a later change to the cached readable does
        // not reach this adapter.
        this.content = ((be.jalrato.daisyonlineandroid.app.core.model.readable.Readable) Cache.get(Key.READABLE)).content;
    }

    @Nullable
    @Override
    public String getCurrentContentTitle(Player player) {
        if (content != null) {
            return content.getTitle();
        }

        return null;
    }

    @Nullable
    @Override
    public PendingIntent createCurrentContentIntent(Player player) {
        Intent intent = new Intent(context, DaisyReaderActivity.class);
        // REORDER_TO_FRONT brings an existing reader activity forward instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across calls.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Nullable
    @Override
    public String getCurrentContentText(Player player) {
        if (content != null) {
            return content.getCreator();
        }
        return null;
    }

    @Nullable
    @Override
    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {
        // Loads only when a cover URL exists, no cover is stored yet and no load is running;
        // meanwhile the method returns null, so the notification has no icon until the callback
        // fires.
        if (content != null && !TextUtils.isEmpty(content.getCover()) && cover == null && !isLoadingCover) {
            isLoadingCover = true;

            GlideApp.with(context)
                    .asBitmap()
                    .load(content.getCover())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                            // Clearing the flag after a failure lets the next icon request try
                            // again.
                            isLoadingCover = false;

                            // Returning true marks the event as handled, so Glide does not pass it
                            // on to the target.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource != null) {
                                // Images of 25 pixels or less in either dimension are dropped;
                                // cover stays null, so a later request loads again.
                                if (resource.getWidth() > 25 && resource.getHeight() > 25) {
                                    cover = resource;
                                    callback.onBitmap(resource);
                                }
                            }
                            isLoadingCover = false;

                            return true;
                        }
                    }).submit();
        }

        return cover;
    }
}
