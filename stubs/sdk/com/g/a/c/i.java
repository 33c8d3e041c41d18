package com.g.a.c;

import java.util.Map;

/** Stand-in for the upload SDK's upload options (see h); only the progress handler is used. */
public class i {

    final g progress;

    public i(Map<String, String> params, String mimeType, boolean checkCrc, g progress, Object cancellationSignal) {
        this.progress = progress;
    }
}
