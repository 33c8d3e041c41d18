package com.alnoVo.DanMuKu.Main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.protocol.bbs.Protocol;

/**
 * The overlay service (issue 4 writes it): here only its static state, which the zone reply fills.
 */
public class DanMuKuService extends Service {

    public static final State state = new State();

    public static class State {
        /** the topic of the game's zone, from the last zone reply */
        public Protocol.Topic lastTopic;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
