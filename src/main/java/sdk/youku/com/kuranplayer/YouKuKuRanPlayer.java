/*
 * Plays one video item through Android's MediaPlayer inside a SurfaceView, first working out a
 * playable URL from the item's data. setVideoInfo wraps the incoming PlaybackInfo.
 * checkPlayAndFill may pick a definition URL from the detail JSON. prepareVideoInfo then uses that
 * URL, fetches it by id, or refreshes an expired one on an AsyncTask, and readyToPlay posts
 * openVideo to the UI thread. openVideo needs both the playback info and a live surface, and
 * surfaceCreated also calls it when playbackInfoReady is already true. The MediaPlayer callbacks
 * forward to the host's listeners, track currentState and log to VideoLogger; onPrepared starts
 * playback on its own. The ad, VR, language and similar IVideoView members return fixed defaults
 * or do nothing.
 */
package sdk.youku.com.kuranplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.youdo.ad.api.ISDKAdControl;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.common.utils.SystemProp;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.player.ad.IAdErrorListener;
import com.yunos.tv.player.ad.INotifyListener;
import com.yunos.tv.player.data.PlaybackInfo;
import com.yunos.tv.player.entity.Definition;
import com.yunos.tv.player.entity.OttVideoInfo;
import com.yunos.tv.player.error.ErrorType;
import com.yunos.tv.player.error.MediaError;
import com.yunos.tv.player.listener.IAdActionListener;
import com.yunos.tv.player.listener.IAdStateChangeListener;
import com.yunos.tv.player.listener.IVideoListener;
import com.yunos.tv.player.listener.OnDefinitionChangedListener;
import com.yunos.tv.player.listener.OnVideoInfoListener;
import com.yunos.tv.player.listener.OnVideoVipLimitedListener;
import com.yunos.tv.player.log.SLog;
import com.yunos.tv.player.media.ActivityStateEnum;
import com.yunos.tv.player.media.IBaseVideo;
import com.yunos.tv.player.media.IMediaPlayer;
import com.yunos.tv.player.media.MediaType;
import com.yunos.tv.player.media.model.IMediaAdPlayer;
import com.yunos.tv.player.media.model.IVideoView;

import cn.telsarel.core.entry.SdkEntry;
import cn.telsarel.video.VideoUrlResolver;
import cn.telsarel.video.log.VideoLogger;

import java.io.IOException;
import java.util.HashMap;

/**
 * The view is its own output surface: getPlayerView and getSurfaceView both return this, and the
 * MediaPlayer draws into this view's holder.
 */
public class YouKuKuRanPlayer extends SurfaceView implements OnVideoInfoListener, IVideoView {
    private static final String TAG = "YouKuKuRanPlayer";

    /**
     * seekTo tests currentState >= STATE_PREPARED, so the numeric order matters: PREPARED, PLAYING
     * and PLAYBACK_COMPLETED all count as ready to seek, while PREPARING defers the seek.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Changed only through setCurrentState, and release does not reset it; targetState is only
     * written, in start.
     */
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;

    /**
     * Passed to SdkEntry.init in initPlayer together with the application context.
     */
    private String appKey = "YOUR_KR_APP_KEY";
    /**
     * A new instance is made on each openVideo call and set to null by release, so every use
     * checks it for null first.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Starts as an empty KuRanVideoInfo, is replaced when checkPlayAndFill parses detail JSON, and
     * is what videoInfoListener receives in readyToPlay.
     */
    private OttVideoInfo videoInfo = new KuRanVideoInfo();

    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    /**
     * Non-null only between surfaceCreated and surfaceDestroyed; openVideo refuses to open without
     * it.
     */
    private SurfaceHolder surfaceHolder = null;
    /**
     * A host-supplied callback; the internal callback forwards surfaceCreated and surfaceDestroyed
     * to it, but not surfaceChanged.
     */
    private SurfaceHolder.Callback surfaceCallback = null;
    /**
     * Registered on this view's holder in initPlayer; it ties the player's lifetime to the
     * surface.
     */
    private SurfaceHolder.Callback internalSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (SLog.isEnable()) {
                SLog.i(TAG, " surfaceCreated: mPlaybackInfoReady : " + playbackInfoReady + " ,holder : " + holder);
            }
            // Stored before the host callback and openVideo run, because openVideo reads
            // surfaceHolder to attach the display.
            surfaceHolder = holder;

            if (surfaceCallback != null) {
                surfaceCallback.surfaceCreated(holder);
            }

            SLog.d(TAG, "surfaceCreated mPlaybackInfoReady:" + playbackInfoReady);
            // This covers the case where the URL was ready before the surface existed.
            if (playbackInfoReady) {
                openVideo();
            }
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
            if (SLog.isEnable()) {
                SLog.i(TAG, " surfaceChanged: holder : " + holder + " ,format : " + format + " ,width: " + width + " ,height: " + height);
            }

