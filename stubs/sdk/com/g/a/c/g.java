package com.g.a.c;

/** Stand-in for the upload SDK's progress handler (see h): a ( = progress), percent 0 to 1. */
public interface g {
    void a(String key, double percent);
}
