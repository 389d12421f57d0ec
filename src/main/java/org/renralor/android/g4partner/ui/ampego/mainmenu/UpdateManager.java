/*
 * Starts a background database refresh as soon as it is constructed. When that task completes,
 * successfully or not, it queries icon categories on the main thread and hands them to
 * PoiIconDownloader.
 */
package org.renralor.android.g4partner.ui.ampego.mainmenu;

import android.os.AsyncTask;

import java.util.List;

import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.misc.PoiIconDownloader;
import org.renralor.android.g4partner.model.PoiKat;
import org.renralor.android.g4partner.model.TraffiKat;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.util.Logger;

public class UpdateManager {

    /**
     * Constructing an instance is enough to trigger the refresh; the object keeps no state
     * afterwards.
     */
    public UpdateManager(MainActivity mainActivity) {
        update(mainActivity);
    }

    private void update(final MainActivity mainActivity) {
        final DatabaseActions databaseActions = new DatabaseActions(mainActivity.getApplicationContext());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The static flag skips updateAll while another refresh is marked running, but
                    // the icon step still follows.
                    if (!DatabaseActions.isDatabaseUpdating) {
                        databaseActions.updateAll();
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                updateIcons(databaseActions, mainActivity);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateIcons(DatabaseActions databaseActions, MainActivity mainActivity) {
        List<PoiKat> poikats = databaseActions.getAllPoikatForIconDownload();
        List<TraffiKat> traffiKats = databaseActions.getAll(TraffiKat.class);
        new PoiIconDownloader(mainActivity.getApplicationContext(), poikats, traffiKats).execute();
    }

}
