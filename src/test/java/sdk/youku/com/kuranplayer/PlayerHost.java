/*
 * Starts a BackendStandIn, points the SDK's base URL at it, and makes every Robolectric media
 * source report a 60000 ms duration. It then binds the plug-in init service and waits for the type
 * 14 setter to register. createView builds the registered view by reflection, attaches listeners
 * that append each callback name to events, and fires surfaceCreated itself. The wait helpers all
 * go through waitFor, which idles the main looper between checks so posted work and network
 * replies can land.
 */
package sdk.youku.com.kuranplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.player.data.PlaybackInfo;
import com.yunos.tv.player.entity.OttVideoInfo;
import com.yunos.tv.player.error.MediaError;
import com.yunos.tv.player.listener.IVideoListener;
import com.yunos.tv.player.listener.OnDefinitionChangedListener;
import com.yunos.tv.player.listener.OnVideoInfoListener;
import com.yunos.tv.player.media.IMediaPlayer;
import com.yunos.tv.player.media.model.IVideoView;
import com.yunos.tv.player.plugin.OTTPlayerPluginManager;
import com.yunos.tv.player.plugin.PluginPlayInfoSetter;

import cn.telsarel.backend.BackendStandIn;
import cn.telsarel.core.entry.SdkEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import sdk.youku.com.kuranplayer.plugin.KuRanPlayerInitService;

/**
 * Does the host TV player's part, as the host does it, for the start example and the tests: the
 * backend stand-in on a free localhost port, the plug-in service bound, the type-14 view created
 * in an Activity with its surface, and every host callback kept (and printed) in order.
 */
public class PlayerHost {
    /**
     * The duration every media source reports. Tests compare getDuration against it.
     */
    public static final int DURATION = 60000;
    public final BackendStandIn backend;
    /**
     * Synchronized so that adds and reads from different threads are each locked.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public IVideoView view;
    private final boolean print;

    public PlayerHost(boolean print) throws Exception {
        this.print = print;
        backend = BackendStandIn.start(0);
        // Set before the plug-in service is bound and the SDK started, so their requests go to
        // this backend.
        System.setProperty("telsarel.test.url", backend.getBaseUrl());
        System.setProperty("debug.ottsdk.kr.debug", "true");
        BusinessConfig.DEBUG = true;
        // MediaInfo takes a duration and a preparation delay. A delay of 0 lets players prepare as
        // soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        Robolectric.buildService(KuRanPlayerInitService.class).create().get().onBind(new Intent());
        // The setter for type 14 shows that the plug-in has registered; setter() and createView
        // depend on it.
        waitFor(() -> OTTPlayerPluginManager.getInstance().getPlayInfoSetter(14) != null);
    }

    public PluginPlayInfoSetter setter() {
        return OTTPlayerPluginManager.getInstance().getPlayInfoSetter(14);
    }

    /** Creates the registered view in an Activity, listens to it and signals its surface. */
    public IVideoView createView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view class is built by reflection through its Context constructor, with the Activity
        // as context.
        view = (IVideoView) OTTPlayerPluginManager.getInstance().getVideoView(14)
                .getConstructor(Context.class).newInstance(activity);
        activity.setContentView(view.getPlayerView());
        view.setVideoListener(new IVideoListener() {
            @Override
            public void onVideoStart(boolean isAd, int extra) {
                event("onVideoStart");
            }

            @Override
            public void onVideoStop(boolean isAd, int extra) {
                event("onVideoStop");
            }
        });
        view.setOnVideoInfoListener(new OnVideoInfoListener() {
            @Override
            public void onVideoInfoReady(OttVideoInfo videoInfo) {
                event("onVideoInfoReady");
            }
        });
        view.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(Object mp) {
                event("onPrepared");
            }
        });
        view.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaError error) {
                event("onError " + error.getErrorType() + " " + error.getCode() + " " + error.getMessage());
                return true;
            }
        });
        view.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(Object mp) {
                event("onCompletion");
            }
        });
        ((YouKuKuRanPlayer) view).setOnDefinitionChangedListener(new OnDefinitionChangedListener() {
            @Override
            public void onDefinitionChange(boolean success, int definition) {
                event("onDefinitionChange " + definition);
            }
        });
        // The fake holder does not call surfaceCreated itself, so the view's callbacks are fired
        // here. Iterating over a copy lets a callback add or remove callbacks without disturbing
        // the loop.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view.getSurfaceView()).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return view;
    }

    /** A PlaybackInfo from the registered setter; null values are left out. */
    public PlaybackInfo playbackInfo(String id, String url, String detail, Integer definition) throws Exception {
        PlaybackInfo info = setter().createPlaybackInfo();
        if (id != null) {
            // The key "filed_id" is used exactly as written here.
            info.putString("filed_id", id);
        }
        if (url != null) {
            info.putString("uri", url);
        }
        if (detail != null) {
            info.putString("kuran_video_detail", detail);
        }
        if (definition != null) {
            info.putInt("definition", definition);
        }
        return info;
    }

    /** Starts the SDK in debug mode as the player does, and waits for its init report. */
    public void startSdk(String appKey) {
        SdkEntry.setDebug(true);
        SdkEntry.init(RuntimeEnvironment.getApplication(), appKey, true);
        waitForInit();
    }

    /** Waits for the backend to take the init report, which follows the aid. */
    public void waitForInit() {
        waitFor(() -> !backend.getReceived("/sdk/init").isEmpty());
    }

    public void waitForEvent(final String event) {
        waitFor(() -> events.contains(event));
    }

    /** The data header of each /sdk/log request the backend took, parsed. */
    public List<JSONObject> logs() {
        List<JSONObject> logs = new ArrayList<>();
        for (BackendStandIn.Received request : backend.getReceived("/sdk/log")) {
            // Each log's body is the "data" header of its request, parsed in the order the backend
            // received them.
            logs.add(JSON.parseObject(request.headers.get("data")));
        }
        return logs;
    }

    /** Waits for a log holding the value under the key and returns it. */
    public JSONObject waitForLog(String key, String value) {
        // A one-element array, because the lambda cannot assign a local variable. Each pass scans
        // every log and keeps the last match, and a non-null value argument is required.
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            for (JSONObject log : logs()) {
                if (value.equals(log.getString(key))) {
                    found[0] = log;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        // A condition already true on the first call returns at once. The ten-second limit is
        // checked only after a false result.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Idling runs work posted to the main thread, and the short sleep gives background
                // threads time to finish.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            // Assertion failures from the condition pass through unchanged; other exceptions are
            // wrapped so callers need not declare them.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void event(String event) {
        events.add(event);
        if (print) {
            System.out.println("host callback: " + event);
        }
    }
}
