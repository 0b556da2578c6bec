/*
 * Stores Pack rows in media_pack_table through Room. Three converters turn the type, view and
 * state fields into integers on the way in, and back into objects on the way out. The constructor
 * builds one insertion adapter, three per-row statement adapters and two shared statements, and
 * the methods hand these to Room's coroutine executor or use them inside their own transaction.
 * clear, updateAll, deleteAll and both update overloads wrap their statements in
 * beginTransaction/endTransaction, so a throw rolls back the whole call. findById is the only
 * method that runs on the calling thread and returns its row directly instead of through a
 * continuation.
 */
package app.asset;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.content.Pack;
import app.convert.ViewConverter;
import app.model.AdZone;
import app.model.Validity;
import app.state.PackStateConverter;
import app.type.PackTypeConverter;
import androidx.room.CoroutinesRoom;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MediaPackDaoImpl implements MediaPackDao {
    /**
     * Shared by every adapter and statement below, and also read directly by MediaPackUpdateTask
     * for its transaction calls.
     */
    public final RoomDatabase database;

    /**
     * Deletes by id only; deleteAll uses it, running the statement once per pack.
     */
    public final EntityDeletionOrUpdateAdapter deleteAdapter;

    public final EntityInsertionAdapter insertAdapter;

    /**
     * Each converter maps its field to the integer stored in the matching column and back. The
     * same instance serves both binding and cursor reads, so the two directions must stay inverse.
     */
    public final PackStateConverter packStateConverter;
    public final PackTypeConverter packTypeConverter;

    /**
     * UPDATE OR REPLACE keyed on id, used by updateAll; on a uniqueness conflict SQLite removes
     * the clashing row instead of failing.
     */
    public final EntityDeletionOrUpdateAdapter replaceAdapter;
    /**
     * UPDATE OR ABORT keyed on id, used by update(Pack) through MediaPackUpdateTask; a conflict
     * aborts the statement and throws.
     */
    public final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Shared statements are compiled once, handed out by acquire() and taken back by release();
     * clear and update(view, state) keep that pairing on both success and failure.
     */
    public final SharedSQLiteStatement deleteAllStatement;
    public final SharedSQLiteStatement updateStateStatement;

    /**
     * Converts the AdZone view to and from the integer in the view column, which serves both as a
     * stored value and as the filter in query and update(view, state).
     */
    public final ViewConverter viewConverter;

    public MediaPackDaoImpl(RoomDatabase database) {
        this.packTypeConverter = new PackTypeConverter();
        this.viewConverter = new ViewConverter();
        this.packStateConverter = new PackStateConverter();
        this.database = database;
        new AtomicBoolean(false);

        insertAdapter = new EntityInsertionAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Object obj) {
                // Placeholders are 1-based and follow the column list in createQuery: 1 id, 2
                // type, 3 view, 4 childCount, 5 position, 6 state.
                Pack entity = (Pack) obj;
                String id = entity.id;
                // bindString is reached only with a non-null id; a null id goes through bindNull
                // instead.
                if (id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, id);
                }
                stmt.bindLong(2, packTypeConverter.fromType(entity.type));
                stmt.bindLong(3, viewConverter.fromView(entity.view));
                stmt.bindLong(4, entity.childCount);
                stmt.bindLong(5, entity.position);
                stmt.bindLong(6, packStateConverter.fromState(entity.state));
            }

            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `media_pack_table` (`id`,`type`,`view`,`childCount`,`position`,`state`) VALUES (?,?,?,?,?,?)";
            }
        };
        deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Object obj) {
                // A null id binds NULL, and `id = NULL` is never true in SQL, so such a pack
                // deletes nothing.
                String id = ((Pack) obj).id;
                if (id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, id);
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `media_pack_table` WHERE `id` = ?";
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Object obj) {
                Pack entity = (Pack) obj;
                String id = entity.id;
                if (id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, id);
                }
                stmt.bindLong(2, packTypeConverter.fromType(entity.type));
                stmt.bindLong(3, viewConverter.fromView(entity.view));
                stmt.bindLong(4, entity.childCount);
                stmt.bindLong(5, entity.position);
                stmt.bindLong(6, packStateConverter.fromState(entity.state));
                // Slot 7 is the WHERE id, read again from the same entity, so the row keeps its id
                // while every other column is overwritten; a pack with no matching row changes
                // nothing.
                String id2 = entity.id;
                if (id2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, id2);
                }
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `media_pack_table` SET `id` = ?,`type` = ?,`view` = ?,`childCount` = ?,`position` = ?,`state` = ? WHERE `id` = ?";
            }
        };
        replaceAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, Object obj) {
                Pack entity = (Pack) obj;
                String id = entity.id;
                if (id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, id);
                }
                stmt.bindLong(2, packTypeConverter.fromType(entity.type));
                stmt.bindLong(3, viewConverter.fromView(entity.view));
                stmt.bindLong(4, entity.childCount);
                stmt.bindLong(5, entity.position);
                stmt.bindLong(6, packStateConverter.fromState(entity.state));
                // As in updateAdapter, slot 7 repeats the id for the WHERE clause; only the
                // conflict clause differs between the two adapters.
                String id2 = entity.id;
                if (id2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, id2);
                }
            }

            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `media_pack_table` SET `id` = ?,`type` = ?,`view` = ?,`childCount` = ?,`position` = ?,`state` = ? WHERE `id` = ?";
            }
        };
        updateStateStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Changes state on every row whose view matches, whatever its id; used by
                // update(view, state).
                return "UPDATE media_pack_table SET `state` = ? WHERE `view` = ?";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes all rows, having no WHERE clause; used by clear.
                return "DELETE FROM media_pack_table";
            }
        };
    }

    
    @Override
    public Object query(AdZone view, Validity state, Continuation<? super List<Pack>> continuation) {
        // The 2 is the placeholder count and must match the two ? marks; the query comes from
        // Room's pool and is released in the callable's finally block.
        final RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM media_pack_table WHERE `state` = ? AND `view` = ?", 2);
        // Binding order follows the SQL: state in slot 1, then view in slot 2, each as its
        // converter's integer.
        sqlQuery.bindLong(1, packStateConverter.fromState(state));
        sqlQuery.bindLong(2, viewConverter.fromView(view));
        // The false flag runs the read outside a transaction on Room's query executor, and the
        // list reaches the caller through the continuation.
        return CoroutinesRoom.execute(this.database, false, new CancellationSignal(), new Callable<List<Pack>>() {
            @Override // java.util.concurrent.Callable
            public List<Pack> call() {
                String id;
                Cursor cursor = DBUtil.query(MediaPackDaoImpl.this.database, sqlQuery, false, null);
                try {
                    // Indexes are looked up by name, so the table's column order does not matter,
                    // and a missing column throws.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int viewIndex = CursorUtil.getColumnIndexOrThrow(cursor, "view");
                    int childCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "childCount");
                    int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                    int stateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state");
                    // Sized to the row count, so an empty result gives an empty list, never null.
                    ArrayList packs = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        if (cursor.isNull(idIndex)) {
                            id = null;
                        } else {
                            id = cursor.getString(idIndex);
                        }
                        // Argument order matches the column reads: id, type, view, childCount,
                        // position, state, with each integer column passed back through its
                        // converter.
                        packs.add(new Pack(id, MediaPackDaoImpl.this.packTypeConverter.toType(cursor.getInt(typeIndex)), MediaPackDaoImpl.this.viewConverter.toView(cursor.getInt(viewIndex)), cursor.getInt(childCountIndex), cursor.getInt(positionIndex), MediaPackDaoImpl.this.packStateConverter.toState(cursor.getInt(stateIndex))));
                    }
                    return packs;
                } finally {
                    cursor.close();
                    sqlQuery.release();
                }
            }
        }, continuation);
    }
    
    @Override
    public Object update(Pack pack, Continuation continuation) {
        // True makes Room run MediaPackUpdateTask on its transaction executor. The task writes the
        // one pack with UPDATE OR ABORT inside its own transaction, and a pack whose id has no row
        // is left unwritten without error.
        return CoroutinesRoom.execute(this.database, true, new MediaPackUpdateTask(this, pack), continuation);
    }
    
    @Override
    public Object clear(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                SupportSQLiteStatement statement = MediaPackDaoImpl.this.deleteAllStatement.acquire();
                MediaPackDaoImpl.this.database.assertNotMainThread();
                MediaPackDaoImpl.this.database.beginTransaction();
                Unit result;
                try {
                    // Removes every row; the affected-row count returned here is discarded.
                    statement.executeUpdateDelete();
                    MediaPackDaoImpl.this.database.setTransactionSuccessful();
                    result = Unit.INSTANCE;
                } catch (Throwable e) {
                    // On failure, endTransaction() runs and the statement goes back through release() before
                    // the exception is rethrown.
                    MediaPackDaoImpl.this.database.endTransaction();
                    MediaPackDaoImpl.this.deleteAllStatement.release(statement);
                    throw e;
                }
                MediaPackDaoImpl.this.database.endTransaction();
                // frees the shared statement for reuse
                MediaPackDaoImpl.this.deleteAllStatement.release(statement);
                return result;
            }
        }, continuation);
    }
    
    @Override
    public Object insert(final List<Pack> packs, Continuation<? super Unit> continuation) {
        // withTransaction runs the interface's default upsert inside one suspending transaction,
        // so its steps commit or roll back together. The Function1 receives the continuation that
        // upsert needs.
        return RoomDatabaseKt.withTransaction(this.database, new Function1() {
            @Override
            public Object invoke(Object obj) {
                return MediaPackDao.DefaultImpls.upsert(MediaPackDaoImpl.this, packs, (Continuation) obj);
            }
        }, continuation);
    }
    
    @Override
    public Object update(final AdZone view, final Validity state, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                // Binding order matches the SQL: slot 1 is the new state, slot 2 the view filter.
                SupportSQLiteStatement statement = MediaPackDaoImpl.this.updateStateStatement.acquire();
                statement.bindLong(1, MediaPackDaoImpl.this.packStateConverter.fromState(state));
                statement.bindLong(2, MediaPackDaoImpl.this.viewConverter.fromView(view));
                MediaPackDaoImpl.this.database.assertNotMainThread();
                MediaPackDaoImpl.this.database.beginTransaction();
                // The finally block reaches endTransaction() whether executeUpdateDelete() returns or throws. setTransactionSuccessful() is
                // reached only on success.
                try {
                    // Zero matching rows is not an error: the call still commits and returns Unit.
                    statement.executeUpdateDelete();
                    MediaPackDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    MediaPackDaoImpl.this.database.endTransaction();
                    // frees the shared statement for reuse
                    MediaPackDaoImpl.this.updateStateStatement.release(statement);
                }
            }
        }, continuation);
    }
    @Override
    public Pack findById(String id) {
        Pack mediaPack;
        String packId;
        // One placeholder for the id; the query goes back to the pool in the finally block below,
        // after the cursor closes.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM media_pack_table WHERE `id` = ?", 1);
        if (id == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, id);
        }
        // Room's check that this blocking read is not made from a coroutine context inherited from
        // a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, statement, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int viewIndex = CursorUtil.getColumnIndexOrThrow(cursor, "view");
            int childCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "childCount");
            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            int stateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state");
            // Only the first row is read, and an empty cursor gives null; a null id never matches,
            // since `id = NULL` is not true in SQL.
            if (cursor.moveToFirst()) {
                if (cursor.isNull(idIndex)) {
                    packId = null;
                } else {
                    packId = cursor.getString(idIndex);
                }
                mediaPack = new Pack(packId, this.packTypeConverter.toType(cursor.getInt(typeIndex)), this.viewConverter.toView(cursor.getInt(viewIndex)), cursor.getInt(childCountIndex), cursor.getInt(positionIndex), this.packStateConverter.toState(cursor.getInt(stateIndex)));
            } else {
                mediaPack = null;
            }
            return mediaPack;
        } finally {
            cursor.close();
            statement.release();
        }
    }
    @Override
    public Object updateAll(final List<? extends Pack> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                MediaPackDaoImpl.this.database.assertNotMainThread();
                MediaPackDaoImpl.this.database.beginTransaction();
                try {
                    // Runs UPDATE OR REPLACE once per pack inside this one transaction. A throw on
                    // any pack rolls back the earlier ones, and an empty list commits with no
                    // change.
                    MediaPackDaoImpl.this.replaceAdapter.handleMultiple(list);
                    MediaPackDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    MediaPackDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }
    @Override
    public Object deleteAll(final List<? extends Pack> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                MediaPackDaoImpl.this.database.assertNotMainThread();
                MediaPackDaoImpl.this.database.beginTransaction();
                try {
                    // One DELETE per pack by id. Packs with no row are skipped silently, and a
                    // throw undoes the deletions already made.
                    MediaPackDaoImpl.this.deleteAdapter.handleMultiple(list);
                    MediaPackDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    MediaPackDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Inserts the list with INSERT OR IGNORE and returns one row id per pack, -1 where the row
     * already existed.
     */
    @Override
    public Object insertItems(final List<? extends Pack> list, Continuation<? super Long[]> continuation) {
        return CoroutinesRoom.execute(this.database, true, new InsertIdsTask(this, list), continuation);
    }

    @Override
    public Object upsert(final List<Pack> list, Continuation<? super Unit> continuation) {
        // Calls the interface's default upsert directly, with no transaction wrapper of its own,
        // unlike insert.
        return MediaPackDao.DefaultImpls.upsert(this, list, continuation);
    }
}
