/*
 * Process-wide event bus: listeners register per integer event id, and dispatchEvent hands each
 * registered listener the event and its arguments on the main thread. setContext must be called
 * before the first dispatch, because the main looper is taken from that context.
 */
package com.alnoVo.DanMuKu.Main;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class MessageCenter {
    private static MessageCenter instance;
    private Context context;
    /**
     * Maps each event id to an ArrayList of listeners; a key is present only while its list is
     * non-empty.
     */
    private Hashtable listeners = new Hashtable();

    private MessageCenter() {
    }

    public static MessageCenter getInstance() {
        synchronized (MessageCenter.class) {
            if (instance == null) {
                instance = new MessageCenter();
            }
            return instance;
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void addListener(int event, MessageListener listener) {
        if (this.listeners.containsKey(event)) {
            // A listener added twice for one event is kept once.
            if (!((ArrayList) this.listeners.get(event)).contains(listener)) {
                ((ArrayList) this.listeners.get(event)).add(listener);
            }
        } else {
            ArrayList eventListeners = new ArrayList();
            eventListeners.add(listener);
            this.listeners.put(event, eventListeners);
        }
    }

    public void removeListener(int event, MessageListener listener) {
        if (this.listeners.containsKey(event)) {
            ((ArrayList) this.listeners.get(event)).remove(listener);
            // Dropping the empty list keeps containsKey true only for events that still have
            // listeners.
            if (((ArrayList) this.listeners.get(event)).size() <= 0) {
                this.listeners.remove(event);
            }
        }
    }

    // Delivers the event to its listeners on the main thread.
    public boolean dispatchEvent(final int event, final Object... data) {
        if (this.listeners.containsKey(event)) {
            final ArrayList listenerList = (ArrayList) this.listeners.get(event);
            // Delivery is posted, not run in place, so it happens after this call returns, and the
            // listener list is read when the post runs, not when it was queued.
            new Handler(this.context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Iterator iterator = listenerList.iterator();

                    while (iterator.hasNext()) {
                        MessageListener listener = (MessageListener) iterator.next();
                        listener.onMessage(event, data);
                    }
                }
            });
            return true;
        }
        return false;
    }
}
