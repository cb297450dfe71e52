// Stand-in for the host TV player's type of this name, which no registry serves: only the members
// the KuRan plug-in calls or overrides (and the getters its host example reads).
package com.yunos.tv.player.media;

import com.yunos.tv.player.error.MediaError;

/** Listener types only; the player hands over its own media player object as {@code mp}. */
public interface IMediaPlayer {
    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(Object mp, int width, int height);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(Object mp, int percent);
    }

    interface OnPreparedListener {
        void onPrepared(Object mp);
    }

    interface OnErrorListener {
        boolean onError(MediaError error);
    }

    interface OnInfoListener {
        boolean onInfo(Object mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(Object mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnInfoExtendListener {
    }
}
