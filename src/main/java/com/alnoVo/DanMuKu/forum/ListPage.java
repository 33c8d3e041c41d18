/*
 * Holds one fetched list page: its ListCursor and its raw byte data, both null until set.
 */
package com.alnoVo.DanMuKu.forum;

public class ListPage {
    private ListCursor cursor;
    private byte[] data;

    public ListCursor getCursor() {
        return cursor;
    }

    public void setCursor(ListCursor cursor) {
        this.cursor = cursor;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
