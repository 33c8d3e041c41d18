package com.loopme;

import android.view.ViewGroup;

/** Stand-in (see x): MinimizedMode, the view group a banner is shown in. */
public class z {

    final ViewGroup root;

    public z(ViewGroup root) {
        this.root = root;
    }
}
