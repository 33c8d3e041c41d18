/*
 * Shows network images in ImageViews. A single worker thread downloads and decodes one request at
 * a time, in call order, and a main-thread Handler applies the result. The url stored as the
 * view's tag decides whether a finished bitmap is still wanted. Nothing is cached, so each call
 * downloads again.
 */
package com.garrofen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.garrofen.utils.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows network images in ImageViews: the placeholder at once, the image once it is loaded in the
 * background.
 */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * The view keeps the url as its tag, so a list row that was reused shows only its latest image.
     */
    public void displayImage(final String url, final ImageView view, int placeholderRes) {
        view.setImageResource(placeholderRes);
        view.setTag(url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // A failed or undecodable download leaves the placeholder in place.
                if (bitmap != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Example: a row asks for a.png and, once reused, for b.png; when
                            // a.png arrives the tag is b.png, so that bitmap is dropped.
                            if (url.equals(view.getTag())) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }

    private static Bitmap load(String url) {
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream returns null for data that is not an image, which is handled like a
            // failed load.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.e("ImageLoader", url + "->" + e.getMessage());
            return null;
        }
    }
}
