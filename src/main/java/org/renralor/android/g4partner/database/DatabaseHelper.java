package org.renralor.android.g4partner.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import org.renralor.android.g4partner.model.Card;
import org.renralor.android.g4partner.model.Kategoria;
import org.renralor.android.g4partner.model.Message;
import org.renralor.android.g4partner.model.ParkingLot;
import org.renralor.android.g4partner.model.ParkingZone;
import org.renralor.android.g4partner.model.Poi;
import org.renralor.android.g4partner.model.PoiKat;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.model.Push;
import org.renralor.android.g4partner.model.TraffiDataBase;
import org.renralor.android.g4partner.model.TraffiKat;
import org.renralor.android.g4partner.model.Traffipax;
import org.renralor.android.g4partner.model.Varos;
import org.renralor.android.g4partner.parking.model.Car;
import org.renralor.android.g4partner.util.Logger;

/**
 * OrmLite open helper for the app database file. onCreate builds every table in classTypes, and
 * onUpgrade migrates an older file step by step, based on the version stored in it.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file for the application
    private static final String DATABASE_NAME = "g4new.db";

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 22;

    /**
     * Tables created on a fresh database, in this order.
     */
    private final Class[] classTypes = {Kategoria.class, Poi.class, PoiKat.class, PoiReszletek.class, Push.class,
            TraffiDataBase.class, TraffiKat.class, Traffipax.class, Varos.class, Message.class, Card.class, Car.class,
            ParkingLot.class, ParkingZone.class};

    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables that will store your data.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource)  {

        // If any table fails to create, the whole create is aborted. The error is rethrown as
        // unchecked because onCreate cannot throw SQLException.
        for (Class classType : classTypes) {
            try {
                Log.i(DatabaseHelper.class.getName(), "onCreate");
                TableUtils.createTableIfNotExists(connectionSource, classType);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * This is called when your application is upgraded and it has a higher version number. This allows you to adjust
     * the various data to match the new version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {

            // These run on every upgrade, whatever oldVersion is. createTableIfNotExists makes
            // repeating them harmless on files that already have the tables. A failure here
            // rethrows and skips every migration step below.
            TableUtils.createTableIfNotExists(connectionSource, ParkingLot.class);
            TableUtils.createTableIfNotExists(connectionSource, ParkingZone.class);
            TableUtils.createTableIfNotExists(connectionSource, Message.class);

        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }

        // Each step is gated on the version being upgraded from, so a file several versions behind
        // runs every step it missed, in order. For example, from 12 the blocks for <13, <14, <19,
        // <20 and <21 all run. This step has no try, so if the ALTER fails the upgrade ends with
        // an exception.
        if (oldVersion < 11) {
            getRuntimeExceptionDao(Traffipax.class).executeRaw("ALTER TABLE `traffipax` ADD COLUMN additional_info VARCHAR(300);");
        }

        if (oldVersion < 13) {
            try {
                // Dropping and recreating the table discards every stored Message row in files
                // older than 13.
                TableUtils.dropTable(connectionSource, Message.class, true);
                TableUtils.createTableIfNotExists(connectionSource, Message.class);
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }

        // From here on, failures are only logged, so one failing step (for example a column that
        // already exists) does not stop the ones after it.
        if (oldVersion < 14) {
            try {
                TableUtils.createTable(connectionSource, Card.class);
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }

        // Only files at 14 or 15 get this column here. Files older than 14 get the whole card
        // table from the step above instead.
        if (oldVersion == 14 || oldVersion == 15) {
            try {
                getRuntimeExceptionDao(Card.class).executeRaw("ALTER TABLE `card` ADD COLUMN sort INT;");
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }

        // Same pattern: the range of each later card column grows by one version, from 14 up to
        // the last version without that column.
        if (oldVersion == 14 || oldVersion == 15 || oldVersion == 16) {
            try {
                getRuntimeExceptionDao(Card.class).executeRaw("ALTER TABLE `card` ADD COLUMN uploaded bit;");
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }


        if (oldVersion == 14 || oldVersion == 15 || oldVersion == 16 || oldVersion == 17) {
            try {
                getRuntimeExceptionDao(Card.class).executeRaw("ALTER TABLE `card` ADD COLUMN templateId INT;");
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }

        if (oldVersion < 19) {
            try {
                TableUtils.createTable(connectionSource, Car.class);
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }

        if (oldVersion < 20) {
            try {
                getRuntimeExceptionDao(PoiReszletek.class).executeRaw("ALTER TABLE `poireszletek` ADD COLUMN kartyatipus VARCHAR(100);");
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }
        if (oldVersion < 21) {
            try {
                getRuntimeExceptionDao(PoiReszletek.class).executeRaw("ALTER TABLE `card` ADD COLUMN barcodeType VARCHAR(100);");
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }
    }

    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        super.close();

    }


    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase(){

        // The copy is skipped when a database file of this name already exists, so the asset is
        // copied only when the file is absent.
        String dbName = DATABASE_NAME;
        boolean dbExist = checkDataBase(dbName);
        if(!dbExist){
            //By calling this method and empty database will be created into the default system path
            //of your application so we are gonna be able to overwrite that database with our database.
            SQLiteDatabase database = this.getReadableDatabase();
            // Opening and closing the database creates the file and its directory, which
            // copyDataBase then overwrites.
            if (database != null) {
                database.close();
            }


            try {
                copyDataBase(dbName);
            } catch (IOException e) {
                // A failed copy is logged and its partly written file removed, so the next open
                // builds a fresh, empty database (onCreate) for the sync to fill.
                Logger.e("Hiba az adatbázis másolásakor");
                context.getDatabasePath(dbName).delete();
            }
        }

    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(String dbName){
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     * */
    private void copyDataBase(String dbname) throws IOException{
        //Open your local db as the input stream
        String assetName = "g4.db";
        // The asset name differs from DATABASE_NAME: the bundled g4.db is written out under the
        // name g4new.db.
        InputStream myInput = context.getAssets().open(assetName);

        // Path to the just created empty db
        File outFile = new File(context.getDatabasePath(dbname).getPath());

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFile);

        //transfer bytes from the inputfile to the outputfile
        try {
            // The copy goes in 1024-byte chunks. read returns -1 at end of stream, which ends the
            // loop.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer))>0){
                myOutput.write(buffer, 0, length);
            }


        } finally {
            //Close the streams
            myOutput.flush();
            // This runs even when reading or writing fails midway, so both handles are released.
            myOutput.close();
            myInput.close();
        }



        Logger.d( "end copying database");

    }

    /**
     * Removes a database file named g4.db from the app's database directory, if it is there.
     */
    private void deleteOldVersionDatabase(){
        String dbName = "g4.db";
        boolean dbExist = checkDataBase(dbName);
        if(dbExist){
            File dbFile = context.getDatabasePath(dbName);
            dbFile.delete();
        }
    }

}
