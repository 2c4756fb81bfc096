/*
 * Room-backed store for daily horoscope predictions. It inserts or replaces a prediction, deletes
 * predictions dated before a given day, and exposes one sign's prediction for one day as LiveData.
 * The constructor prepares an insertion adapter and shared statements on one RoomDatabase, and
 * each write runs in its own transaction. Reads map the first matching row and re-run whenever the
 * HoroscopePrediction table is reported changed.
 */
package net.solbeno.bamboomodellib.horoscope;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.Set;

public class HoroscopePredictionDao_Impl implements HoroscopePredictionDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter insertionAdapter;
    private final SharedSQLiteStatement deleteOlderStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    public HoroscopePredictionDao_Impl(final RoomDatabase db) {
        this.db = db;
        insertionAdapter = new EntityInsertionAdapter<HoroscopePredictionData>(db) {
            @Override
            public String createQuery() {
                // nullif binds NULL instead of an id of 0. OR REPLACE overwrites a conflicting row
                // instead of failing the insert.
                return "INSERT OR REPLACE INTO `HoroscopePrediction`(`id`,`zodiacSignIndex`,`year`,`month`,`day`,`prediction`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, HoroscopePredictionData value) {
                // Indexes 1 to 6 follow the column order in the INSERT, with id first and
                // prediction last.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getZodiacSignIndex());
                stmt.bindLong(3, value.getYear());
                stmt.bindLong(4, value.getMonth());
                stmt.bindLong(5, value.getDay());
                // A null prediction is bound with bindNull, so bindString only ever receives
                // non-null text.
                if (value.getPrediction() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getPrediction());
                }

            }
        };
        deleteOlderStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // Compares year, then month, then day. For arguments (Y, 5, 10) it removes rows
                // from any year before Y, rows in Y with month 1 to 4, and rows in Y month 5 with
                // day below 10. Day 10 itself is kept.
                return "DELETE FROM HoroscopePrediction WHERE (year < ?) OR (year = ? AND month < ?) OR (year = ? AND month = ? AND day < ?)";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM HoroscopePrediction";
            }
        };
    }

    @Override
    public void insert(HoroscopePredictionData prediction) {
        db.beginTransaction();

        try {
            insertionAdapter.insert(prediction);
            // Marking success commits the insert at endTransaction. If insert throws, this line is
            // skipped and the transaction is rolled back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public void deleteOlder(int year, int month, int day) {
        // The shared statement is taken before the transaction and handed back in the finally
        // block, so later calls can reuse it.
        SupportSQLiteStatement statement = deleteOlderStatement.acquire();
        db.beginTransaction();

        try {
            // The six bindings follow the placeholder order in the WHERE clause: year, year,
            // month, year, month, day.
            statement.bindLong(1, year);
            statement.bindLong(2, year);
            statement.bindLong(3, month);
            statement.bindLong(4, year);
            statement.bindLong(5, month);
            statement.bindLong(6, day);
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            deleteOlderStatement.release(statement);
        }

    }

    @Override
    public LiveData<HoroscopePredictionData> getPrediction(int zodiacSignIndex, int year, int month, int day) {
        // The bound query is kept for the life of the LiveData because every recompute runs it
        // again. It is released only in finalize.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM HoroscopePrediction WHERE zodiacSignIndex = ? AND year = ? AND month = ? AND day = ? LIMIT 1", 4);
        statement.bindLong(1, zodiacSignIndex);
        statement.bindLong(2, year);
        statement.bindLong(3, month);
        statement.bindLong(4, day);
        return new ComputableLiveData<HoroscopePredictionData>() {
            private InvalidationTracker.Observer observer;

            @Override
            protected HoroscopePredictionData compute() {
                // Created and registered once, on the first compute. The field keeps this weakly
                // held observer reachable.
                if (this.observer == null) {
                    this.observer = new InvalidationTracker.Observer("HoroscopePrediction") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // A change to HoroscopePrediction marks the data stale, so compute
                            // runs again and the LiveData receives the fresh row.
                            invalidate();
                        }
                    };
                    db.getInvalidationTracker().addWeakObserver(this.observer);
                }

                // Stays null when no row matches, and the LiveData then emits null.
                HoroscopePredictionData _result = null;
                Cursor _cursor = db.query(statement);

                try {
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfZodiacSignIndex = _cursor.getColumnIndexOrThrow("zodiacSignIndex");
                    int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
                    int _cursorIndexOfMonth = _cursor.getColumnIndexOrThrow("month");
                    int _cursorIndexOfDay = _cursor.getColumnIndexOrThrow("day");
                    int _cursorIndexOfPrediction = _cursor.getColumnIndexOrThrow("prediction");
                    if (_cursor.moveToFirst()) {
                        long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        int _tmpZodiacSignIndex = _cursor.getInt(_cursorIndexOfZodiacSignIndex);
                        int _tmpYear = _cursor.getInt(_cursorIndexOfYear);
                        int _tmpMonth = _cursor.getInt(_cursorIndexOfMonth);
                        int _tmpDay = _cursor.getInt(_cursorIndexOfDay);
                        String _tmpPrediction = _cursor.getString(_cursorIndexOfPrediction);
                        _result = new HoroscopePredictionData(_tmpId, _tmpZodiacSignIndex, _tmpYear, _tmpMonth, _tmpDay, _tmpPrediction);
                    }
                } finally {
                    // Closing in finally frees the cursor even if reading a column throws.
                    _cursor.close();
                }

                return _result;
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        }.getLiveData();
    }
}
