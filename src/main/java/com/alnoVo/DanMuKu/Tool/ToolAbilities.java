/*
 * Keeps the granted tools as a bit mask under the class lock, with adds, clears and tests by mask.
 */
package com.alnoVo.DanMuKu.Tool;

/**
 * The tools that the server has granted the user, one bit a tool: tool ids 1 to 5 are bits 0 to 4.
 */
public class ToolAbilities {

    private static int abilities;

    public static synchronized void clearAbility(int mask) {
        abilities &= ~mask;
    }

    public static synchronized void addAbilities(int flags) {
        abilities |= flags;
    }

    public static synchronized boolean hasAbility(int flag) {
        return (abilities & flag) != 0;
    }

    /** 0 for an id outside 1 to 5. */
    public static int toAbilityFlag(int toolId) {
        // Tool 3 gives 1 << 2 = 4; tool 6 gives 0, and hasAbility always reports 0 as not granted.
        return toolId >= 1 && toolId <= 5 ? 1 << (toolId - 1) : 0;
    }
}
