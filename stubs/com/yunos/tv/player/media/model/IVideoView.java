// Stand-in for the host TV player's type of this name, which no registry serves: only the members
// the KuRan plug-in calls or overrides (and the getters its host example reads).
package com.yunos.tv.player.media.model;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.youdo.ad.api.ISDKAdControl;
import com.yunos.tv.player.ad.IAdErrorListener;
import com.yunos.tv.player.ad.INotifyListener;
import com.yunos.tv.player.listener.IAdActionListener;
import com.yunos.tv.player.listener.IAdStateChangeListener;
import com.yunos.tv.player.listener.IVideoListener;
import com.yunos.tv.player.listener.OnVideoInfoListener;
import com.yunos.tv.player.listener.OnVideoVipLimitedListener;
import com.yunos.tv.player.media.ActivityStateEnum;
import com.yunos.tv.player.media.IBaseVideo;
import com.yunos.tv.player.media.IMediaPlayer;
import com.yunos.tv.player.media.MediaPlayer;

import java.util.HashMap;

/** The view a player plug-in registers; the host drives playback through it. */
public interface IVideoView {
    void setVideoInfo(Object... values);

    IMediaAdPlayer getAdPlayer();

    boolean isVR();

    boolean isInteraction();

    void setOnAdStateChangeListener(IAdStateChangeListener l);

    void setVideoHolded(boolean holded);

    boolean getVideoHolded();

    void playVideoContent();

    void onAdPlayTime(int msec);

    void preloadDataSource();

    void setAdErrorListener(IAdErrorListener l);

    void setOnNotifyListener(INotifyListener l);

    void onActivityStateChange(ActivityStateEnum state);

    boolean canSmoothChangeDataSource();

    void changeDataSource(int msec, String source, int sourceId, HashMap<String, String> playTypes);

    void setLanguage(String language);

    String getCurrentLanguage();

    String getCurrentPlayUrl();

    boolean setPlaySpeed(float speed);

    boolean isSupportSetPlaySpeed();

    void setOnVipLimitedListener(OnVideoVipLimitedListener l);

    MediaPlayer.Type getMediaPlayerType();

    Object getMediaPlayer();

    long getRadio();

    long getBitRate();

    int getErrorExtend();

    Object getErrorInfoExtend();

    String getCodecInfo();

    void skipAd();

    JSONObject getAdReqParams();

    void setAdActionListener(IAdActionListener listener);

    void start();

    void pause();

    void stopPlayback();

    void release();

    boolean isPlaying();

    void seekTo(int msec);

    int getDuration();

    int getCurrentPosition();

    int getVideoWidth();

    int getVideoHeight();

    View getPlayerView();

    SurfaceView getSurfaceView();

    void setDefinition(int definition, int seekPosition);

    boolean canPause();

    boolean canSeekForward();

    boolean canSeekBackward();

    int getAudioType();

    void setOnAudioInfoListener(IBaseVideo.OnAudioInfoListener l);

    boolean isAdPlaying();

    int getAdRemainTime();

    void setOnAdRemainTimeListener(IBaseVideo.OnAdRemainTimeListener listener);

    void setOnVideoSizeChangeListener(IMediaPlayer.OnVideoSizeChangedListener l);

    void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l);

    void setOnInfoExtendListener(IMediaPlayer.OnInfoExtendListener l);

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener l);

    void setOnErrorListener(IMediaPlayer.OnErrorListener l);

    void setOnInfoListener(IMediaPlayer.OnInfoListener l);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener l);

    void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l);

    void setOnFirstFrameListener(IBaseVideo.OnFirstFrameListener l);

    void setSurfaceCallback(SurfaceHolder.Callback callback);

    void setOnVideoInfoListener(OnVideoInfoListener videoInfoListener);

    void setVideoListener(IVideoListener videoListener);

    void setViewDirection(double dirX, double dirY);

    boolean isAngleReset();

    void setOnVideoRequestTsListener(VideoRequestTsListener listener);

    void setVolume(float volume);

    void setFullScreen(boolean isFullScreen);

    void unFullScreen();

    void fullScreen();

    void setSeeTaMode(boolean mode);

    void setAdControl(ISDKAdControl adControl);

    interface VideoRequestTsListener {
    }
}
