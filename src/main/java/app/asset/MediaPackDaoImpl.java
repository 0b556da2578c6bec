package app.asset;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.content.MediaPack;
import app.convert.ViewConverter;
import app.model.MediaView;
import app.model.PackState;
import app.state.PackStateConverter;
import app.type.PackTypeConverter;
import b0.b_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Room DAO for media_pack_table. Columns are always handled in the order id, type, view,
 * childCount, position, state. The adapters bind them as parameters 1 to 6, and both read paths
 * pass them to the MediaPack constructor in the same order, so reordering one side swaps values.
 */
public final class MediaPackDaoImpl implements MediaPackDao {
    public final RoomDatabase database;

    public final w1.q_2 deleteAdapter;

    public final w1.q_2 insertAdapter;

    public final PackStateConverter packStateConverter;
    public final PackTypeConverter packTypeConverter;

    public final w1.q_2 replaceAdapter;
    public final w1.q_2 updateAdapter;

    public final SharedSQLiteStatement deleteAllStatement;
    public final SharedSQLiteStatement updateStateStatement;

    public final ViewConverter viewConverter;

    public MediaPackDaoImpl(RoomDatabase database) {
        this.packTypeConverter = new PackTypeConverter();
        this.viewConverter = new ViewConverter();
        this.packStateConverter = new PackStateConverter();
        this.database = database;
        new AtomicBoolean(false);

        // A null id is bound with bindNull, because bindString does not accept null. Parameters 2
        // to 6 must follow the column list in the INSERT below.
        insertAdapter = new w1.q_2(database) {
            @Override
            public void e(SupportSQLiteStatement stmt, Object obj) {
                MediaPack entity = (MediaPack) obj;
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
            }

            @Override
            public String c() {
                // OR IGNORE means a pack whose id already exists is skipped without an error, and
                // the stored row keeps its old values.
                return "INSERT OR IGNORE INTO `media_pack_table` (`id`,`type`,`view`,`childCount`,`position`,`state`) VALUES (?,?,?,?,?,?)";
            }
        };
        // Only the id is bound, so the other fields of the passed pack never affect which row is
        // deleted.
        deleteAdapter = new w1.q_2(database) {
            @Override
            public void e(SupportSQLiteStatement stmt, Object obj) {
                String id = ((MediaPack) obj).id;
                if (id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, id);
                }
            }

            @Override
            public String c() {
                return "DELETE FROM `media_pack_table` WHERE `id` = ?";
            }
        };
        // Parameters 1 to 6 are the new values. Parameter 7 is the WHERE key and is bound from the
        // same entity.id, so an update never moves a row to a different id.
        updateAdapter = new w1.q_2(database) {
            @Override
            public void e(SupportSQLiteStatement stmt, Object obj) {
                MediaPack entity = (MediaPack) obj;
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
                String id2 = entity.id;
                if (id2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, id2);
                }
            }

