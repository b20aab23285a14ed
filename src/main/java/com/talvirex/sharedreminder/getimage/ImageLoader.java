/*
 * Fetches an image over HTTP on a shared pool of three threads, decodes it downsampled, and posts
 * it back to the main thread into an ImageView. DisplayImage tags and clears the view, then
 * loadBitmap downloads and decodes on a worker thread. The main-thread step sets the bitmap only
 * if the view's tag still equals the requested url, so a view reused for another url is not
 * overwritten. The pool is static, so all instances share it.
 */
package com.talvirex.sharedreminder.getimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a remote image into an ImageView off the main thread. The view is tagged with its url,
 * so a recycled row only takes the image it last asked for; a failed load leaves it empty.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    /**
     * Because the pool is static, at most three downloads run at once across every ImageLoader,
     * and further requests wait in its queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Results are posted to the main looper because an ImageView may only be changed on that
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    /**
     * Decodes the image at url scaled down by powers of two while both sides stay at least size
     * pixels.
     */
    public void DisplayImage(final String url, final ImageView imageView, final int size) {
        imageView.setTag(url);
        // The view is cleared before the load so that a reused view does not keep showing its
        // previous image while it waits.
        imageView.setImageDrawable(null);
        if (url == null || url.isEmpty()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url, size);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If DisplayImage was called again on this view with a different url, the
                        // tag no longer matches and this stale result is dropped.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null on any exception, whether from the network, a timeout or decoding, and
     * DisplayImage then leaves the view empty.
     */
    private Bitmap loadBitmap(String url, int size) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // The whole body is buffered in memory because the same bytes are decoded twice, once
            // for the bounds and once for the pixels.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream is = conn.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            is.close();
            byte[] data = out.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int scale = 1;
            // Doubles scale while one more halving still keeps both sides at least size. For
            // example, 1000x800 with size 200 gives 500x400 at scale 2 and 250x200 at scale 4,
            // while scale 8 would give 125x100, so scale stays 4.
            while (options.outWidth / (scale * 2) >= size && options.outHeight / (scale * 2) >= size) {
                scale *= 2;
            }
            // New options are made so that inJustDecodeBounds is false for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            Log.d(TAG, "Could not load " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
