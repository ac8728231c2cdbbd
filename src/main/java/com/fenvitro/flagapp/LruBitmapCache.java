/*
 * Connects Volley's ImageLoader.ImageCache calls to Android's LruCache, so an image already
 * decoded under its url is served from memory.
 */
package com.fenvitro.flagapp;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for the ImageLoader. Sizes are counted in bytes, and the cache holds up to an
 * eighth of the memory the app may use; the least recently used bitmaps go first.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public LruBitmapCache() {
        // maxMemory returns a long, so min caps it at Integer.MAX_VALUE before the int cast. For
        // example, a 256 MB heap gives a 32 MB budget.
        super((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Bytes per row times the number of rows. For example, a 100 by 50 ARGB_8888 bitmap costs
        // 400 * 50 = 20000 bytes.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
