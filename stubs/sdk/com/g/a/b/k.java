package com.g.a.b;

/** Stand-in for the upload SDK's response info (see com.g.a.c.h): c ( = isOK) for HTTP 200. */
public class k {

    private final int statusCode;

    public k(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean c() {
        return statusCode == 200;
    }
}
