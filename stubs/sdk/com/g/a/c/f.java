package com.g.a.c;

import com.g.a.b.k;

import org.json.JSONObject;

/** Stand-in for the upload SDK's completion handler (see h): a ( = complete). */
public interface f {
    void a(String key, k info, JSONObject response);
}
