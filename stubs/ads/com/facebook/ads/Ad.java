package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which can't be had here: only
 * the members the app calls. Its ads load without fetching anything and answer through the
 * listener the app passes, on the main thread.
 */
public interface Ad {
    void destroy();
}
