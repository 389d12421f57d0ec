/*
 * Downloads each category icon in the background, every PoiKat first and then every TraffiKat.
 * Each icon is written to its own cache file, named by category kind and id. Each download is
 * handled on its own.
 */
package org.renralor.android.g4partner.misc;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import org.renralor.android.g4partner.model.PoiKat;
import org.renralor.android.g4partner.model.TraffiKat;
import org.renralor.android.g4partner.util.Logger;

/**
 * Downloads the category icons into the cache dir as poikat_<id>.png and traffikat_<id>.png,
 * where MarkerIconAdapter reads them. A failed icon is logged and skipped.
 */
public class PoiIconDownloader extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final List<PoiKat> poiKats;
    private final List<TraffiKat> traffiKats;

    public PoiIconDownloader(Context context, List<PoiKat> poiKats, List<TraffiKat> traffiKats) {
        this.context = context;
        this.poiKats = poiKats;
        this.traffiKats = traffiKats;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (PoiKat poiKat : poiKats) {
            download(poiKat.getIcon(), "poikat_" + poiKat.getId() + ".png");
        }
        for (TraffiKat traffiKat : traffiKats) {
            download(traffiKat.getIcon(), "traffikat_" + traffiKat.getId() + ".png");
        }
        return null;
    }

    /**
     * Any exception from the URL, the connection or the file is caught here, so the loop in
     * doInBackground goes on with the remaining icons.
     */
    private void download(String url, String fileName) {
        try (InputStream in = new URL(url).openStream();
             OutputStream out = new FileOutputStream(new File(context.getCacheDir(), fileName))) {
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at the end of the stream, which ends the loop. For example, a
            // 10000-byte icon is written in three chunks of 4096, 4096 and 1808 bytes.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (Exception e) {
            Logger.e("Ikon letöltési hiba: " + fileName + " " + e.getMessage());
        }
    }
}
