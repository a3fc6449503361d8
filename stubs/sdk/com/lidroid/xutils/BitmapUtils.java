// Replacement for xUtils 2 (com.lidroid.xutils): BitmapUtils.display loads an image (http/https URL through
// java.net.HttpURLConnection, content:// through the ContentResolver, file:// or a plain file path) on a worker
// thread, decodes it with BitmapFactory (scaled down to about the screen size) and on the main thread either sets
// it on the view (ImageView: the image, other views: the background) or hands it to the BitmapLoadCallBack.
// Decoded bitmaps are kept in a memory cache by URI; a view that was given a newer URI ignores older loads.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BitmapUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Decoded bitmaps by URI, sized in KB to an eighth of the heap. */
    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return Math.max(1, value.getByteCount() / 1024);
        }
    };

    /** The URI each view waits for (main thread only). */
    private static final Map<View, String> PENDING = new WeakHashMap<View, String>();

    private final Context context;
    private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
        if (uri == null || uri.length() == 0) {
            PENDING.remove(container);
            failed(container, uri, callBack);
            return;
        }
        // Only this memory cache is checked. xUtils' BitmapUtils also keeps a disk cache, but here
        // a bitmap evicted from memory is read and decoded again from its source.
        Bitmap cached = MEMORY_CACHE.get(uri);
        if (cached != null) {
            PENDING.remove(container);
            completed(container, uri, cached, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        PENDING.put(container, uri);
        final Handler main = new Handler(Looper.getMainLooper());
        final int maxSize = maxSize();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                try {
                    loaded = decode(readAll(open(uri)), maxSize);
                } catch (IOException e) {
                    loaded = null;
                } catch (RuntimeException e) {
                    loaded = null;
                }
                final Bitmap bitmap = loaded;
                if (bitmap != null) {
                    MEMORY_CACHE.put(uri, bitmap);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(PENDING.get(container))) {
                            return;
                        }
                        PENDING.remove(container);
                        if (bitmap != null) {
                            completed(container, uri, bitmap, BitmapLoadFrom.URI, callBack);
                        } else {
                            failed(container, uri, callBack);
                        }
                    }
                });
            }
        });
    }

    private <T extends View> void completed(T container, String uri, Bitmap bitmap, BitmapLoadFrom from,
            BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, defaultConfig, from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
        }
    }

    private <T extends View> void failed(T container, String uri, BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadFailed(container, uri, null);
        }
    }

    private int maxSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    private InputStream open(String uri) throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                connection.disconnect();
                throw new IOException("HTTP " + status + " for " + uri);
            }
            return connection.getInputStream();
        }
        if (uri.startsWith("content://") || uri.startsWith("android.resource://")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri));
            if (in == null) {
                throw new IOException("no content for " + uri);
            }
            return in;
        }
        if (uri.startsWith("file://")) {
            return new FileInputStream(Uri.parse(uri).getPath());
        }
        return new FileInputStream(uri);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Bitmap decode(byte[] data, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (maxSize > 0 && (options.outWidth / (sample * 2) >= maxSize || options.outHeight / (sample * 2) >= maxSize)) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
