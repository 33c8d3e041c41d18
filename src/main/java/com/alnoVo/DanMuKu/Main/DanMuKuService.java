package com.alnoVo.DanMuKu.Main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.protobuf.InvalidProtocolBufferException;
import com.garrofen.utils.log.Logger;
import com.protocol.message.GameSoftProto;

/**
 * The overlay's service, started by AppLauncher for the game it launches. The overlay shows while
 * it runs; the game's extras from its intent are kept in state.
 */
public class DanMuKuService extends Service {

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
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DanmuViewManager.initViewManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            state.gamePkgName = intent.getStringExtra("GamePkgName");
            state.gameAppName = intent.getStringExtra("GameAppName");
            state.gamePluginUid = intent.getIntExtra("GamePluginUid", -1);
            state.gameFloatViewControl = intent.getIntExtra("GameFloatViewControl", 0);
            state.gameSpeedWording = intent.getStringExtra("GameSpeedWording");
            byte[] softData = intent.getByteArrayExtra("GameSoftDataV2");
            try {
                state.gameSoftData = softData == null ? null : GameSoftProto.GameSoftData.parseFrom(softData);
            } catch (InvalidProtocolBufferException e) {
                Logger.e("DanMuKuService", "game data->" + e.getMessage());
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        DanmuViewManager.destroy();
        DanmuViewManager.hideScreenRecorder(this);
        DanmuViewManager.hideRecorderPanel(this);
        super.onDestroy();
    }
}
