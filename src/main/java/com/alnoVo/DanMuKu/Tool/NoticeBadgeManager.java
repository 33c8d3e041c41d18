/*
 * Keeps a process-wide set of badge types; clearing a type removes it from the set.
 */
package com.alnoVo.DanMuKu.Tool;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The unread badges of the overlay, by type (4: notifications).
 */
public class NoticeBadgeManager {

    private static final Set<Integer> badges = Collections.synchronizedSet(new HashSet<Integer>());

    public static void clearBadge(int type) {
        // Clearing a type that is not present changes nothing.
        badges.remove(type);
    }
}
