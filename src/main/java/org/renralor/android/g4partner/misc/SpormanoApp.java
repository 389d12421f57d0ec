package org.renralor.android.g4partner.misc;

import android.app.Application;

import com.squareup.picasso.Picasso;

import org.renralor.android.g4partner.database.DatabaseHelper;

/**
 * Application class: puts the bundled database in place on first start and holds the shared
 * Picasso.
 */
public class SpormanoApp extends Application {

    private Picasso picasso;

    @Override
    public void onCreate() {
        super.onCreate();
        new DatabaseHelper(this).createDataBase();
        picasso = Picasso.with(this);
    }

    public Picasso getPicasso() {
        return picasso;
    }
}
