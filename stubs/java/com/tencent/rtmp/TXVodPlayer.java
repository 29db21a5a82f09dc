/*
 * Simulates only timing: startPlay posts loading and, with autoPlay, resume. resume schedules end
 * for the time left of NOMINAL_MS, and pause adds the elapsed time to positionMs. For example,
 * pausing 4000 ms in and resuming schedules end 11000 ms later. The render, mute, config and view
 * setters do nothing here, whereas the SDK draws video and plays sound.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for the Tencent media SDK's VOD player, a decoder that is not rebuilt. It renders
 * nothing and keeps its state (loaded, playing, paused, position). It sends the SDK's event codes
 * through the main looper: 2013 when startPlay has loaded the url, 2004 on each start and 2003 on
 * the first, 2006 at the end. What it plays has a nominal length of NOMINAL_MS.
 */
public class TXVodPlayer {
    public static final int NOMINAL_MS = 15000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener vodListener;
    private ITXLivePlayListener playListener;
    private boolean autoPlay = true;
    private boolean loaded;
    private boolean playing;
    private boolean firstFrame;
    private long positionMs;
    private long startedAt;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            playing = false;
            positionMs = NOMINAL_MS;
            send(2006);
        }
    };

    public TXVodPlayer(Context context) {
    }

    public void setRenderRotation(int rotation) {
    }

    public void setRenderMode(int mode) {
    }

    public void setMute(boolean mute) {
    }

    public void setConfig(TXVodPlayConfig config) {
    }

    public void setPlayerView(TXCloudVideoView view) {
    }

    public void setVodListener(ITXVodPlayListener listener) {
        vodListener = listener;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        playListener = listener;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int startPlay(String url) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        loaded = true;
        positionMs = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    send(2013);
                    if (autoPlay) {
                        resume();
                    }
                }
            }
        });
        return 0;
    }

    public void resume() {
        if (!loaded || playing) {
            return;
        }
        if (positionMs >= NOMINAL_MS) {
            positionMs = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        send(2004);
        if (!firstFrame) {
            firstFrame = true;
            send(2003);
        }
        handler.postDelayed(end, NOMINAL_MS - positionMs);
    }

    public void pause() {
        if (playing) {
            positionMs += SystemClock.uptimeMillis() - startedAt;
            playing = false;
            handler.removeCallbacks(end);
        }
    }

    public void seek(int seconds) {
        boolean wasPlaying = playing;
        pause();
        positionMs = Math.min(seconds * 1000L, NOMINAL_MS);
        if (wasPlaying) {
            resume();
        }
    }

    public int stopPlay(boolean clearLastFrame) {
        pause();
        loaded = false;
        positionMs = 0;
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public float getDuration() {
        return loaded ? NOMINAL_MS / 1000f : 0;
    }

    private void send(final int event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle param = new Bundle();
                if (vodListener != null) {
                    vodListener.onPlayEvent(TXVodPlayer.this, event, param);
                }
                if (playListener != null) {
                    playListener.onPlayEvent(event, param);
                }
            }
        });
    }
}