            @Override
            public String c() {
                // OR ABORT: a constraint violation fails the statement instead of overwriting
                // another row.
                return "UPDATE OR ABORT `media_pack_table` SET `id` = ?,`type` = ?,`view` = ?,`childCount` = ?,`position` = ?,`state` = ? WHERE `id` = ?";
            }
        };
        // The binding is identical to updateAdapter; only the conflict clause in the SQL differs.
        replaceAdapter = new w1.q_2(database) {
            @Override
            public void e(SupportSQLiteStatement stmt, Object obj) {
                MediaPack entity = (MediaPack) obj;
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
                String id2 = entity.id;
                if (id2 == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, id2);
                }
            }

            @Override
            public String c() {
                // OR REPLACE deletes any other row that the new values collide with. This is still
                // an UPDATE, so a pack whose id has no row is not added.
                return "UPDATE OR REPLACE `media_pack_table` SET `id` = ?,`type` = ?,`view` = ?,`childCount` = ?,`position` = ?,`state` = ? WHERE `id` = ?";
            }
        };
        updateStateStatement = new SharedSQLiteStatement(database) {
            @Override
            public String c() {
                // Sets the state of every pack in one view. Parameter 1 is the state and parameter
                // 2 is the view, matching the bind order in update().
                return "UPDATE media_pack_table SET `state` = ? WHERE `view` = ?";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String c() {
                return "DELETE FROM media_pack_table";
            }
        };
    }

    
    @Override
    public Object query(MediaView view, PackState state, Continuation<? super List<MediaPack>> continuation) {
        final RoomSQLiteQuery sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM media_pack_table WHERE `state` = ? AND `view` = ?", 2);
        sqlQuery.bindLong(1, packStateConverter.fromState(state));
        sqlQuery.bindLong(2, viewConverter.fromView(view));
        return b_2.j(this.database, false, new CancellationSignal(), new Callable<List<MediaPack>>() {
            @Override // java.util.concurrent.Callable
            public List<MediaPack> call() {
                String string;
                Cursor query = DBUtil.query(MediaPackDaoImpl.this.database, sqlQuery, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.a(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.a(query, "type");
                    int columnIndexOrThrow3 = CursorUtil.a(query, "view");
                    int columnIndexOrThrow4 = CursorUtil.a(query, "childCount");
                    int columnIndexOrThrow5 = CursorUtil.a(query, "position");
                    int columnIndexOrThrow6 = CursorUtil.a(query, "state");
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        // The id column can hold NULL, since the adapters bind NULL for a null id.
                        // It is checked before getString so such rows map to a null id.
                        if (query.isNull(columnIndexOrThrow)) {
                            string = null;
                        } else {
                            string = query.getString(columnIndexOrThrow);
                        }
                        arrayList.add(new MediaPack(string, MediaPackDaoImpl.this.packTypeConverter.toType(query.getInt(columnIndexOrThrow2)), MediaPackDaoImpl.this.viewConverter.toView(query.getInt(columnIndexOrThrow3)), query.getInt(columnIndexOrThrow4), query.getInt(columnIndexOrThrow5), MediaPackDaoImpl.this.packStateConverter.toState(query.getInt(columnIndexOrThrow6))));
                    }
                    return arrayList;
                } finally {
                    // The cursor is closed in finally, so an exception while mapping a row cannot
                    // leave it open.
                    query.close();
                    sqlQuery.v();
                }
            }
        }, continuation);
    }
    
    @Override
    public Object updatePack(Object obj, Continuation continuation) {
        // The interface passes the pack as Object, so the cast fails here if anything other than a
        // MediaPack is given.
        MediaPack pack = (MediaPack) obj;
        return b_2.k(this.database, true, new MediaPackUpdateTask(this, pack), continuation);
    }
    
    @Override
    public Object clear(Continuation<? super Unit> continuation) {
        // Removes every row of media_pack_table, whatever view or state it has.
        return b_2.k(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                SupportSQLiteStatement statement = MediaPackDaoImpl.this.deleteAllStatement.a();
                MediaPackDaoImpl.this.database.a();
                MediaPackDaoImpl.this.database.i();
                Unit result;
                try {
                    statement.r();
                    MediaPackDaoImpl.this.database.n();
                    result = Unit.INSTANCE;
                } catch (Throwable e) {
                    // On failure, j() runs and the statement goes back through release() before
                    // the exception is rethrown.
                    MediaPackDaoImpl.this.database.j();
                    MediaPackDaoImpl.this.deleteAllStatement.release(statement);
                    throw e;
                }
                MediaPackDaoImpl.this.database.j();
                // frees the shared statement for reuse
                SharedSQLiteStatement sharedSQLiteStatement = MediaPackDaoImpl.this.deleteAllStatement;
                if (statement == sharedSQLiteStatement.c) {
                    sharedSQLiteStatement.a_5.set(false);
                }
                return result;
            }
        }, continuation);
    }
    
    @Override
    public Object insert(final List<MediaPack> packs, Continuation<? super Unit> continuation) {
        // The upsert runs inside withTransaction, so the whole list is applied together or not at
        // all. An empty list writes nothing.
        return RoomDatabaseKt.withTransaction(this.database, new Function1() {
            @Override
            public Object invoke(Object obj) {
                Continuation continuation2 = (Continuation) obj;
                return MediaPackDao.DefaultImpls.upsert(MediaPackDaoImpl.this, packs, continuation2);
            }
        }, continuation);
    }
    
    @Override
    public Object update(final MediaView view, final PackState state, Continuation<? super Unit> continuation) {
        return b_2.k(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                SupportSQLiteStatement statement = MediaPackDaoImpl.this.updateStateStatement.a();
                statement.bindLong(1, MediaPackDaoImpl.this.packStateConverter.fromState(state));
                statement.bindLong(2, MediaPackDaoImpl.this.viewConverter.fromView(view));
                MediaPackDaoImpl.this.database.a();
                MediaPackDaoImpl.this.database.i();
                // The finally block reaches j() whether statement.r() returns or throws. n() is
                // reached only on success.
                try {
                    statement.r();
                    MediaPackDaoImpl.this.database.n();
                    return Unit.INSTANCE;
                } finally {
                    MediaPackDaoImpl.this.database.j();
                    // frees the shared statement for reuse
                    SharedSQLiteStatement sharedSQLiteStatement = MediaPackDaoImpl.this.updateStateStatement;
                    if (statement == sharedSQLiteStatement.c) {
                        sharedSQLiteStatement.a_5.set(false);
                    }
                }
            }
        }, continuation);
    }
    @Override
    public MediaPack findById(String str) {
        MediaPack mediaPack;
        String string;
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM media_pack_table WHERE `id` = ?", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.database.b();
        Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.a(query, "id");
            int columnIndexOrThrow2 = CursorUtil.a(query, "type");
            int columnIndexOrThrow3 = CursorUtil.a(query, "view");
            int columnIndexOrThrow4 = CursorUtil.a(query, "childCount");
            int columnIndexOrThrow5 = CursorUtil.a(query, "position");
            int columnIndexOrThrow6 = CursorUtil.a(query, "state");
            // Only the first row is mapped; any further rows are ignored.
            if (query.moveToFirst()) {
                if (query.isNull(columnIndexOrThrow)) {
                    string = null;
                } else {
                    string = query.getString(columnIndexOrThrow);
                }
                mediaPack = new MediaPack(string, this.packTypeConverter.toType(query.getInt(columnIndexOrThrow2)), this.viewConverter.toView(query.getInt(columnIndexOrThrow3)), query.getInt(columnIndexOrThrow4), query.getInt(columnIndexOrThrow5), this.packStateConverter.toState(query.getInt(columnIndexOrThrow6)));
            } else {
                mediaPack = null;
            }
            return mediaPack;
        } finally {
            query.close();
            acquire.v();
        }
    }
    @Override
    public Object insertAll(final List<? extends MediaPack> list, Continuation<? super Unit> continuation) {
        return b_2.k(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                MediaPackDaoImpl.this.database.a();
                MediaPackDaoImpl.this.database.i();
                try {
                    MediaPackDaoImpl.this.replaceAdapter.g(list);
                    MediaPackDaoImpl.this.database.n();
                    return Unit.INSTANCE;
                } finally {
                    MediaPackDaoImpl.this.database.j();
                }
            }
        }, continuation);
    }
    @Override
    public Object deleteAll(final List<? extends MediaPack> list, Continuation<? super Unit> continuation) {
        return b_2.k(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                MediaPackDaoImpl.this.database.a();
                MediaPackDaoImpl.this.database.i();
                try {
                    MediaPackDaoImpl.this.deleteAdapter.g(list);
                    MediaPackDaoImpl.this.database.n();
                    return Unit.INSTANCE;
                } finally {
                    MediaPackDaoImpl.this.database.j();
                }
            }
        }, continuation);
    }
}
