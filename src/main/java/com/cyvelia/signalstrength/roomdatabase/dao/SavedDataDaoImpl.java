/*
 * Maps PingRecord objects to and from SavedDataTable rows through the RoomDatabase passed to the
 * constructor. Writes go through two statement adapters built once in the constructor, and each
 * write runs in its own transaction. Reads acquire a pooled query and copy the cursor into new
 * PingRecord objects, column by column. They close the cursor and release the query in finally.
 * The bind order and the column names read here must stay in step with the table that
 * AppDatabase_Impl creates.
 */
package com.cyvelia.signalstrength.roomdatabase.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.cyvelia.signalstrength.roomdatabase.entity.PingRecord;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class SavedDataDaoImpl implements SavedDataDao {
    /**
     * Shared handle; every transaction and query in this class goes through it.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<PingRecord> __insertionAdapterOfPingRecord;

    private final EntityDeletionOrUpdateAdapter<PingRecord> __deletionAdapterOfPingRecord;

    public SavedDataDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The adapter runs one INSERT per call, and bind must fill all nine placeholders in the
        // order of the column list in createQuery.
        this.__insertionAdapterOfPingRecord = new EntityInsertionAdapter<PingRecord>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next
                // AUTOINCREMENT id. A record with id 0 gets a fresh id, while one with id 7 is
                // stored as 7. INSERT OR ABORT makes a clash with an existing id throw instead of
                // overwriting the row.
                return "INSERT OR ABORT INTO `SavedDataTable`(`id`,`ping`,`downloadSpeed`,`uploadSpeed`,`testingDate`,`networkName`,`isSelected`,`scanLatitude`,`scanLongitude`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PingRecord value) {
                // Slot 1 carries the id that nullif tests. Each nullable text field binds NULL
                // explicitly instead of passing null to bindString.
                stmt.bindLong(1, value.getId());
                if (value.getPing() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPing());
                }
                if (value.getDownload() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDownload());
                }
                if (value.getUploadSpeed() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUploadSpeed());
                }
                stmt.bindLong(5, value.getTimestamp());
                stmt.bindLong(6, value.getNetworkName());
                // SQLite has no boolean type, so the flag is stored as 1 or 0. The readers below
                // map any non-zero value back to true.
                final int _tmp = value.isSelected() ? 1 : 0;
                stmt.bindLong(7, _tmp);
                if (value.getLatitude() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getLatitude());
                }
                if (value.getLongitude() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getLongitude());
                }
            }
        };
        // Deletion matches on id alone, so the record's other fields are ignored. An id that is
        // not in the table deletes nothing.
        this.__deletionAdapterOfPingRecord = new EntityDeletionOrUpdateAdapter<PingRecord>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `SavedDataTable` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PingRecord value) {
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public void insert(PingRecord pingRecord) {
        // If the insert throws, for instance on a duplicate id, setTransactionSuccessful is
        // skipped and endTransaction rolls back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfPingRecord.insert(pingRecord);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(PingRecord pingRecord) {
        __db.beginTransaction();
        try {
            // handle binds the record's id and runs the DELETE. The affected-row count it returns
            // is not used.
            __deletionAdapterOfPingRecord.handle(pingRecord);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<PingRecord> getAll() {
        final String _sql = "SELECT * FROM  SavedDataTable";
        // Takes a pooled query with zero argument slots. It must be released, which the finally
        // block does even when reading fails.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are resolved by name once, before the loop. getColumnIndexOrThrow
            // throws if the result lacks one of them.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfPing = _cursor.getColumnIndexOrThrow("ping");
            final int _cursorIndexOfDownloadSpeed = _cursor.getColumnIndexOrThrow("downloadSpeed");
            final int _cursorIndexOfUploadSpeed = _cursor.getColumnIndexOrThrow("uploadSpeed");
            final int _cursorIndexOfTestingDate = _cursor.getColumnIndexOrThrow("testingDate");
            final int _cursorIndexOfNetworkName = _cursor.getColumnIndexOrThrow("networkName");
            final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
            final int _cursorIndexOfScanLatitude = _cursor.getColumnIndexOrThrow("scanLatitude");
            final int _cursorIndexOfScanLongitude = _cursor.getColumnIndexOrThrow("scanLongitude");
            // Presized to the row count. An empty table yields an empty list, not null.
            final List<PingRecord> _result = new ArrayList<PingRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final PingRecord _item;
                _item = new PingRecord();
                final int _tmpId;
                // The TEXT reads below return null for a NULL cell. testingDate, networkName and
                // isSelected are declared NOT NULL, so their numeric reads always have a stored
                // value.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpPing;
                _tmpPing = _cursor.getString(_cursorIndexOfPing);
                _item.setPing(_tmpPing);
                final String _tmpDownloadSpeed;
                _tmpDownloadSpeed = _cursor.getString(_cursorIndexOfDownloadSpeed);
                _item.setDownload(_tmpDownloadSpeed);
                final String _tmpUploadSpeed;
                _tmpUploadSpeed = _cursor.getString(_cursorIndexOfUploadSpeed);
                _item.setUploadSpeed(_tmpUploadSpeed);
                final long _tmpTestingDate;
                _tmpTestingDate = _cursor.getLong(_cursorIndexOfTestingDate);
                _item.setTimestamp(_tmpTestingDate);
                final int _tmpNetworkName;
                _tmpNetworkName = _cursor.getInt(_cursorIndexOfNetworkName);
                _item.setNetworkName(_tmpNetworkName);
                final boolean _tmpIsSelected;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
                _tmpIsSelected = _tmp != 0;
                _item.setSelected(_tmpIsSelected);
                final String _tmpScanLatitude;
                _tmpScanLatitude = _cursor.getString(_cursorIndexOfScanLatitude);
                _item.setLatitude(_tmpScanLatitude);
                final String _tmpScanLongitude;
                _tmpScanLongitude = _cursor.getString(_cursorIndexOfScanLongitude);
                _item.setLongitude(_tmpScanLongitude);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public PingRecord findById(int id) {
        // id is the primary key, so at most one row can match.
        final String _sql = "SELECT * FROM  SavedDataTable WHERE SavedDataTable.id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Binds the id to placeholder 1, the single slot sized in acquire.
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfPing = _cursor.getColumnIndexOrThrow("ping");
            final int _cursorIndexOfDownloadSpeed = _cursor.getColumnIndexOrThrow("downloadSpeed");
            final int _cursorIndexOfUploadSpeed = _cursor.getColumnIndexOrThrow("uploadSpeed");
            final int _cursorIndexOfTestingDate = _cursor.getColumnIndexOrThrow("testingDate");
            final int _cursorIndexOfNetworkName = _cursor.getColumnIndexOrThrow("networkName");
            final int _cursorIndexOfIsSelected = _cursor.getColumnIndexOrThrow("isSelected");
            final int _cursorIndexOfScanLatitude = _cursor.getColumnIndexOrThrow("scanLatitude");
            final int _cursorIndexOfScanLongitude = _cursor.getColumnIndexOrThrow("scanLongitude");
            final PingRecord _result;
            // When no row matches, the method returns null instead of throwing, so callers must
            // check for null.
            if (_cursor.moveToFirst()) {
                _result = new PingRecord();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpPing;
                _tmpPing = _cursor.getString(_cursorIndexOfPing);
                _result.setPing(_tmpPing);
                final String _tmpDownloadSpeed;
                _tmpDownloadSpeed = _cursor.getString(_cursorIndexOfDownloadSpeed);
                _result.setDownload(_tmpDownloadSpeed);
                final String _tmpUploadSpeed;
                _tmpUploadSpeed = _cursor.getString(_cursorIndexOfUploadSpeed);
                _result.setUploadSpeed(_tmpUploadSpeed);
                final long _tmpTestingDate;
                _tmpTestingDate = _cursor.getLong(_cursorIndexOfTestingDate);
                _result.setTimestamp(_tmpTestingDate);
                final int _tmpNetworkName;
                _tmpNetworkName = _cursor.getInt(_cursorIndexOfNetworkName);
                _result.setNetworkName(_tmpNetworkName);
                final boolean _tmpIsSelected;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsSelected);
                _tmpIsSelected = _tmp != 0;
                _result.setSelected(_tmpIsSelected);
                final String _tmpScanLatitude;
                _tmpScanLatitude = _cursor.getString(_cursorIndexOfScanLatitude);
                _result.setLatitude(_tmpScanLatitude);
                final String _tmpScanLongitude;
                _tmpScanLongitude = _cursor.getString(_cursorIndexOfScanLongitude);
                _result.setLongitude(_tmpScanLongitude);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs on both the found and the not-found path, and also when a read throws.
            _cursor.close();
            _statement.release();
        }
    }
}
