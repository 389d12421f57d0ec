/*
 * Provides map marker icons for cameras and POIs by category, read as PNG files from the app's
 * cache directory. Each kind has its own LruCache keyed by the category number as text. A miss
 * reads the file and caches the result, while a failed read returns a grey pin that is not cached.
 * The static getTraffiBitmap reads the same camera file as a plain Bitmap without caching.
 */
package org.renralor.android.g4partner.traffipax.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.File;
import java.io.FileInputStream;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.model.Traffipax;
import org.renralor.android.g4partner.util.Logger;

public class MarkerIconAdapter {

    private final LruCache<String, BitmapDescriptor> poiCache;
    private final LruCache<String, BitmapDescriptor> traffiCache;

    private Context context;

    public MarkerIconAdapter(Context context) {
        this.context = context;
        // The heap limit in kilobytes: a 192 MB heap gives 196608, and cacheSize becomes 32768.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/6th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 6;

        // Every POI entry counts as 128 whatever the image, so this cache holds cacheSize / 128
        // entries; 32768 gives 256.
        poiCache = new LruCache<String, BitmapDescriptor>(cacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDescriptor bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return 128;
            }
        };

        // Half the budget at 18 per entry: 16384 / 18 allows 910 camera icons before the least
        // recently used ones are evicted.
        traffiCache = new LruCache<String, BitmapDescriptor>(cacheSize / 2) {
            @Override
            protected int sizeOf(String key, BitmapDescriptor bitmap) {
                return 18;
                // The cache size will be measured in kilobytes rather than
                // number of items.
            }
        };

    }

    public BitmapDescriptor getTraffiIcon(Traffipax traffipax) {
        Logger.d("get traffi ikon");
        BitmapDescriptor bitmap;

        try {
            // The key is the category alone, so every camera of one category shares one
            // descriptor.
            bitmap = getTraffiBitmapFromMemCache(traffipax.getTraffikat() + "");

            if (bitmap != null) {
                Logger.d("traffi ikon from cache");
            } else {
                bitmap = getIconFromFile("traffikat_" +  traffipax.getTraffikat() + ".png");
                Logger.d("traffi ikon from file");
                if (bitmap == null) {
                    // Turns a failed file read into the catch path, so the grey pin is returned
                    // and nothing is cached; the file is tried again on the next call.
                    throw new RuntimeException();
                } else {
                    addTraffiBitmapDescriptorToMemoryCache(traffipax.getTraffikat() + "",
                            bitmap);
                }
            }
        } catch (Exception e) {
            Logger.d("traffi ikon error");
            e.printStackTrace();
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_room_grey_600_36dp);
        }
        return bitmap;
    }

    public BitmapDescriptor getPoiIcon(PoiReszletek poiReszletek) {

        BitmapDescriptor bitmap;
        try {
            bitmap = getPoiBitmapFromMemCache(poiReszletek.getPoikat() + "");

            if (bitmap == null) {
                bitmap = getIconFromFile("poikat_" + poiReszletek.getPoikat() + ".png");
                if (bitmap == null) {
                    throw new RuntimeException();
                } else {
                    addPoiBitmapDescriptorToMemoryCache(poiReszletek.getPoikat() + "", bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_room_grey_600_36dp);
        }
        return bitmap;
    }

    /**
     * Reads "<prefix>_<category>.png" from getCacheDir(). If reading fails, it returns null, so the
     * caller shows the grey pin without caching it and tries the file again next time.
     */
    private BitmapDescriptor getIconFromFile(String filename) {
        BitmapDescriptor bitmap;
        try {
            File f = context.getCacheDir();
            File file = new File(f, filename);
            FileInputStream streamIn = new FileInputStream(file);
            Bitmap b = BitmapFactory.decodeStream(streamIn);
            streamIn.close();
            bitmap = BitmapDescriptorFactory.fromBitmap(b);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }


    /**
     * Stores only when the key is absent, so the first descriptor for a category stays until it is
     * evicted.
     */
    public void addTraffiBitmapDescriptorToMemoryCache(String key, BitmapDescriptor bitmap) {
        if (getTraffiBitmapFromMemCache(key) == null) {
            traffiCache.put(key, bitmap);
        }
    }

    public BitmapDescriptor getTraffiBitmapFromMemCache(String key) {
        return traffiCache.get(key);
    }

    /**
     * Same put-if-absent rule as the camera cache, applied to POI categories.
     */
    public void addPoiBitmapDescriptorToMemoryCache(String key, BitmapDescriptor bitmap) {
        if (getPoiBitmapFromMemCache(key) == null) {
            poiCache.put(key, bitmap);
        }
    }

    public BitmapDescriptor getPoiBitmapFromMemCache(String key) {
        return poiCache.get(key);
    }


    /**
     * Reads the file on every call and falls back to the grey pin resource decoded as a Bitmap.
     */
    public static Bitmap getTraffiBitmap(int traffikat, Context context) {
        Bitmap bitmap;
        try {
            File f = context.getCacheDir();
            File file = new File(f, "traffikat_"+ traffikat + ".png");
            FileInputStream streamIn = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(streamIn);
            streamIn.close();
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = BitmapFactory.decodeResource(context.getResources()
                    , R.drawable.ic_room_grey_600_36dp);
        }
        return bitmap;
    }


}
