/*
 * Base for a started and bound playback service that ties a media session, audio focus and
 * headphone-unplug events to overridable hooks. onCreate marks the service running, registers the
 * noisy-audio receiver, and creates a session whose transport callbacks go to one
 * MediaButtonListener; onDestroy undoes these steps. Bound clients get a Binder that hands back
 * the service until it is destroyed. Subclasses request focus with requestFocus and react through
 * audioFocusChanged and onHeadPhonesDisconnected. They also push title, creator and cover art, or
 * the play/pause state, into the session. Cover art loads on an io thread, and the session is
 * updated on the main thread.
 */
package be.jalrato.daisyonlineandroid.framework.core.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.session.MediaButtonReceiver;

import be.jalrato.daisyonlineandroid.app.core.model.content.Content;
import be.jalrato.daisyonlineandroid.app.ui.misc.GlideApp;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Optional;

public abstract class MediaService extends DefaultMediaBrowserService implements AudioManager.OnAudioFocusChangeListener
{
    private final Binder binder = new Binder(this);
    private AudioManager audioManager;
    private AudioFocusRequest audioFocusRequest = null;

    protected MediaSessionCompat mediaSession;

    private MediaButtonListener mediaButtonListener;

    /**
     * Static, so it is shared by every MediaService subclass; stop relies on it to avoid stopping
     * a service that was never created.
     */
    private static boolean running = false;

    public static boolean isRunning() { return running; }

    public static Intent getIntent(Context context, Class serviceClass)
    {
        return new Intent(context, serviceClass);
    }

    public static void stop(Context context, Class serviceClass)
    {
        if (isRunning())
        {
            context.stopService(getIntent(context, serviceClass));
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        running = true;

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Get notified when audio output is about to become noisy, e.g. when headphones are disconnected
        IntentFilter noisyIntentFit = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        // Registered for the service's whole life; onDestroy unregisters it.
        registerReceiver(headPhonesDisconnectReceiver, noisyIntentFit);

        ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);

        // Passing the MediaButtonReceiver component routes hardware media buttons to this session.
        mediaSession = new MediaSessionCompat(getApplicationContext(), getClass().getName(), mediaButtonReceiver, null);
        mediaSession.setCallback(mediaSessionCallback);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        Intent buttonReceiverIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonReceiverIntent.setClass(this, MediaButtonReceiver.class);
        // An explicit mutability flag is required for PendingIntents on recent Android versions.
        PendingIntent buttonReceiverPendingIntent = PendingIntent.getBroadcast(this, 0, buttonReceiverIntent, PendingIntent.FLAG_IMMUTABLE);
        mediaSession.setMediaButtonReceiver(buttonReceiverPendingIntent);
        // Exposes the session through MediaBrowserServiceCompat so controllers can connect to it.
        setSessionToken(mediaSession.getSessionToken());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Media button key events delivered in the start intent are dispatched to
        // mediaSessionCallback, and START_STICKY asks the system to recreate the service after it
        // is killed.
        MediaButtonReceiver.handleIntent(mediaSession, intent);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // A cover load still in flight would otherwise call setMetadata on the session after it is
        // released and nulled below.
        if (metaDataDisposable != null)
        {
            metaDataDisposable.dispose();
            metaDataDisposable = null;
        }

        // Clients still holding the binder get null from getService from now on.
        binder.destroy();
        mediaButtonListener = null;

        running = false;

        audioManager.abandonAudioFocus(this);
        unregisterReceiver(headPhonesDisconnectReceiver);

        mediaSession.release();
        mediaSession = null;
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        // AUDIOFOCUS_GAIN is positive and the loss codes are negative, so the flag is true only
        // when focus comes back.
        audioFocusChanged(focusChange > 0);
    }

    /**
     * Notify if audio focus has changed
     * @param flag <code>true</code> if audio focus is gained back
     */
    protected void audioFocusChanged(boolean flag) {}

    protected boolean requestFocus()
    {
        int result;
        if (Build.VERSION.SDK_INT >= 26)
        {
            // The request is built once and reused, so repeated calls ask for focus with the same
            // listener and attributes.
            if (audioFocusRequest == null)
            {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(audioAttributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(this)
                        .build();
            }
            result = audioManager.requestAudioFocus(audioFocusRequest);
        }
        else
        {
            result = audioManager.requestAudioFocus(this,
                                                    AudioManager.STREAM_MUSIC,
                                                    AudioManager.AUDIOFOCUS_GAIN);
        }
        // Only an immediate grant counts as success.
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Created with the instance, so it exists before onCreate registers it.
     */
    private final BroadcastReceiver headPhonesDisconnectReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            onHeadPhonesDisconnected();
        }
    };

