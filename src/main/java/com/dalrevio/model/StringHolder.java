/*
 * A plain mutable holder of three public strings, each null until assigned.
 */
package com.dalrevio.model;

public class StringHolder {

    public String first;
    public String second;
    public String third;

    public StringHolder() {
    }

}
