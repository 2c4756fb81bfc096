/*
 * Connects a Room database to SQLite. createOpenHelper builds an open helper whose delegate
 * creates, drops and checks the single HoroscopePrediction table, and passes create and open
 * events on to any registered callbacks. onOpen records the opened database and starts change
 * tracking for the table that createInvalidationTracker names. clearAllTables empties that table
 * inside a transaction, and horoscopePredictionDao lazily builds one DAO that shares this
 * database.
 */
package net.solbeno.wallpaperboard.common;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

import net.solbeno.bamboomodellib.horoscope.HoroscopePredictionDao;
import net.solbeno.bamboomodellib.horoscope.HoroscopePredictionDao_Impl;

/**
 * Room implementation of WallpaperboardDatabase with one table, HoroscopePrediction, at schema
 * version 1, the Delegate argument, as the @Database annotation declares.
 */
public class WallpaperboardDatabase_Impl extends WallpaperboardDatabase {
    /**
     * Volatile, so the unlocked first check in horoscopePredictionDao sees either null or a fully
     * built DAO.
     */
    private volatile HoroscopePredictionDao _horoscopePredictionDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // These columns must match the expected TableInfo in validateMigration exactly, or
                // validation throws after a migration.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `HoroscopePrediction` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `zodiacSignIndex` INTEGER NOT NULL, `year` INTEGER NOT NULL, `month` INTEGER NOT NULL, `day` INTEGER NOT NULL, `prediction` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps one row under the fixed id, so running this again
                // overwrites the stored hash instead of failing on the primary key.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"bbd30ef2cd05fc781125b135c303859b\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the entity table is dropped; room_master_table is left in place.
                _db.execSQL("DROP TABLE IF EXISTS `HoroscopePrediction`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks is null when no callbacks were added, so it is checked before the
                // indexed loop.
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is recorded before tracking starts and before user callbacks run.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each Column takes the name, the type, whether it is NOT NULL, and its position
                // in the primary key: 1 for id and 0 for the other five columns.
                HashMap<String, TableInfo.Column> _columnsHoroscopePrediction = new HashMap<>(6);
                _columnsHoroscopePrediction.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsHoroscopePrediction.put("zodiacSignIndex", new TableInfo.Column("zodiacSignIndex", "INTEGER", true, 0));
                _columnsHoroscopePrediction.put("year", new TableInfo.Column("year", "INTEGER", true, 0));
                _columnsHoroscopePrediction.put("month", new TableInfo.Column("month", "INTEGER", true, 0));
                _columnsHoroscopePrediction.put("day", new TableInfo.Column("day", "INTEGER", true, 0));
                _columnsHoroscopePrediction.put("prediction", new TableInfo.Column("prediction", "TEXT", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysHoroscopePrediction = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesHoroscopePrediction = new HashSet<>(0);
                TableInfo _infoHoroscopePrediction = new TableInfo("HoroscopePrediction", _columnsHoroscopePrediction, _foreignKeysHoroscopePrediction, _indicesHoroscopePrediction);
                // The table's real shape is read from the database and compared column by column,
                // along with foreign keys and indices; any difference throws with both versions in
                // the message.
                TableInfo _existingHoroscopePrediction = TableInfo.read(_db, "HoroscopePrediction");
                if (!_infoHoroscopePrediction.equals(_existingHoroscopePrediction)) {
                    throw new IllegalStateException("Migration didn't properly handle HoroscopePrediction(net.solbeno.bamboomodellib.horoscope.HoroscopePredictionData).\n Expected:\n" + _infoHoroscopePrediction + "\n Found:\n" + _existingHoroscopePrediction);
                }
            }
        }, "bbd30ef2cd05fc781125b135c303859b", "75350b3a75d204ca5aac4f8d52f751f6");
        // The Room configuration supplies the context and file name, and its factory builds the
        // concrete helper around the callback.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        builder.name(configuration.name);
        builder.callback(_openCallback);
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = builder.build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Rejects calls from the main thread unless the Room configuration allows them.
        super.assertNotMainThread();
        try {
            super.beginTransaction();
            // With no WHERE clause, every row is deleted. If this throws, setTransactionSuccessful
            // is skipped, so endTransaction rolls back the delete.
            super.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `HoroscopePrediction`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only the tables listed here can be observed for changes, so any new entity table must be
        // added too.
        return new InvalidationTracker(this, "HoroscopePrediction");
    }

    @Override
    public HoroscopePredictionDao horoscopePredictionDao() {
        // Double-checked locking: later calls skip the lock, and the re-check inside the lock
        // stops two threads from each creating a DAO.
        if (this._horoscopePredictionDao != null) {
            return this._horoscopePredictionDao;
        }
        synchronized (this) {
            if (this._horoscopePredictionDao == null) {
                this._horoscopePredictionDao = new HoroscopePredictionDao_Impl(this);
            }
            return this._horoscopePredictionDao;
        }
    }
}
