package com.g.a.c;

import com.g.a.b.k;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the cloud upload SDK's upload manager (obfuscated as com.g.a.*): a ( = put) sends
 * the file to the local server's upload host (PUT /qiniu/key, authorised by the upload token),
 * which keeps it, and then reports to the completion handler on the calling thread.
 */
public class h {

    static final String UPLOAD_HOST = "http://userapi.vendor.example/qiniu/";

    public void a(String filePath, String key, String token, f completion, i options) {
        int status;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(UPLOAD_HOST + key).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "UpToken " + token);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(Files.readAllBytes(Paths.get(filePath)));
            }
            status = connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            status = -1;
        }
        // Progress is reported only once, at 1.0 after a 200, and the response is always null. The
        // real SDK reports progress as it sends and passes the reply's JSON.
        if (status == 200 && options != null && options.progress != null) {
            options.progress.a(key, 1.0);
        }
        completion.a(key, new k(status), null);
    }
}
