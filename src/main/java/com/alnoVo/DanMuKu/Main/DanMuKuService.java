/*
 * Runs the overlay for one launched game. onCreate sets up the view manager, each start command
 * copies the game's extras into the static state and asks for the game's zone, and onDestroy tears
 * the views down. The state is a single static object, so every start overwrites it, and any code
 * can read it while the service lives. The zone request only logs its failures here; its reply is
 * handled elsewhere.
 */
package com.alnoVo.DanMuKu.Main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.protobuf.InvalidProtocolBufferException;
import com.garrofen.utils.log.Logger;
import com.protocol.bbs.Protocol;
import com.protocol.message.GameSoftProto;
import com.alnoVo.DanMuKu.forum.ForumRequest;
import com.alnoVo.net.http.ResultListener;

/**
 * The overlay's service, started by AppLauncher for the game it launches. The overlay shows while
 * it runs; the game's extras from its intent are kept in state.
 */
public class DanMuKuService extends Service {

    /**
     * Shared by all instances and kept after the service stops; a start that lacks an extra sets
     * that field to null or to its default.
     */
    public static State state = new State();

    /** The game the overlay runs over, as the starting intent gave it. */
    public static class State {
        public String gamePkgName;
        public String gameAppName;
        /** -1 when the intent names no plugin */
        public int gamePluginUid = -1;
        public GameSoftProto.GameSoftData gameSoftData;
        public int gameFloatViewControl;
        public String gameSpeedWording;
        /** the topic of the game's zone, from the last zone reply */
        public Protocol.Topic lastTopic;
    }

    /** Logs a zone that did not open. */
    private static final ResultListener ZONE_LISTENER = new ResultListener() {
        public void onStart() {
            Logger.e("DanMuKuService", "zone->no network");
        }

        public void onProgress(int status, Object obj) {
        }

        public void onError(int errorCode, Object obj) {
            Logger.e("DanMuKuService", "zone->" + errorCode);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        DanmuViewManager.initViewManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent; the state from the last start then
        // stays as it was.
        if (intent != null) {
            state.gamePkgName = intent.getStringExtra("GamePkgName");
            state.gameAppName = intent.getStringExtra("GameAppName");
            state.gamePluginUid = intent.getIntExtra("GamePluginUid", -1);
            state.gameFloatViewControl = intent.getIntExtra("GameFloatViewControl", 0);
            state.gameSpeedWording = intent.getStringExtra("GameSpeedWording");
            byte[] softData = intent.getByteArrayExtra("GameSoftDataV2");
            try {
                // A parse failure skips the assignment, so gameSoftData keeps the value from the
                // previous start.
                state.gameSoftData = softData == null ? null : GameSoftProto.GameSoftData.parseFrom(softData);
            } catch (InvalidProtocolBufferException e) {
                Logger.e("DanMuKuService", "game data->" + e.getMessage());
            }
            // the game's zone: its reply hands the chat servers and channels to the chat center,
            // which connects, and the level rules to LevelManager
            if (state.gamePkgName != null) {
                // Without an app name, the package name is sent in its place.
                ForumRequest.sendPost(state.gamePkgName, state.gameAppName != null ? state.gameAppName : state.gamePkgName, ZONE_LISTENER);
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // null: the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        DanmuViewManager.destroy();
        DanmuViewManager.hideScreenRecorder(this);
        DanmuViewManager.hideRecorderPanel(this);
        DanmuViewManager.hideRecorderOverlay(this);
        super.onDestroy();
    }
}
