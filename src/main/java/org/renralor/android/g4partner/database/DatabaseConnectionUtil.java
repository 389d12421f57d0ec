/*
 * Opens a DatabaseHelper for a context and hands out ORMLite DAOs whose methods throw unchecked
 * exceptions instead of SQLException.
 */
package org.renralor.android.g4partner.database;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

public class DatabaseConnectionUtil {

    private DatabaseHelper databaseHelper;

    public DatabaseConnectionUtil(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    public RuntimeExceptionDao getDao(Class clazz) {
        return databaseHelper.getRuntimeExceptionDao(clazz);
    }
}
