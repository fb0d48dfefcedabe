/*
 * Keeps one process-wide DBHelper taken from OrmLite's OpenHelperManager. get returns null until
 * init has run, and again after release until init runs once more.
 */
package com.bridelor.simchangealarm2.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

public class DBFactory {
    private static DBHelper sDatabase = null;

    public static DBHelper get() {
        return sDatabase;
    }

    public static void init(Context ctx) {
        sDatabase = OpenHelperManager.getHelper(ctx,DBHelper.class);
    }

    public static void release() {
        OpenHelperManager.releaseHelper();
        sDatabase = null;
    }
}//class DBFactory
