/*
 * Registers a player plugin under type id 14 with OTTPlayerPluginManager the first time the
 * service is bound, doing the work on a one-shot background HandlerThread. onBind starts that
 * thread, posts initPlayer to it and returns the local binder at once, so registration may still
 * be running when the caller gets the binder. initPlayer registers a video view class, meta info
 * and a play-info setter, then sets the static initialized flag that later binds check to skip
 * setup. onStartCommand only logs.
 */
package sdk.youku.com.kuranplayer.plugin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.yunos.tv.entity.ProgramRBO;
import com.yunos.tv.entity.SequenceRBO;
import com.yunos.tv.player.data.PlaybackInfo;
import com.yunos.tv.player.log.SLog;
import com.yunos.tv.player.plugin.OTTPlayerPluginManager;
import com.yunos.tv.player.plugin.PluginMetaInfo;
import com.yunos.tv.player.plugin.PluginPlayInfoSetter;

import java.util.List;

import sdk.youku.com.kuranplayer.KuRanPlaybackInfo;
import sdk.youku.com.kuranplayer.YouKuKuRanPlayer;

public class KuRanPlayerInitService extends Service {
    public static String logTag = "KuRanPlayerInitService";
    private final IBinder binder = new LocalBinder();
    /**
     * Static, so it outlives one service instance: 0 until initPlayer finishes, then 1 for the
     * rest of the process.
     */
    private static int initialized = 0;
    private Handler handler ;

    @Override
    public IBinder onBind(Intent intent) {
        SLog.i(logTag, "init KuRan Player, onBind: ") ;
        // The flag is only set once the posted task has run, so a second bind that arrives before
        // then starts another thread and registers again.
        if(initialized==1) {
            SLog.e(logTag, "skip init kuran plyaer because already inited.") ;
            return binder ;
        } else {
            final HandlerThread thread = new HandlerThread(logTag, 1);
            thread.start();
            handler = new Handler(thread.getLooper());
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Catching Throwable, not only Exception, keeps the quit below reachable, so
                    // the thread's looper still stops after a failed init.
                    try {
                        initPlayer(getApplicationContext());
                    } catch (Throwable e) {
                        SLog.e("Init", "Error when init kuran plugin!!!!", e);
                    }
                    // The thread only runs this one task.
                    thread.quit();
                }
            });

            return binder ;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SLog.i(logTag, "init KuRan Player, onStartCommand: ") ;
        // START_NOT_STICKY asks the system not to recreate the service after it is killed; setup
        // happens in onBind, not here.
        return START_NOT_STICKY;
    }

    private static void initPlayer(Context ctx){
        SLog.i(logTag, "initControl  init threadId=" + Thread.currentThread().getId());
        registerPlugins();
        // Set after registerPlugins returns even when its registrations threw, since that method
        // catches and logs the exception itself; a later bind will then not retry.
        initialized = 1;
    }

    private static void registerPlugins() {
        try{
            // All three registrations use the same key 14, which ties the view class, meta info
            // and setter to one plugin type.
            OTTPlayerPluginManager.getInstance().registerVideoView(14, YouKuKuRanPlayer.class);
            SLog.i(logTag, " add kuran player success") ;
            OTTPlayerPluginManager.getInstance().registerBasicInfo(14, new PluginMetaInfo() {
                @Override
                public String getTypeName() {
                    return "KuRanPlayer";
                }

                @Override
                public String getSdkVersion() {
                    return "dummy_version";
                }

                @Override
                public String getIdentification() {
                    return "";
                }
            });

            OTTPlayerPluginManager.getInstance().registerPlayInfoSetter(14, new PluginPlayInfoSetter() {
                @Override
                public PlaybackInfo createPlaybackInfo() throws Exception {
                    // Returns a new KuRanPlaybackInfo on each call.
                    return new KuRanPlaybackInfo();
                }

                @Override
                public void setupPreviewPlaybackInfo(PlaybackInfo playbackInfo, Object object) {

                }

                // Only logs; playbackInfo is left unchanged.
                @Override
                public void setupVideoPlaybackInfo(PlaybackInfo playbackInfo, Object sourceInfo, Object playInfo, int i) {
                    if (sourceInfo != null && sourceInfo instanceof ProgramRBO) {
                        SequenceRBO rbo = (SequenceRBO) sourceInfo;
                        if (rbo.neteaseInfo != null) {
                            SLog.i(logTag, " add kuran info success: ") ;
                        }
                    }
                }

                @Override
                public void setupPlaybackInfoAfterLogin(PlaybackInfo playbackInfo, Object object, List<Object> list) {

                }
            });
        }catch (Exception e){
            SLog.e(logTag, "Kuran player view register failed", e);
        }
    }

    /**
     * Gives clients bound in the same process direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        KuRanPlayerInitService getService() {
            return KuRanPlayerInitService.this;
        }
    }
}
