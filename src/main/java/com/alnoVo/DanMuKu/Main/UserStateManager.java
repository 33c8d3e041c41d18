/*
 * Holds one uin for the whole process behind a single eager instance.
 */
package com.alnoVo.DanMuKu.Main;

/**
 * The uin of the user that the overlay's chat runs for; 0 when none.
 */
public class UserStateManager {

    private static final UserStateManager INSTANCE = new UserStateManager();

    /**
     * volatile, so a write from one thread is seen by readers on other threads.
     */
    private volatile long uin;

    public static UserStateManager getInstance() {
        return INSTANCE;
    }

    public void setUin(long uin) {
        this.uin = uin;
    }

    public void reset() {
        uin = 0;
    }
}
