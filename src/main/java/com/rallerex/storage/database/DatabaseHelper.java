/*
 * Keeps one shared SQLite helper for the app's local database file at schema version 4.
 * getInstance builds that helper lazily. The framework then calls onCreate for a fresh file, or
 * onUpgrade when the stored version is lower, and both paths end in createTables. An upgrade
 * throws away each listed table and its rows instead of migrating them, so after any upgrade the
 * schema matches a fresh install.
 */
package com.rallerex.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Volatile, so a thread that sees a non-null value in the unlocked first check also sees a
     * fully built helper.
     */
    private static volatile DatabaseHelper instance;

    /**
     * Double-checked locking: the outer check skips the lock once the helper exists, and the inner
     * check stops two threads that both saw null from each building one. Only the context from the
     * first call is used; later arguments are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }

        return instance;
    }

    private DatabaseHelper(Context context) {
        // Raising this version number makes the next open of an older file run onUpgrade, which
        // drops and recreates all six tables.
        super(context, "database.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        boolean shouldUpgrade = newVersion - oldVersion > 0;

        if (shouldUpgrade) {
            // This list must name every table createTables makes. A table left off it would keep
            // its old columns, since CREATE TABLE IF NOT EXISTS leaves an existing table
            // unchanged.
            final String[] TABLE_NAMES = new String[]{
                    "t_file",
                    "t_activities",
                    "t_photo_album",
                    "t_search_key",
                    "t_event",
                    "t_system_event",
            };

            for (String tableName : TABLE_NAMES) {
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
            createTables(db);
        }
    }

    /**
     * An empty override replaces the base class default, which throws on a downgrade, so an older
     * build opens a newer file with its tables as they are.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every statement uses IF NOT EXISTS, so this runs the same on a fresh file and right after
     * the drops in onUpgrade.
     */
    private void createTables(SQLiteDatabase db) {
        //table file
        db.execSQL("CREATE TABLE IF NOT EXISTS t_file " +
                "(FILE_ID INTEGER PRIMARY KEY," +
                "FileName VARCHAR," +
                "PATH_ID INTEGER," +
                "version INTEGER," +
                "DEVICE_NAME INTEGER DEFAULT 0," +
                "LocalId VARCHAR DEFAULT ''," +
                "FileSize INTEGER," +
                "FileType INTEGER," +
                "ModifyTime INTEGER," +
                "AddTime INTEGER," +
                "DeleteTime INTEGER DEFAULT 0," +
                "DeleteStatus INTEGER DEFAULT 0," +
                "NeedBackup INTEGER," +
                "BackupStatus INTEGER," +
                "Duration INTEGER," +
                "TakenTime INTEGER," +
                "Longitude INTEGER DEFAULT 0," +
                "Latitude INTEGER DEFAULT 0)");
        //table activities
        db.execSQL("CREATE TABLE IF NOT EXISTS t_activities" +
                "(ACT_ID INTEGER PRIMARY KEY," +
                "DEVICE_NAME VARCHAR," +
                "ActTime INTEGER," +
                "FileType INTEGER," +
                "FileCount INTEGER," +
                "fileList BLOB)");
        //table photo album
        db.execSQL("CREATE TABLE IF NOT EXISTS t_photo_album" +
                "(ALBUM_ID INTEGER PRIMARY KEY," +
                "AlbumName VARCHAR," +
                "AlbumArt VARCHAR," +
                "PhotoCount INTEGER DEFAULT 0," +
                "PHOTO_LIST BLOB," +
                "last_file_id INTEGER DEFAULT 0)");
        //table search key
        db.execSQL("CREATE TABLE IF NOT EXISTS t_search_key" +
                "(SEARCH_KEY VARCHAR ," +
                "_id INTEGER DEFAULT 0 PRIMARY KEY)");
        //table event
        db.execSQL("CREATE TABLE IF NOT EXISTS t_event" +
                "(event_id INTEGER PRIMARY KEY," +
                "event_group_id INTEGER," +
                "file_id INTEGER," +
                "add_time INTEGER," +
                "relate_file_id INTEGER," +
                "message VARCHAR)");
        //table device event
        db.execSQL("CREATE TABLE IF NOT EXISTS t_system_event" +
                "(event_id INTEGER PRIMARY KEY," +
                "device_id INTEGER," +
                "device_name VARCHAR," +
                "event_time INTEGER," +
                "event_type INTEGER," +
                "event_read INTEGER," +
                "event_message VARCHAR)");
    }
}
