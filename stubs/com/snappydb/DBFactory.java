/*
 * Stand-in for SnappyDB's com.snappydb.DBFactory (snappydb-lib; its native library cannot load
 * here). Opens the file-backed DB stand-in under the app's files dir.
 */
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {

    private static final String DEFAULT_DBNAME = "snappydb";

    private DBFactory() {
    }

    /**
     * Opens (creating if needed) the default database.
     */
    public static DB open(Context context) throws SnappydbException {
        return open(context, DEFAULT_DBNAME);
    }

    /**
     * Opens (creating if needed) the database called dbName, kept in the directory
     * &lt;filesDir&gt;/&lt;dbName&gt;.
     */
    public static DB open(Context context, String dbName) throws SnappydbException {
        return new DB(new File(context.getFilesDir(), dbName));
    }
}
