package com.alnoVo.DanMuKu.forum;

/**
 * Paging position. anchor stays -1 until it is set.
 */
public class ListCursor {
    private int offset = 0;
    private int anchor = -1;

    public ListCursor(int offset) {
        this.offset = offset;
    }

    public int getOffset() {
        return offset;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }
}
