package com.facebook.ads;

/** Stand-in (see Ad): the error a failed load reports. */
public class AdError {
}