            // Recorded for the current surface only; nothing here resizes the player from them.
            surfaceWidth = width;
            surfaceHeight = height;
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            // Cleared first so that no open can target a surface that is going away.
            surfaceHolder = null;
            if (SLog.isEnable()) {
                SLog.i(TAG, " surfaceDestroyed");
            }

            // With the flag cleared, a surface that comes back does not reopen this item by
            // itself; a new setVideoInfo has to make it ready again.
            playbackInfoReady = false;

            release();

            if (surfaceCallback != null) {
                surfaceCallback.surfaceDestroyed(holder);
            }
        }
    };

    /**
     * Zero until onPrepared or onVideoSizeChanged fills them from the player.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Holds the item's bundle; the resolve steps write the playable URL into it under "uri" and
     * then read it back with getVideoUrl.
     */
    private KuRanPlaybackInfo playbackInfo = null;
    /**
     * True once readyToPlay has run for a fresh item; it is cleared by setVideoInfo, stopPlayback,
     * surfaceDestroyed, and by openVideo when there is no surface.
     */
    private boolean playbackInfoReady = false;

    /**
     * Created lazily in dispatchDraw, and only when the debug surface property is on.
     */
    Paint debugPaint;
    /**
     * Read from the system property once and cached, so changing the property later has no effect
     * on this view.
     */
    String debugSurfaceFlag = null;

    /**
     * The most recent URL-fetch task; it is cancelled when a new prepare starts and in release, so
     * a late result cannot act on a newer item.
     */
    private AsyncTask fetchTask;

    /**
     * When true, the overrides below skip SurfaceView's own detach and visibility handling.
     */
    private boolean ignoreDestroy = false;

    /**
     * -1 means no pending seek; onPrepared uses the value once and then resets it.
     */
    private int seekWhenPrepared = -1;

    /**
     * definition is the one asked for or in use; lastDefinition is the one before it, and
     * onPrepared reports a change only when the two differ.
     */
    private int definition = -1;
    private int lastDefinition = definition;

    /**
     * Both are false until the first onPrepared and only ever set to true.
     */
    private boolean canSeekForward = false;
    private boolean canSeekBackward = false;

    /**
     * Host listeners are read at callback time, so any of them may be set or replaced after the
     * player exists; a null one is just skipped.
     */
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = null;
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = null;
    private IMediaPlayer.OnPreparedListener preparedListener = null;
    private IMediaPlayer.OnErrorListener errorListener = null;
    private IMediaPlayer.OnInfoListener infoListener = null;
    private IMediaPlayer.OnCompletionListener completionListener = null;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;

    private IBaseVideo.OnFirstFrameListener firstFrameListener = null;
    private OnVideoInfoListener videoInfoListener = null;

    private OnDefinitionChangedListener definitionChangedListener;
    private IVideoListener videoListener = null;

    /**
     * Each constructor calls initPlayer so that the SDK and the surface callback are set up
     * however the view is inflated.
     */
    public YouKuKuRanPlayer(Context context) {
        super(context);
        initPlayer();
    }

    public YouKuKuRanPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public YouKuKuRanPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    /**
     * SDK init, the optional debug switch and callback registration share one try block, so an
     * exception from SdkEntry.init also leaves the surface callback unregistered; the exception is
     * only logged.
     */
    public void initPlayer() {
        try {
            if (SLog.isEnable()) {
                SLog.i(TAG, "initPlayer enter");
            }
            SdkEntry.init(getContext().getApplicationContext(), appKey, BusinessConfig.DEBUG);
            if (BusinessConfig.DEBUG) {
                // Debug mode needs both a debug build and the system property set to "true", in
                // any case.
                if ("true".equalsIgnoreCase(SystemProp.get("debug.ottsdk.kr.debug", ""))) {
                    SLog.i(TAG, "initPlayer KRVideoExtensionSDK.setDebug true");
                    SdkEntry.setDebug(true);
                }
            }
            getHolder().addCallback(internalSurfaceCallback);
        } catch (Exception e) {
            SLog.e(TAG, "initPlayer exception : " + e.getMessage());
        }
    }

    /**
     * Must run on each new MediaPlayer before prepareAsync, because openVideo creates a fresh
     * player every time and the old one's listeners go away with it.
     */
    private void initMediaPlayerListeners() {
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (SLog.isEnable()) {
                    SLog.i(TAG, "onBufferingUpdate: " + percent);
                }
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate(mp, percent);
                }
            }
        });

        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (SLog.isEnable()) {
                    SLog.i(TAG, " onInfo: what: " + what + " extra: " + extra + "mCurrentState:" + currentState);
                }
                // After completion, info events are not passed on, so the host sees none from a
                // finished player.
                if (currentState != STATE_PLAYBACK_COMPLETED && infoListener != null) {
                    infoListener.onInfo(mp, what, extra);
                }
                return false;
            }
        });

        // Converts the code with toSdkErrorCode and reports it as SYSTEM_PLAYER_ERROR, with extra
        // as text. Returning false lets MediaPlayer go on to call the completion listener, so the
        // completion handling below also runs after an error.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                SLog.e(TAG, "onError errorCode: " + what + " errorMsg: " + extra);
                notifyError(ErrorType.SYSTEM_PLAYER_ERROR, toSdkErrorCode(what), 0, String.valueOf(extra));

                try {
                    if (playbackInfo != null) {
                        VideoLogger.getInstance().recordOnError(playbackInfo.getVideoId(), playbackInfo.getVideoUrl(), playbackInfo.getVideoOldUrl(), getCurrentPosition(),
                                what);
                    }
                } catch (Exception e) {
                    SLog.e(TAG, "onError recordOnError exception : " + e.getMessage());
                }

                return false;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (SLog.isEnable()) {
                    SLog.i(TAG, " onCompletion: ");
                }

                // Entering this state stops onInfo forwarding and stops onSeekComplete from
                // resuming playback.
                setCurrentState(STATE_PLAYBACK_COMPLETED);

                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }

                try {
                    if (playbackInfo != null) {
                        // The log for this id is written and uploaded at completion, as
                        // stopPlayback also does.
                        VideoLogger.getInstance().recordOnCompletion(playbackInfo.getVideoId());
                        VideoLogger.getInstance().uploadLog(playbackInfo.getVideoId());
                    }
                } catch (Exception e) {
                    SLog.e(TAG, "onCompletion recordOnCompletion exception : " + e.getMessage());
                }
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                SLog.i(TAG, " onPrepare ok");
                if (mp != null) {
                    videoWidth = mp.getVideoWidth();
                    videoHeight = mp.getVideoHeight();
                }

                // playPos is the start position passed to recordOnStart: the pending seek if it
                // was applied, otherwise 0.
                int playPos = 0;
                // The pending seek is applied only when a preparedListener is set, and only if it
                // lies strictly between 0 and the duration. For example, 30000 with a 600000 ms
                // duration seeks to 30000; 700000 is dropped and play starts at 0.
                if (preparedListener != null) {
                    SLog.i(TAG, " onPrepared try seek " + seekWhenPrepared + " duration: " + mp.getDuration());
                    if (seekWhenPrepared > 0 && seekWhenPrepared < mp.getDuration()) {
                        mp.seekTo(seekWhenPrepared);
                        playPos = seekWhenPrepared;
                    }
                    preparedListener.onPrepared(mp);
                }
                // Used once, so a later open does not jump to it again.
                seekWhenPrepared = -1;

                try {
                    if (playbackInfo != null) {
                        VideoLogger.getInstance().recordOnPrepared(playbackInfo.getVideoId(), getDuration());
                    }
                } catch (Exception e) {
                    SLog.e(TAG, "onPrepare recordOnPrepared exception : " + e.getMessage());
                }

                canSeekForward = canSeekBackward = true;

                // After setDefinition, lastDefinition holds the old value, so the change is
                // reported here once the new stream is ready. checkPlayAndFill makes the two
                // equal, so a first open reports nothing.
                if (lastDefinition != definition && definitionChangedListener != null) {
                    SLog.i(TAG, " onPrepared final real set definition: " + definition);
                    definitionChangedListener.onDefinitionChange(true, definition);
                }

                // The player starts itself right after preparing, so the host does not have to
                // call start; currentState moves through PREPARED to PLAYING in this one callback.
                setCurrentState(STATE_PREPARED);

                mp.start();

                setCurrentState(STATE_PLAYING);

                try {
                    if (playbackInfo != null) {
                        VideoLogger.getInstance().recordOnStart(playbackInfo.getVideoId(), playbackInfo.getVideoUrl(), getDuration(), playPos);
                    }
                } catch (Exception e) {
                    SLog.e(TAG, "onPrepare recordOnPrepared exception : " + e.getMessage());
                }
            }
        });

        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                SLog.i(TAG, "onSeekComplete: ");
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete();
                }

                // A seek made while paused resumes playback when it completes, unless playback has
                // already finished.
                if (!isPlaying() && currentState != STATE_PLAYBACK_COMPLETED) {
                    resume();
                }
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Kept so that getVideoWidth and getVideoHeight follow size changes during
                // playback.
                videoWidth = width;
                videoHeight = height;
                SLog.i(TAG, " onVideoSizeChanged width : " + width + " ,height : " + height);
                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChanged(mp, width, height);
                }
            }
        });
    }

    /**
     * Runs only when both playbackInfo and surfaceHolder exist; otherwise it clears the ready flag
     * and returns. A successful call tears down any earlier player and prepares a new one
     * asynchronously, and onPrepared then starts it.
     */
    private void openVideo() {
        if (playbackInfo != null && surfaceHolder != null) {
            // Ask other music players to pause before playback starts
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            getContext().sendBroadcast(i);

            // release also calls videoListener.onVideoStop and cancels fetchTask, so an open
            // always begins from a state with no player.
            release();

            mediaPlayer = new MediaPlayer();
            initMediaPlayerListeners();

            try {
                VideoLogger.getInstance().createLog(playbackInfo.getVideoId());
            } catch (Exception e) {
                YLog.e(TAG, "openVideo createLog : " + e.getMessage());
            }

            try {
                YLog.i(TAG, " openVideo setDataSource videoUrl : " + playbackInfo.getVideoUrl());
                // If this throws, the error is reported but the code still moves to PREPARING and
                // calls prepareAsync, whose IllegalStateException is only logged.
                mediaPlayer.setDataSource(playbackInfo.getVideoUrl());
                mediaPlayer.setDisplay(surfaceHolder);
            } catch (IOException e) {
                YLog.e(TAG, "openVideo setdataSource : " + e.getMessage());
                notifyError(ErrorType.SYSTEM_PLAYER_ERROR, toSdkErrorCode(MediaPlayer.MEDIA_ERROR_IO), 0, e.getMessage());
            }

            setCurrentState(STATE_PREPARING);

            try {
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException e) {
                YLog.e(TAG, "openVideo prepareAsync : " + e.getMessage());
            }
        } else {
            SLog.e(TAG, " openVideo on play failed playback info: " + playbackInfo + " surface holder: " + surfaceHolder);
            playbackInfoReady = false;
        }
    }

    @Override
    public void setVideoInfo(Object... values) {
        if (SLog.isEnable()) {
            SLog.i(TAG, " setVideoInfo info object: " + values.toString());
        }

        // Cleared at once, so a surfaceCreated during the fetch does not open before readyToPlay
        // sets the flag again.
        playbackInfoReady = false;

        if (values[0] instanceof PlaybackInfo) {
            try {
                PlaybackInfo pbi = (PlaybackInfo) values[0];
                if (SLog.isEnable()) {
                    SLog.i(TAG, "setVideoInfo playbackInfo : " + pbi);
                }
                // Wrapped in a new KuRanPlaybackInfo, so the fill and resolve steps write into
                // this wrapper.
                playbackInfo = new KuRanPlaybackInfo(pbi.getBundle());
            } catch (Exception e) {
                SLog.e(TAG, "setVideoInfo mPlaybackInfo  exception : " + e.getMessage());
                playbackInfo = null;
            }
        }

        if (playbackInfo == null) {
            SLog.e(TAG, " setVideoInfo mPlaybackInfo is null: ");
            notifyError(ErrorType.DATA_ERROR, 400, 0, "no vid");
            return;
        }

        // When both id and URL are empty, the error is reported but the method still goes on to
        // prepareVideoInfo.
        if (TextUtils.isEmpty(playbackInfo.getVideoId()) && TextUtils.isEmpty(playbackInfo.getVideoUrl())) {
            SLog.e(TAG, " setVideoInfo invalid vid or url ");
            notifyError(ErrorType.DATA_ERROR, 400, 0, "invalid vid");
        }

        prepareVideoInfo(false);
    }

    /**
     * Errors are labelled FROM_KR_TV; with no errorListener they are dropped silently.
     */
    private void notifyError(ErrorType errorType, int errorCode, int intValue, String stringValue) {
        MediaError error = new MediaError(MediaType.FROM_KR_TV, errorType, errorCode, intValue, stringValue);

        if (errorListener != null) {
            errorListener.onError(error);
        }
    }

    /**
     * Sets up the URL and definition for a new item. With no detail JSON, videoInfo is reset to
     * empty and both definition fields stay as they were. If parsing throws, the error is only
     * logged and the fields keep whatever they held.
     */
    private void checkPlayAndFill() {
        if (playbackInfo == null) {
            SLog.e(TAG, "checkPlayAndFill mPlaybackInfo == null .");
        } else {
            // The URL passed in is saved under the old-URL key before anything replaces "uri", so
            // the logs keep the original.
            playbackInfo.putString(KuRanPlaybackInfo.KEY_KR_VIDEO_OLD_URL, playbackInfo.getVideoUrl());

            String videoDetailInfo = playbackInfo.getString("kuran_video_detail", "");
            if (SLog.isEnable()) {
                SLog.i(TAG, "checkPlayAndFill videoDetailInfo : " + videoDetailInfo);
            }

            if (!TextUtils.isEmpty(videoDetailInfo)) {
                try {
                    KuRanVideoDetail kuRanVideoDetail = JSON.parseObject(videoDetailInfo, KuRanVideoDetail.class);
                    if (BusinessConfig.DEBUG) {
                        SLog.d(TAG, "kuRanVideoDetail : " + kuRanVideoDetail.toString());
                    }

                    videoInfo = new KuRanVideoInfo(kuRanVideoDetail);

                    final int playDefinition = playbackInfo.getDefinition();

                    // Looks up the entry matching the definition stored in playbackInfo; a null
                    // result means the detail has none for it.
                    Definition requestDefinition = videoInfo.getDefinition("default", playDefinition);
                    if (SLog.isEnable()) {
                        SLog.i(TAG, "checkPlayAndFill playDefinition : " + playDefinition);
                    }

                    if (requestDefinition != null) {
                        if (SLog.isEnable()) {
                            SLog.i(TAG, "checkPlayAndFill videoDetailInfo url : " + requestDefinition.getUrl());
                        }

                        // An entry with an empty URL keeps the current "uri" but still decides the
                        // definition below.
                        if (!TextUtils.isEmpty(requestDefinition.getUrl())) {
                            playbackInfo.putString("uri", requestDefinition.getUrl());
                            playbackInfo.putString(KuRanPlaybackInfo.KEY_KR_VIDEO_OLD_URL, requestDefinition.getUrl());
                        }

                        // Setting both fields to the same value marks this as the starting
                        // definition, so onPrepared does not announce a change.
                        definition = requestDefinition.definition;
                        lastDefinition = requestDefinition.definition;
                    } else {
                        if (SLog.isEnable()) {
                            SLog.i(TAG, "checkPlayAndFill no find definition url : ");
                        }

                        // With no matching entry, the requested definition is kept as if it were
                        // in use.
                        definition = playDefinition;
                        lastDefinition = playDefinition;
                    }
                } catch (Exception e) {
                    SLog.e(TAG, "checkPlayAndFill exception : " + e.getMessage());
                }
            } else {
                videoInfo = new KuRanVideoInfo();
            }
        }
    }

    /**
     * Same selection as checkPlayAndFill, but it reuses the videoInfo already parsed instead of
     * reading the detail JSON again, and leaves lastDefinition as setDefinition kept it, so
     * onPrepared can report the change.
     */
    private void checkPlayAndFillForChangeDefinition() {
        if (playbackInfo == null || videoInfo == null) {
            SLog.e(TAG, "checkPlayAndFill4ChangeDefinition mPlaybackInfo == null .");
        } else {
            final int playDefinition = playbackInfo.getDefinition();
            Definition requestDefinition = videoInfo.getDefinition("default", playDefinition);

            if (SLog.isEnable()) {
                SLog.i(TAG, "checkPlayAndFill4ChangeDefinition playDefinition : " + playDefinition);
            }

            if (requestDefinition != null) {
                if (SLog.isEnable()) {
                    SLog.i(TAG, "checkPlayAndFill4ChangeDefinition videoDetailInfo url : " + requestDefinition.getUrl());
                }

                if (!TextUtils.isEmpty(requestDefinition.getUrl())) {
                    playbackInfo.putString("uri", requestDefinition.getUrl());
                    playbackInfo.putString(KuRanPlaybackInfo.KEY_KR_VIDEO_OLD_URL, requestDefinition.getUrl());
                }

                definition = requestDefinition.definition;
            } else {
                if (SLog.isEnable()) {
                    SLog.i(TAG, "checkPlayAndFill4ChangeDefinition no find definition url : ");
                }

                definition = playDefinition;
            }
        }
    }

    private void prepareVideoInfo(final boolean isChangeDefinition) {
        // Fills the URL first, then takes one of three paths. With no URL, a background task
        // fetches one by video id. A URL that has not expired goes straight to readyToPlay. An
        // expired URL is refreshed in the background. A fetch that returns empty reports
        // DNA_UPS_ERROR instead of playing.
        if (playbackInfo == null) {
            SLog.e(TAG, "prepareVideoInfo mPlaybackInfo is null");
        } else {
            if (isChangeDefinition) {
                checkPlayAndFillForChangeDefinition();
            } else {
                checkPlayAndFill();
            }

            // Read only after the fill step, because that step may have replaced "uri".
            final String videoId = playbackInfo.getVideoId();
            final String videoUrl = playbackInfo.getVideoUrl();

            SLog.i(TAG, "prepareVideoInfo  video id: " + videoId + " videoUrl: " + videoUrl);

            // A fetch still running for the earlier item or definition must not fill in this one.
            if (fetchTask != null) {
                fetchTask.cancel(true);
            }

            try {
                if (TextUtils.isEmpty(videoUrl)) {
                    // doInBackground runs off the UI thread and onPostExecute on it. A cancelled
                    // AsyncTask does not call onPostExecute, which is why cancelling fetchTask
                    // discards stale results.
                    fetchTask = new AsyncTask<String, Void, String>() {

                        @Override
                        protected String doInBackground(String... params) {
                            SLog.i(TAG, "prepareVideoInfo videoUrl is null .doInBackground : ");
                            // videoId is captured when the task is made, so the fetch is for the
                            // item that was current then.
                            return VideoUrlResolver.resolvePlayUrlById(videoId);
                        }

                        @Override
                        protected void onPostExecute(String videoUrl) {
                            onUrlResolved(videoUrl);
                        }

                        protected void onUrlResolved(String videoUrl) {
                            // Before readyToPlay runs, the fetched URL is written back as "uri" so
                            // that openVideo reads it.
                            if (!TextUtils.isEmpty(videoUrl)) {
                                if (playbackInfo != null) {
                                    playbackInfo.putString("uri", videoUrl);
                                }
                                SLog.i(TAG, "prepareVideoInfo videoUrl is null .get newVideoUrl : " + videoUrl);
                                readyToPlay(isChangeDefinition);
                            } else {
                                SLog.e(TAG, "prepareVideoInfo vieoUrl is empty, 获取防盗链失败");
                                notifyError(ErrorType.DNA_UPS_ERROR, 400, 0, "invalid vid");
                            }
                        }
                    }.execute(String.valueOf(0));
                } else {
                    // A non-expired URL takes the direct path, with no background work.
                    boolean urlExpired = VideoUrlResolver.isUrlExpired(videoUrl);
                    if (!urlExpired) {
                        readyToPlay(isChangeDefinition);
                    } else {
                        fetchTask = new AsyncTask<String, Void, String>() {
                            @Override
                            protected String doInBackground(String... params) {
                                SLog.i(TAG, "prepareVideoInfo is isExpired .doInBackground : ");
                                // The refresh gets both the stale URL and the id.
                                return VideoUrlResolver.resolvePlayUrl(videoUrl, videoId);
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                onUrlResolved(result);
                            }

                            protected void onUrlResolved(String newVideoUrl) {
                                if (!TextUtils.isEmpty(newVideoUrl)) {
                                    if (playbackInfo != null) {
                                        playbackInfo.putString("uri", newVideoUrl);
                                    }
                                    SLog.i(TAG, "prepareVideoInfo videoUrl is isExpired .get newVideoUrl : " + newVideoUrl);
                                    readyToPlay(isChangeDefinition);
                                } else {
                                    SLog.e(TAG, "prepareVideoInfo videoUrl is isExpired 获取防盗链失败");
                                    notifyError(ErrorType.DNA_UPS_ERROR, 400, 0, "invalid vid");
                                }
                            }
                        }.execute(String.valueOf(0));
                    }
                }
            } catch (Exception e) {
                SLog.e(TAG, "prepareVideoInfo exception : " + e.getMessage());
            }
        }
    }

    /**
     * Always posts to this view's queue, so openVideo runs on the UI thread on both the direct and
     * background paths. A definition change skips the info callback and leaves playbackInfoReady
     * as it was.
     */
    private void readyToPlay(final boolean isChangeDefinition) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isChangeDefinition) {
                    if (videoInfoListener != null) {
                        videoInfoListener.onVideoInfoReady(videoInfo);
                    }
                    // Set before openVideo, which clears it again if the surface does not exist
                    // yet.
                    playbackInfoReady = true;
                }
                SLog.d(TAG, "readyToPlay mPlaybackInfoReady:" + playbackInfoReady);
                openVideo();
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (BusinessConfig.DEBUG) {
            if (debugSurfaceFlag == null) {
                debugSurfaceFlag = SystemProp.get("debug.ottsdk.surface", "");
            }
            if ("1".equalsIgnoreCase(debugSurfaceFlag)) {
                if (debugPaint == null) {
                    debugPaint = new Paint();
                }
                int width = getWidth();
                int height = getHeight();
                SLog.d("OttSurfaceView", "dispatchDraw width=" + width + " height=" + height);
                debugPaint.setColor(Color.RED);
                debugPaint.setStyle(Paint.Style.STROKE);
                debugPaint.setStrokeWidth(5);
                canvas.drawRect(0, 0, width, height, debugPaint);
            }
        }
    }

    /**
     * Lets the host keep the view in a layout change; while set, detach and visibility events do
     * not reach SurfaceView.
     */
    public void setIgnoreDestroy(boolean ignoreDestroy) {
        this.ignoreDestroy = ignoreDestroy;
    }

    @Override
    protected void onDetachedFromWindow() {
        // When ignoreDestroy is set, SurfaceView's detach handling, which normally releases its
        // surface, is not run.
        if (!ignoreDestroy) {
            super.onDetachedFromWindow();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (!ignoreDestroy) {
            super.onWindowVisibilityChanged(visibility);
        }
    }

    public boolean getIgnoreDestroy() {
        return ignoreDestroy;
    }

    /**
     * Public and without checks, so any caller can move the state; seekTo, isPlayable, onInfo and
     * onSeekComplete all act on it.
     */
    public void setCurrentState(int state) {
        SLog.d(TAG, "setCurrentState" + state);
        currentState = state;
    }

    @Override
    public IMediaAdPlayer getAdPlayer() {
        return null;
    }

    @Override
    public boolean isVR() {
        return false;
    }

    @Override
    public boolean isInteraction() {
        return false;
    }

    @Override
    public void setOnAdStateChangeListener(IAdStateChangeListener l) {

    }

    @Override
    public void setVideoHolded(boolean holded) {

    }

    @Override
    public boolean getVideoHolded() {
        return false;
    }

    @Override
    public void playVideoContent() {

    }

    @Override
    public void onAdPlayTime(int msec) {

    }

    @Override
    public void preloadDataSource() {

    }

    @Override
    public void setAdErrorListener(IAdErrorListener l) {

    }

    @Override
    public void setOnNotifyListener(INotifyListener l) {

    }

    @Override
    public void onActivityStateChange(ActivityStateEnum state) {

    }

    @Override
    public boolean canSmoothChangeDataSource() {
        return false;
    }

    @Override
    public void changeDataSource(int msec, String source, int sourceId, HashMap<String, String> playTypes) {

    }

    @Override
    public void setLanguage(String language) {

    }

    @Override
    public String getCurrentLanguage() {
        return null;
    }

    @Override
    public String getCurrentPlayUrl() {
        // Reflects the latest URL the fill and resolve steps stored, and is null before any item
        // is set.
        return playbackInfo != null ? playbackInfo.getVideoUrl() : null;
    }

    @Override
    public boolean setPlaySpeed(float speed) {
        // Playback speed is not supported; the request is only logged and false is returned.
        SLog.i(TAG, " set play speed: " + speed);
        return false;
    }

    @Override
    public boolean isSupportSetPlaySpeed() {
        return false;
    }

    @Override
    public void setOnVipLimitedListener(final OnVideoVipLimitedListener l) {

    }

    @Override
    public com.yunos.tv.player.media.MediaPlayer.Type getMediaPlayerType() {
        return com.yunos.tv.player.media.MediaPlayer.Type.KR_PLAYER;
    }

    @Override
    public Object getMediaPlayer() {
        return mediaPlayer;
    }

    @Override
    public long getRadio() {
        return 0;
    }

    @Override
    public long getBitRate() {
        return 0;
    }

    @Override
    public int getErrorExtend() {
        return 0;
    }

    @Override
    public Object getErrorInfoExtend() {
        return null;
    }

    @Override
    public String getCodecInfo() {
        return null;
    }

    @Override
    public void skipAd() {

    }

    @Override
    public JSONObject getAdReqParams() {
        return null;
    }

    public Object getFirstFrameReportInfo() {
        return null;
    }

    @Override
    public void setAdActionListener(IAdActionListener listener) {

    }

    public long getSourceBitrate() {
        return 0;
    }

    public String getNetSourceURL() {
        return null;
    }

    public String getHttpHeader() {
        return null;
    }

    @Override
    public void start() {
        if (SLog.isEnable()) {
            SLog.i(TAG, "start enter");
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }

        try {
            if (playbackInfo != null) {
                VideoLogger.getInstance().recordOnStart(playbackInfo.getVideoId(), playbackInfo.getVideoUrl(), getDuration(), getCurrentPosition());
            }
        } catch (Exception e) {
            SLog.e(TAG, "start recordOnStart exception : " + e.getMessage());
        }

        targetState = STATE_PLAYING;
        setCurrentState(STATE_PLAYING);

        if (videoListener != null && isPlayable()) {
            videoListener.onVideoStart(false, 0);
        }
    }

    private boolean isPlayable() {
        // True for PREPARED, PLAYING and PLAYBACK_COMPLETED with a live player.
        return (mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING);
    }

    /**
     * Unlike start, this changes no state and writes no log; onSeekComplete uses it to continue
     * after a seek.
     */
    public void resume() {
        if (SLog.isEnable()) {
            SLog.i(TAG, "resume enter");
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (SLog.isEnable()) {
            SLog.i(TAG, "pause enter");
        }

        if (mediaPlayer != null) {
            mediaPlayer.pause();

            try {
                if (playbackInfo != null) {
                    VideoLogger.getInstance().recordOnPause(playbackInfo.getVideoId(), getCurrentPosition());
                }
            } catch (Exception e) {
                SLog.e(TAG, "pause recordOnPause exception : " + e.getMessage());
            }
        }
    }

    @Override
    public void stopPlayback() {
        // Taken before release, since getCurrentPosition returns 0 once the player is gone.
        final int currentPosition = getCurrentPosition();
        if (SLog.isEnable()) {
            SLog.i(TAG, "stopPlayback enter : currpos " + currentPosition);
        }

        playbackInfoReady = false;

        release();

        try {
            if (playbackInfo != null) {
                VideoLogger.getInstance().recordOnStop(playbackInfo.getVideoId(), currentPosition);
                VideoLogger.getInstance().uploadLog(playbackInfo.getVideoId());
            }
        } catch (Exception e) {
            SLog.e(TAG, "release recordOnStop exception : " + e.getMessage());
        }
    }

    @Override
    public void release() {
        if (videoListener != null) {
            videoListener.onVideoStop(false, 0);
        }
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            SLog.i(TAG, "stopplayback mMediaPlayer release()");
        }

        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(int msec) {
        if (SLog.isEnable()) {
            SLog.i(TAG, " seekTo: " + msec);
        }

        if (mediaPlayer != null) {
            if (currentState >= STATE_PREPARED) {
                SLog.i(TAG, " seek success");
                // The position before the jump is logged together with the target.
                final int currentPosition = getCurrentPosition();
                mediaPlayer.seekTo(msec);

                try {
                    if (playbackInfo != null) {
                        VideoLogger.getInstance().recordOnSeek(playbackInfo.getVideoId(), currentPosition, msec);
                    }
                } catch (Exception e) {
                    SLog.e(TAG, "seekto recordOnSeek exception : " + e.getMessage());
                }

            } else {
                SLog.i(TAG, " seek mSeekWhenPrepared");
                seekWhenPrepared = msec;
            }
        } else {
            SLog.w(TAG, "seeTo invoke before mediaPlayer is created!");
        }

    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getVideoWidth() {
        SLog.i(TAG, " video width: " + videoWidth);
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        SLog.i(TAG, " video height: " + videoHeight + " player: " + mediaPlayer);
        return videoHeight;
    }

    @Override
    public View getPlayerView() {
        return this;
    }

    @Override
    public SurfaceView getSurfaceView() {
        return this;
    }

    @Override
    public void setDefinition(int definition, int seekPosition) {
        SLog.i(TAG, " set definition: " + definition + " cur position: " + seekPosition + " ,mLastDefinition : " + lastDefinition + " ,mCurrentDefinition : " + this.definition);

        lastDefinition = this.definition;
        this.definition = definition;
        seekWhenPrepared = seekPosition;

        if (mediaPlayer != null && playbackInfo != null) {
            // The request is written into the bundle before preparing, so the fill step looks it
            // up.
            playbackInfo.putInt("definition", definition);
            prepareVideoInfo(true);
        }
    }

    @Override
    public boolean canPause() {
        return mediaPlayer != null;
    }

    @Override
    public boolean canSeekForward() {
        return canSeekForward;
    }

    @Override
    public boolean canSeekBackward() {
        return canSeekBackward;
    }

    @Override
    public int getAudioType() {
        return -1;
    }

    @Override
    public void setOnAudioInfoListener(IBaseVideo.OnAudioInfoListener l) {

    }

    @Override
    public boolean isAdPlaying() {
        return false;
    }

    @Override
    public int getAdRemainTime() {
        return 0;
    }

    @Override
    public void setOnAdRemainTimeListener(IBaseVideo.OnAdRemainTimeListener listener) {

    }

    @Override
    public void setOnVideoSizeChangeListener(IMediaPlayer.OnVideoSizeChangedListener l) {
        videoSizeChangedListener = l;
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        bufferingUpdateListener = l;
    }

    @Override
    public void setOnInfoExtendListener(IMediaPlayer.OnInfoExtendListener l) {

    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        infoListener = l;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    @Override
    public void setOnFirstFrameListener(IBaseVideo.OnFirstFrameListener l) {
        firstFrameListener = l;
    }

    @Override
    public void setSurfaceCallback(SurfaceHolder.Callback callback) {
        SLog.d(TAG, "setSurfaceCallback:" + callback);
        surfaceCallback = callback;
    }

    public void setOnDefinitionChangedListener(OnDefinitionChangedListener l) {
        definitionChangedListener = l;
    }

    @Override
    public void setOnVideoInfoListener(OnVideoInfoListener videoInfoListener) {
        this.videoInfoListener = videoInfoListener;
    }

    @Override
    public void setVideoListener(IVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    @Override
    public void setViewDirection(double dirX, double dirY) {

    }

    @Override
    public boolean isAngleReset() {
        return false;
    }

    @Override
    public void setOnVideoRequestTsListener(IVideoView.VideoRequestTsListener listener) {

    }

    // Maps a system player error code into the SDK error code range
    public static int toSdkErrorCode(int errorCode) {
        int code;
        if (errorCode >= 0) {
            code = 110000000 + errorCode;
        } else {
            code = 111000000 - errorCode;
        }
        SLog.i(TAG, " convert errorCode " + errorCode + " to sdkCode " + code);
        return code;
    }

    @Override
    public void setVolume(float volume) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void setFullScreen(boolean isFullScreen) {

    }

    @Override
    public void unFullScreen() {

    }

    @Override
    public void fullScreen() {
    }

    @Override
    public void setSeeTaMode(boolean mode) {

    }

    @Override
    public void setAdControl(ISDKAdControl adControl) {

    }

    @Override
    public void onVideoInfoReady(OttVideoInfo ottVideoInfo) {

    }

}
