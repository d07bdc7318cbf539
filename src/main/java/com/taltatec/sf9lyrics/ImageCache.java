/*
 * Loads asset images as BitmapDrawables through one shared instance. load answers at once from the
 * map when it can. Otherwise it queues a decode on a single background thread, which posts the
 * result to the main thread, where it is stored and handed to the ThumbnailCallback. The map is
 * written only on the main thread, so its reads stay on that thread as long as load is called
 * there.
 */
package com.taltatec.sf9lyrics;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Decodes asset images off the main thread and keeps them for the life of the app. */
public class ImageCache {
    private static ImageCache instance;

    private final Map<String, BitmapDrawable> cache = new HashMap<>();
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AssetManager assets;
    private final Resources resources;

    private ImageCache(Context context) {
        assets = context.getAssets();
        resources = context.getResources();
    }

    /**
     * Built once from the application context, so the shared instance keeps no activity alive.
     */
    public static synchronized ImageCache from(Context context) {
        if (instance == null) {
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /** The cached image of the asset, or null while it is decoded for the callback. */
    public BitmapDrawable load(final String path, final ThumbnailCallback callback) {
        BitmapDrawable cached = cache.get(path);
        if (cached != null) {
            return cached;
        }
        // Two loads of a path before its decode finishes queue two decodes; both callbacks run,
        // and the later drawable replaces the earlier one in the map. A failed open never calls
        // back and stores nothing, so the next load tries again.
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = assets.open(path)) {
                    final BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(in));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cache.put(path, drawable);
                            callback.onLoaded(drawable);
                        }
                    });
                } catch (IOException e) {
                    // A missing asset leaves its cell empty.
                }
            }
        });
        return null;
    }
}
