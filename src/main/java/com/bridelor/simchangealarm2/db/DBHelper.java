/*
 * Opens the app's SQLite database through OrmLite and registers a ReceiverPhoneDAO with the shared
 * DAO registry as soon as the helper is built. onCreate creates the ReceiverPhone table. onUpgrade
 * drops and recreates that table when upgrading from any version below 10, so stored receiver rows
 * are lost on such an upgrade. SQL failures go to DBTools.rethrowMethodException with the database
 * name and versions as context.
 */
package com.bridelor.simchangealarm2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.bridelor.core.db.ormlite.DAO;
import com.bridelor.core.db.ormlite.DBTools;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "simchangealarm.db";
    private static final int DATABASE_VERSION = 10;
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        try {
            // The DAO is built on this helper's connection source, so it is only usable while this
            // helper is open.
            DAO.registerDAO(new ReceiverPhoneDAO(getConnectionSource()));
        } catch (SQLException e) {
            DBTools.rethrowMethodException(this,"DBHelper",e,
                    "database="+DATABASE_NAME+", version="+DATABASE_VERSION);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource,ReceiverPhone.class);
        } catch (SQLException e) {
            DBTools.rethrowMethodException(this,"onCreate",e,
                    "database="+DATABASE_NAME+", version="+DATABASE_VERSION);
        }

    }

    /**
     * Adds an INTEGER column with the given default to the DAO's table by raw SQL. defValue's
     * toString is pasted into the statement, so a null defValue throws NullPointerException, and
     * SQL errors come out wrapped in RuntimeException.
     */
    protected void alterTableAddColumn(
            BaseDaoImpl<?, ?> dao, String colName, Object defValue) {
        try {
            String tableName = dao.getTableInfo().getTableName();
            dao.executeRaw("ALTER TABLE `" + tableName
                    + "` ADD COLUMN " + colName + " INTEGER DEFAULT "+defValue.toString()+";");
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }//alterTableAddColumn

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        boolean recreate = false;
        // For example, an upgrade from 9 to 10 recreates the table, while an oldVer of 10 or more
        // leaves the schema untouched.
        if (oldVer < 10) {
            recreate = true;
        }//if

        if (recreate) {
            try {
                // Passing true tells OrmLite to ignore drop errors, such as a missing table,
                // before onCreate builds the table anew.
                TableUtils.dropTable(connectionSource,ReceiverPhone.class,true);
                onCreate(sqLiteDatabase,connectionSource);
            } catch (Throwable e) {
                DBTools.rethrowMethodException(this,"onUpgrade",e,
                        "database="+DATABASE_NAME+", oldVer="+oldVer+", newVer="+newVer);
            }
        }//if(recreated)
    }//onUpgrade

    @Override
    public void close() {
        super.close();
    }
}//class DBHelper
