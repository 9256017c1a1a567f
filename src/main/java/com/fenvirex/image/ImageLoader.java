/*
 * Shows images in ImageViews. A blank URL only sets the placeholder. Otherwise the URL is resolved
 * against AppInfo.imageUrl and recorded as what that view wants now. A cached bitmap is set at
 * once; if there is none, a pool thread downloads or reads the image, decodes it, caches it and
 * posts it back to the main thread. There the bitmap is applied only if the view still wants that
 * same URL. This check keeps a slow, older request from overwriting an image the view was given
 * later.
 */
package com.fenvirex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.fenvirex.appinfo.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads an image URL (or a local file path) into an ImageView off the main thread, showing a
 * placeholder first and keeping decoded bitmaps in a small memory cache. A relative URL gets
 * AppInfo.imageUrl in front.
 */
public class ImageLoader {

    private static ImageLoader instance;

    /** The URL each view wants now (used on the main thread only; views keep their own tags). */
    private final Map<ImageView, String> wanted = new WeakHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Three daemon threads serve all loads, and the JVM can exit while they are still running.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });
    /**
     * The budget is one eighth of the heap in bytes, and each bitmap counts by its byte size, so
     * the cache evicts least-recently-used images once the total goes over.
     */
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void displayImage(ImageView imageView, String url) {
        displayImage(imageView, url, 0);
    }

    public void displayImage(final ImageView imageView, String url, int placeholderRes) {
        if (placeholderRes != 0) {
            imageView.setImageResource(placeholderRes);
        }
        // Dropping the view's entry also stops any load still in flight for it from setting its
        // image.
        if (url == null || url.trim().length() == 0) {
            wanted.remove(imageView);
            return;
        }
        final String fullUrl = resolve(url.trim());
        // The view's entry is replaced on every call, so only the latest URL counts when a load
        // finishes.
        wanted.put(imageView, fullUrl);
        Bitmap cached = cache.get(fullUrl);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(fullUrl);
                // A failed load leaves the placeholder and caches nothing, so the next request
                // tries again.
                if (bitmap == null) {
                    return;
                }
                cache.put(fullUrl, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, where the map is read and written.
                        if (fullUrl.equals(wanted.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static String resolve(String url) {
        String base = AppInfo.getInstance().imageUrl;
        // Full URLs, existing local files, and any input when no base is set are used as given.
        if (url.contains("://") || new File(url).exists() || base == null) {
            return url;
        }
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        // The join leaves exactly one slash. With base "b/" and url "/a.jpg" the result is
        // "b/a.jpg"; with base "b" and "a.jpg" it is "b/a.jpg".
        return base.endsWith("/") || url.startsWith("/") ? base + url : base + "/" + url;
    }

    /** Downloads or reads the image and decodes it, scaled down to at most about 1024 px. */
    private static Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            InputStream in;
            if (url.contains("://")) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                in = connection.getInputStream();
            } else {
                in = new FileInputStream(url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This pass only reads the dimensions. If the data is not an image, they come back as
            // -1, the sample stays 1, and the real decode below returns null.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // Doubles the sample until the longer side fits. For 3000 px: 3000/1 and 3000/2 = 1500
            // are over 1024, and 3000/4 = 750 is not, so the sample is 4.
            while (Math.max(options.outWidth, options.outHeight) / sample > 1024) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            // A fresh Options object clears the flag set for the bounds-only decode.
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            e.printStackTrace();
            // Network, file and decode errors all end as null, which the caller treats as no
            // image.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
