/*
 * Stores log entries in log_table through Room, each public method wrapping its work in a Callable
 * that CoroutinesRoom runs and completes through the caller's continuation. Inserts and bulk
 * deletes run in a database transaction, using adapters built once in the constructor. Reads run a
 * plain SELECT and map each cursor row back into a LogEntry. The shared DateConverter handles
 * createdAt in both directions, so writes and reads convert dates the same way.
 */
package app.asset;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.renvivik.screachtv.database.entities.LogEntry;

import androidx.room.CoroutinesRoom;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import converters.DateConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class LogEntryDaoImpl implements LogEntryDao {
    public final DateConverter dateConverter = new DateConverter();
    public final RoomDatabase database;
    public final EntityDeletionOrUpdateAdapter deletionAdapter;
    public final EntityInsertionAdapter insertionAdapter;

    public LogEntryDaoImpl(RoomDatabase database) {
        this.database = database;
        // bind fills placeholders 1 to 5 in the column order of createQuery; a null message, null
        // data or null converted date is bound as SQL NULL.
        this.insertionAdapter = new EntityInsertionAdapter(database) {

            @Override
            public void bind(SupportSQLiteStatement statement, Object o) {
                LogEntry entry = (LogEntry) o;
                statement.bindLong(1, entry.getLevel());
                if (entry.getMessage() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entry.getMessage());
                }
                if (entry.getData() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entry.getData());
                }
                Long timestamp = dateConverter.fromDate(entry.getCreatedAt());
                if (timestamp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, timestamp);
                }
                // nullif(?, 0) stores an index of 0 as NULL, while any other value, such as 7, is
                // inserted as given; with OR ABORT, a conflicting row makes the statement fail.
                statement.bindLong(5, entry.getIndex());
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `log_table` (`level`,`message`,`data`,`createdAt`,`index`) VALUES (?,?,?,?,nullif(?, 0))";
            }
        };
        new AtomicBoolean(false);
        // Only the index is bound, so an entry is deleted by its index alone, whatever its other
        // fields hold.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {

            @Override
            public void bind(SupportSQLiteStatement statement, Object o) {
                statement.bindLong(1, ((LogEntry) o).getIndex());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `log_table` WHERE `index` = ?";
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        new AtomicBoolean(false);
    }

    @Override
    public Object insert(LogEntry entry, Continuation<? super Unit> continuation) {
        // Passing true runs the callable as a write in a transaction context.
        return CoroutinesRoom.execute(database, true, new InsertEntryCallable(this, entry), continuation);
    }

    @Override
    public Object getAll(Continuation<? super List<LogEntry>> continuation) {
        // The query has no bind arguments; it is acquired from Room's pool and released in the
        // finally block below.
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire("SELECT * FROM log_table", 0);
        // The signal lets a cancelled coroutine cancel the running read.
        CancellationSignal cancellationSignal = new CancellationSignal();
        return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable() {

            @Override
            public Object call() {
                Cursor cursor = DBUtil.query(database, roomQuery, false, null);
                try {
                    // Each column index is looked up by name once, before the loop; if a column is
                    // missing, this throws instead of reading the wrong slot.
                    int levelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "level");
                    int messageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message");
                    int dataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "data");
                    int createdAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
                    int indexIndex = CursorUtil.getColumnIndexOrThrow(cursor, "index");
                    // An empty table yields an empty list, not null.
                    ArrayList entries = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        int level = cursor.getInt(levelIndex);
                        String message = cursor.isNull(messageIndex) ? null : cursor.getString(messageIndex);
                        String data = cursor.isNull(dataIndex) ? null : cursor.getString(dataIndex);
                        // A NULL createdAt is passed to toDate as null rather than as 0.
                        Long createdAt = cursor.isNull(createdAtIndex) ? null : Long.valueOf(cursor.getLong(createdAtIndex));
                        Date date = dateConverter.toDate(createdAt);
                        int index = cursor.getInt(indexIndex);
                        entries.add(new LogEntry(level, message, data, date, index));
                    }
                    return entries;
                } finally {
                    // The cursor is closed and the query returned to the pool even if mapping a
                    // row throws.
                    cursor.close();
                    roomQuery.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteAll(List<? extends LogEntry> entries, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Object call() {
                database.assertNotMainThread();
                database.beginTransaction();
                try {
                    // All deletes share one transaction: if one throws, success is never marked
                    // and the whole batch is rolled back. An empty list deletes nothing and still
                    // completes with Unit.
                    deletionAdapter.handleMultiple(entries);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }
}
