/*
 * Keeps one VersionStamp row per AdZone in view_table, storing the zone as an integer id and the
 * updatedAt time as a nullable long. Two ViewConverter instances do the conversions: idConverter
 * for the id column and dateConverter for updated_at. Writes go through Room's transaction
 * executor, and insert and upsert both delegate to the interface's default upsert. observeAll
 * returns a Flow that Room re-queries whenever view_table changes.
 */
package app.asset;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.content.VersionStamp;
import app.convert.ViewConverter;
import app.model.AdZone;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ViewDaoImpl implements ViewDao {
    /**
     * Handles only updated_at; idConverter handles the id column, though both are ViewConverter
     * instances.
     */
    public final ViewConverter dateConverter;
    public final RoomDatabase database;
    public final EntityInsertionAdapter insertAdapter;
    public final ViewConverter idConverter;
    public final EntityDeletionOrUpdateAdapter updateAdapter;
    public final SharedSQLiteStatement deleteAllStatement;

    public ViewDaoImpl(RoomDatabase database) {
        this.idConverter = new ViewConverter();
        this.dateConverter = new ViewConverter();
        this.database = database;
        new AtomicBoolean(false);

        insertAdapter = new EntityInsertionAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Object obj) {
                VersionStamp entity = (VersionStamp) obj;
                // Slot 1 is the zone converted to its stored integer; slot 2 is the timestamp, or
                // NULL when fromDate returns null.
                stmt.bindLong(1, idConverter.fromView(entity.id));
                Long dateToTimestamp = dateConverter.fromDate(entity.updatedAt);
                if (dateToTimestamp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, dateToTimestamp);
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `view_table` (`id`,`updated_at`) VALUES (?,?)";
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Object obj) {
                VersionStamp entity = (VersionStamp) obj;
                stmt.bindLong(1, idConverter.fromView(entity.id));
                Long dateToTimestamp = dateConverter.fromDate(entity.updatedAt);
                if (dateToTimestamp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, dateToTimestamp);
                }
                // Slot 3 repeats the id for the WHERE clause, so a row keeps its id and only
                // updated_at changes.
                stmt.bindLong(3, idConverter.fromView(entity.id));
            }

            @Override
            public String createQuery() {
                // This is an UPDATE, so updateAll changes only the views that already have a row
                // and adds none.
                return "UPDATE OR REPLACE `view_table` SET `id` = ?,`updated_at` = ? WHERE `id` = ?";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Deletes every row; used by clear.
                return "DELETE FROM view_table";
            }
        };
    }

    @Override
    public Object insert(VersionStamp[] records, Continuation<? super Unit> continuation) {
        // Arrays.asList wraps the array as a fixed-size list backed by it, without copying.
        List views = java.util.Arrays.asList(records);
        // withTransaction calls ViewInsertAction with its continuation, which runs the default
        // upsert inside one transaction.
        Object result = RoomDatabaseKt.withTransaction(database, new ViewInsertAction(this, views), continuation);
        // If the transaction suspended, the COROUTINE_SUSPENDED marker is passed up so the caller
        // suspends too. Otherwise it finished at once, and Unit is returned whatever upsert
        // yielded.
        return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
    }

    @Override
    public Flow<VersionStamp> observeAll(AdZone view) {
        // Acquired once per flow rather than once per run, because the callable below runs again
        // on every table change and reuses the same bound query.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM view_table WHERE `id` = ?", 1);
        statement.bindLong(1, this.idConverter.fromView(view));
        // The table-name array tells Room's invalidation tracker which table to watch; each change
        // to view_table reruns call() and emits its result.
        return CoroutinesRoom.createFlow(this.database, false, new String[]{"view_table"}, new Callable<VersionStamp>() {
            // the bound query is released only once this callable is garbage-collected
            @Override
            public void finalize() {
                statement.release();
            }

            @Override // java.util.concurrent.Callable
            public VersionStamp call() {
                Long updatedAtMillis = null;
                Cursor cursor = DBUtil.query(ViewDaoImpl.this.database, statement, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int updatedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
                    VersionStamp viewRecord = null;
                    // Only the first row is read; when the zone has no row, call() yields null.
                    if (cursor.moveToFirst()) {
                        AdZone rowView = ViewDaoImpl.this.idConverter.toView(cursor.getInt(idIndex));
                        // A NULL updated_at leaves updatedAtMillis as null, and toDate then receives null.
                        if (!cursor.isNull(updatedAtIndex)) {
                            updatedAtMillis = Long.valueOf(cursor.getLong(updatedAtIndex));
                        }
                        viewRecord = new VersionStamp(rowView, ViewDaoImpl.this.dateConverter.toDate(updatedAtMillis));
                    }
                    return viewRecord;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    @Override  // ViewDao
    public Object updateAll(List<VersionStamp> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                ViewDaoImpl.this.database.assertNotMainThread();
                ViewDaoImpl.this.database.beginTransaction();
                try {
                    // One UPDATE OR REPLACE per record in a single transaction; a throw on any
                    // record rolls back the earlier ones.
                    ViewDaoImpl.this.updateAdapter.handleMultiple(list);
                    ViewDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    ViewDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override // ViewDao
    public Object clear(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                SupportSQLiteStatement statement = ViewDaoImpl.this.deleteAllStatement.acquire();
                ViewDaoImpl.this.database.assertNotMainThread();
                ViewDaoImpl.this.database.beginTransaction();
                Unit result;
                try {
                    // Removes every row; the affected-row count is ignored.
                    statement.executeUpdateDelete();
                    ViewDaoImpl.this.database.setTransactionSuccessful();
                    result = Unit.INSTANCE;
                } catch (Throwable e) {
                    ViewDaoImpl.this.database.endTransaction();
                    ViewDaoImpl.this.deleteAllStatement.release(statement);
                    throw e;
                }
                ViewDaoImpl.this.database.endTransaction();
                // frees the shared statement for reuse
                ViewDaoImpl.this.deleteAllStatement.release(statement);
                return result;
            }
        }, continuation);
    }

    /**
     * Inserts the list with INSERT OR IGNORE and returns one row id per view, -1 where the row
     * already existed.
     */
    @Override
    public Object insertItems(List<VersionStamp> list, Continuation<? super Long[]> continuation) {
        // True sends ViewInsertIdsTask to Room's transaction executor, and the task opens its own
        // transaction around the batch insert.
        return CoroutinesRoom.execute(this.database, true, new ViewInsertIdsTask(this, list), continuation);
    }

    @Override
    public Object upsert(List<VersionStamp> list, Continuation<? super Unit> continuation) {
        // Delegates straight to the default upsert with no transaction of its own, unlike insert,
        // which wraps the same call in withTransaction.
        return ViewDao.DefaultImpls.upsert(this, list, continuation);
    }
}
