/*
 * Checks DatabaseActions.updateAll against the stub server's catalogue tables. After a sync, every
 * local table holds as many rows as its server table, and the category icons are downloaded into
 * the cache directory. A second sync brings only rows whose modositva is newer. A freshly created
 * database also receives the parking lots. One table with an unreadable reply neither stops the
 * other tables nor leaves the updating flag set.
 */
package org.renralor.android.g4partner.database;

import android.content.Context;

import com.google.gson.JsonObject;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.misc.PoiIconDownloader;
import org.renralor.android.g4partner.model.ParkingLot;
import org.renralor.android.g4partner.model.PoiKat;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.model.TraffiKat;
import org.renralor.android.g4partner.model.Traffipax;
import org.renralor.android.g4partner.model.Varos;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J05: the catalogue sync fills the app's tables from the stub server, then fetches only newer rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseActionsSyncTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void updateAllSyncsTablesAndIcons() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubServer server = stub.getServer();
        DatabaseActions databaseActions = new DatabaseActions(context);
        DatabaseConnectionUtil conn = new DatabaseConnectionUtil(context);

        // The counts are read right after, with no wait, so the test relies on the sync running to
        // its end on the calling thread.
        databaseActions.updateAll();
        // The two arrays are parallel: entry i of classes is the model stored from the server
        // table named at entry i of tables.
        Class[] classes = {PoiKat.class, TraffiKat.class, PoiReszletek.class, Traffipax.class, ParkingLot.class, Varos.class};
        String[] tables = {"poikat", "traffikat", "poi", "traffipax", "parkinglot", "varos"};
        for (int i = 0; i < classes.length; i++) {
            // The table name is the assertion message, so a failure shows which table's count
            // differs.
            assertEquals(tables[i], server.table(tables[i]).size(), conn.getDao(classes[i]).countOf());
        }

        // execute().get() blocks until the download task finishes, so the files can be checked at
        // once.
        new PoiIconDownloader(context, databaseActions.getAllPoikatForIconDownload(), databaseActions.getAll(TraffiKat.class)).execute().get();
        // A length above zero shows that icon data was written, not just that the file exists.
        assertTrue(new File(context.getCacheDir(), "poikat_520.png").length() > 0);
        assertTrue(new File(context.getCacheDir(), "traffikat_16.png").length() > 0);

        // A row changed without a newer modositva is not fetched again; a newer row is.
        JsonObject old = server.table("poi").get(0).getAsJsonObject();
        // Row 0 is edited in place and its modositva is left alone, so a sync that fetches only
        // newer rows must not bring this new cim.
        old.addProperty("cim", "Átnevezve");
        JsonObject added = old.deepCopy();
        // The copy gets the new id 99 and the current time as modositva, which makes it the only
        // row newer than the first sync.
        added.addProperty("id", 99);
        added.addProperty("modositva", StubServer.now());
        server.table("poi").add(added);
        databaseActions.updateAll();

        RuntimeExceptionDao<PoiReszletek, Integer> poiDao = conn.getDao(PoiReszletek.class);
        // Equal counts show that the new row was added and nothing was duplicated.
        assertEquals(server.table("poi").size(), poiDao.countOf());
        // The first row, id 1, still has the cim from the first sync, so the edit without a newer
        // modositva was not fetched.
        assertEquals("Duna-parti Bisztró", poiDao.queryForId(1).getCim());
        assertEquals("Átnevezve", poiDao.queryForId(99).getCim());
    }

    @Test
    public void aDatabaseBuiltByTheHelperTakesTheParkingLots() {
        Context context = RuntimeEnvironment.getApplication();
        // Deleting the database file makes this run use a database created afresh, which must
        // still take the parkinglot rows.
        context.deleteDatabase("g4new.db");
        new DatabaseActions(context).updateAll();
        assertEquals(stub.getServer().table("parkinglot").size(), new DatabaseConnectionUtil(context).getDao(ParkingLot.class).countOf());
    }

    @Test
    public void aMalformedReplyForOneTableLeavesTheOthersSynced() {
        Context context = RuntimeEnvironment.getApplication();
        // A text id where a number is expected makes the traffikat reply unreadable for the app.
        stub.getServer().table("traffikat").get(0).getAsJsonObject().addProperty("id", "hat");
        new DatabaseActions(context).updateAll();
        // The static updating flag is back to false even though one table failed.
        assertFalse(DatabaseActions.isDatabaseUpdating);
        // varos still receives all its rows despite the traffikat failure.
        assertEquals(stub.getServer().table("varos").size(), new DatabaseConnectionUtil(context).getDao(Varos.class).countOf());
    }
}
