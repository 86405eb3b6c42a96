/*
 * Supplies the concrete database behind the AppDatabase singleton. It tells Room how to create,
 * open and check a version 1 schema, names the table whose changes are tracked, wipes all data on
 * request and hands out one shared DAO. Room calls createOpenHelper when the database is built.
 * The returned helper runs createAllTables on a new file, validateMigration after a migration, and
 * onOpen when the file is opened.
 */
package com.cyvelia.signalstrength.roomdatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.cyvelia.signalstrength.roomdatabase.dao.SavedDataDao;
import com.cyvelia.signalstrength.roomdatabase.dao.SavedDataDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase
{
    // volatile, so a DAO built under the lock in getSavedDataDao is fully visible to threads that
    // read this field without the lock.
    private volatile SavedDataDao savedDataDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration)
    {
        // Delegate(1) declares schema version 1. The two strings after the delegate are identity
        // hashes that the open helper compares with the row stored in room_master_table, to catch
        // a file whose schema does not match.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types and NOT NULL flags must agree with validateMigration and with the
                // bindings in SavedDataDaoImpl. AUTOINCREMENT keeps SQLite from reusing ids of
                // deleted rows.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `SavedDataTable` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ping` TEXT, `downloadSpeed` TEXT, `uploadSpeed` TEXT, `testingDate` INTEGER NOT NULL, `networkName` INTEGER NOT NULL, `isSelected` INTEGER NOT NULL, `scanLatitude` TEXT, `scanLongitude` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps a single hash row however often this
                // runs.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"abc9e95ba7c638bb1e3614b277243c9f\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `SavedDataTable`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Builds the expected shape of SavedDataTable and compares it with what is on
                // disk. A different type, NOT NULL flag or primary-key position, or a missing or
                // extra column, throws. For example, id is INTEGER, not null and key position 1,
                // while ping is nullable TEXT with position 0.
                final HashMap<String, TableInfo.Column> _columnsSavedDataTable = new HashMap<String, TableInfo.Column>(9);
                _columnsSavedDataTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsSavedDataTable.put("ping", new TableInfo.Column("ping", "TEXT", false, 0));
                _columnsSavedDataTable.put("downloadSpeed", new TableInfo.Column("downloadSpeed", "TEXT", false, 0));
                _columnsSavedDataTable.put("uploadSpeed", new TableInfo.Column("uploadSpeed", "TEXT", false, 0));
                _columnsSavedDataTable.put("testingDate", new TableInfo.Column("testingDate", "INTEGER", true, 0));
                _columnsSavedDataTable.put("networkName", new TableInfo.Column("networkName", "INTEGER", true, 0));
                _columnsSavedDataTable.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0));
                _columnsSavedDataTable.put("scanLatitude", new TableInfo.Column("scanLatitude", "TEXT", false, 0));
                _columnsSavedDataTable.put("scanLongitude", new TableInfo.Column("scanLongitude", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSavedDataTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSavedDataTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoSavedDataTable = new TableInfo("SavedDataTable", _columnsSavedDataTable, _foreignKeysSavedDataTable, _indicesSavedDataTable);
                final TableInfo _existingSavedDataTable = TableInfo.read(_db, "SavedDataTable");
                if (! _infoSavedDataTable.equals(_existingSavedDataTable)) {
                    throw new IllegalStateException("Migration didn't properly handle SavedDataTable(com.cyvelia.signalstrength.roomdatabase.tables.SavedDataTable).\n"
                            + " Expected:\n" + _infoSavedDataTable + "\n"
                            + " Found:\n" + _existingSavedDataTable);
                }
            }
        }, "abc9e95ba7c638bb1e3614b277243c9f", "315644b2f8f62a53be3b9df15117b749");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, "SavedDataTable");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If the delete throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the delete back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `SavedDataTable`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // These run in finally, so they run even after a failed delete. The checkpoint writes
            // log pages into the main file. VACUUM runs only when no outer transaction is open,
            // because SQLite rejects VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SavedDataDao getSavedDataDao() {
        // Double-checked locking: the usual path reads the volatile field with no lock. The lock
        // is taken only while no DAO exists, and the second null check stops two racing threads
        // from each building a DAO.
        if (savedDataDao != null) {
            return savedDataDao;
        } else {
            synchronized(this) {
                if(savedDataDao == null) {
                    savedDataDao = new SavedDataDaoImpl(this);
                }
                return savedDataDao;
            }
        }
    }
}
