package com.loopme;

/**
 * Stand-in for the LoopMe ad SDK (com.loopme), which can't be had here: only the classes and
 * members the app calls, under the names it calls them. This one is LoopMeError.
 */
public class x {

    private final String message;

    public x(String message) {
        this.message = message;
    }

    /** the message */
    public String a() {
        return message;
    }
}