    protected void onHeadPhonesDisconnected() {}

    private Disposable metaDataDisposable;
    public void updateMediaSession(final Content content)
    {
        // Disposing the earlier load keeps a slow cover for old content from overwriting metadata
        // for newer content.
        if (metaDataDisposable != null)
        {
            metaDataDisposable.dispose();
        }
        // The two-argument subscriber runs on success and on error alike, so metadata is always
        // published, without art when loading failed.
        metaDataDisposable = getBitmap(content).subscribe((bitmap, error) ->
        {
            MediaMetadataCompat metadataCompat = new MediaMetadataCompat.Builder()
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, content.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, content.getCreator())
                .putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, content.getCreator())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, content.getCreator())
                .putString(MediaMetadataCompat.METADATA_KEY_WRITER, content.getCreator())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, error == null ? bitmap : null)
                .build();
            mediaSession.setMetadata(MediaMetadataCompat.fromMediaMetadata(metadataCompat.getMediaMetadata()));
        });
    }

    public void setMediaSessionActive()
    {
        // Does nothing when the session is null, which is the case after onDestroy.
        Optional.ofNullable(mediaSession).ifPresent(m -> m.setActive(true));
    }

    public void setMediaPlaybackState(boolean playing)
    {
        if (mediaSession == null) { return; }

        int state = playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        // The state offers its opposite: playing offers pause, paused offers play, while
        // play/pause and both skips are always offered.
        long actions = playing ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY;

        PlaybackStateCompat.Builder playbackStateCompat = new PlaybackStateCompat.Builder();
        playbackStateCompat.setActions(actions
                                               | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                               | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                               | PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
        // The position is unknown and the speed 0, so controllers show no progress.
        playbackStateCompat.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
        mediaSession.setPlaybackState(playbackStateCompat.build());
    }

    /**
     * Each transport event is passed on only while a listener is set; otherwise it is dropped.
     */
    private final MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback()
    {
        @Override
        public void onPlay()
        {
            super.onPlay();
            if (mediaButtonListener != null)
            {
                mediaButtonListener.onMediaButtonPlay();
            }
        }

        @Override
        public void onPause()
        {
            super.onPause();
            if (mediaButtonListener != null)
            {
                mediaButtonListener.onMediaButtonPause();
            }
        }

        @Override
        public void onSkipToNext()
        {
            super.onSkipToNext();
            if (mediaButtonListener != null)
            {
                mediaButtonListener.onMediaButtonNext();
            }
        }

        @Override
        public void onSkipToPrevious()
        {
            super.onSkipToPrevious();
            if (mediaButtonListener != null)
            {
                mediaButtonListener.onMediaButtonPrevious();
            }
        }
    };

    public void setMediaButtonListener(MediaButtonListener mediaButtonListener)
    {
        this.mediaButtonListener = mediaButtonListener;
    }

    private Single<Bitmap> getBitmap(final Content content)
    {
        // tryOnError is used so an error after disposal is dropped instead of being raised as
        // undeliverable.
        return Single.<Bitmap>create(emitter ->
                             {
                                 Bitmap bitmap;
                                 try
                                 {
                                     // submit().get() blocks until Glide finishes, so this must
                                     // run off the main thread.
                                     bitmap = GlideApp.with(getApplicationContext())
                                             .asBitmap()
                                             .load(content.getCover())
                                             .submit()
                                             .get();
                                 }
                                 catch (Exception e)
                                 {
                                     emitter.tryOnError(e);
                                     return;
                                 }

                                 // Covers smaller than 25x25 pixels are not used
                                 if (bitmap == null ||
                                         bitmap.getWidth() < 25 ||
                                         bitmap.getHeight() < 25)
                                 {
                                     // A missing or tiny cover is signalled as an error, which the
                                     // subscriber treats as no art.
                                     emitter.tryOnError(new NullPointerException());
                                 }
                                 else
                                 {
                                     emitter.onSuccess(bitmap);
                                 }
                             })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }

    public interface MediaButtonListener
    {
        void onMediaButtonPlay();
        void onMediaButtonPause();
        void onMediaButtonNext();
        void onMediaButtonPrevious();
    }

    /**
     * Holds the service until destroy clears it in onDestroy.
     */
    public static class Binder extends android.os.Binder
    {
        private MediaService mediaService;

        public Binder(MediaService mediaService)
        {
            this.mediaService = mediaService;
        }

        public void destroy() { mediaService = null; }

        public MediaService getService() { return mediaService; }
    }
}
