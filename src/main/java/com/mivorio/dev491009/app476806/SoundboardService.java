/*
 * Plays soundboard sounds as a not-sticky service by mapping the intent actions in onStartCommand
 * onto playback operations of its AudioService base class. A prepared player starts at once and
 * updates the notification. A play request that arrives while a sound is already playing first
 * rewinds it to the start. The playback callbacks are empty, so this subclass adds no reaction of
 * its own to starts, pauses, stops or completion, and binding returns a ServiceBinder wrapping the
 * service.
 */
package com.mivorio.dev491009.app476806;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            // The action strings come from the getter methods below, so overriding a getter
            // changes which intents this branch answers.
            if (getPlayAction().equals(action))
            {
                play(intent);
            }
            else if (getPauseAction().equals(action))
            {
                pause(true);
            }
            else if (getSkipAction().equals(action))
            {
                skip();
            }
            else if (getStopAction().equals(action))
            {
                stop();
            }
            else if (getRewindAction().equals(action))
            {
                resetPosition();
            }
            else if ("com.mivorio.dev491009.app476806.soundboard.action.URL".equals(action))
            {
                playUrl(intent);
            }
            else if ("com.mivorio.dev491009.app476806.soundboard.action.PAUSE_IF_PLAYING".equals(action))
            {
                pauseIfPlaying();
            }
            else if ("com.mivorio.dev491009.app476806.soundboard.action.PLAY_IF_PAUSED".equals(action))
            {
                playIfPaused(intent);
            }
        }
        // Not sticky, so after the system kills the service it is not restarted until a new intent
        // arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        // State is set to Playing before startPlayer, so anything reading the state during start
        // already sees Playing.
        setState(PlaybackState.Playing);
        updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) +")" );
        startPlayer();
    }

    @Override
    final void play(Intent intent)
    {
        // restart from the beginning when already playing
        if (state == PlaybackState.Playing && player != null && player.canPerform(MediaAction.SEEK_TO))
        {
            player.seekTo(0);
        }
        super.play(intent);
    }

    @Override
    final void requestFocus()
    {
        // A request is made only when focus is not already held, and the state changes only when
        // the helper grants the request.
        if (focusState != FocusState.Focused && audioFocusHelper != null && audioFocusHelper.requestAudioFocus(3))
        {
            focusState = FocusState.Focused;
        }
    }

    /**
     * The source and playback hooks are empty, so a soundboard source change or state change
     * triggers nothing beyond the base class.
     */
    @Override
    protected final void onSourceChanged(String source)
    {
    }

    @Override
    protected final void onSourceChangedAt(String source, long position)
    {
    }

    @Override
    protected final void onPlaybackStarted()
    {
    }

    @Override
    protected final void onPlaybackPaused()
    {
    }

    @Override
    protected final void onPlaybackStopped()
    {
    }

    @Override
    protected final void onPlaybackCompleted()
    {
    }

    @Override
    final int getSourceType()
    {
        return 1;
    }

    @Override
    final int getSourceKind()
    {
        return 2;
    }

    /**
     * These strings must match the actions senders put in their intents, because onStartCommand
     * compares against them.
     */
    @Override
    public final String getPlayAction()
    {
        return "com.mivorio.dev491009.app476806.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction()
    {
        return "com.mivorio.dev491009.app476806.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction()
    {
        return "com.mivorio.dev491009.app476806.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction()
    {
        return "com.mivorio.dev491009.app476806.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction()
    {
        return "com.mivorio.dev491009.app476806.soundboard.action.REWIND";
    }
}
