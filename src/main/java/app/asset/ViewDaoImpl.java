package app.asset;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.content.ViewRecord;
import app.convert.ViewConverter;
import app.model.MediaView;
import b0.b_2;
import e8.z_2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.flow.Flow;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Room DAO for view_table. Both converters are ViewConverter instances. idConverter maps the
 * MediaView key, and dateConverter maps updated_at through fromDate and toDate.
 */
public final class ViewDaoImpl implements ViewDao {
    public final ViewConverter dateConverter;
    public final RoomDatabase database;
    public final w1.q_2 insertAdapter;
    public final ViewConverter idConverter;
    public final w1.q_2 updateAdapter;
    public final SharedSQLiteStatement deleteAllStatement;

    public ViewDaoImpl(RoomDatabase database) {
        this.idConverter = new ViewConverter();
        this.dateConverter = new ViewConverter();
        this.database = database;
        new AtomicBoolean(false);

        // updated_at is nullable: a null result from fromDate is bound as NULL, not as 0.
        insertAdapter = new w1.q_2(database) {
            @Override
            public void e(SupportSQLiteStatement stmt, Object obj) {
                ViewRecord entity = (ViewRecord) obj;
                stmt.bindLong(1, idConverter.fromView(entity.id));
                Long dateToTimestamp = dateConverter.fromDate(entity.updatedAt);
                if (dateToTimestamp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, dateToTimestamp);
                }
            }

            @Override
            public String c() {
                // OR IGNORE: if a view's id is already stored, its existing updated_at is kept.
                return "INSERT OR IGNORE INTO `view_table` (`id`,`updated_at`) VALUES (?,?)";
            }
        };
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        // Parameter 3 is the WHERE key and gets the same value as parameter 1, so a row is never
        // moved to another id.
        updateAdapter = new w1.q_2(database) {
            @Override
            public void e(SupportSQLiteStatement stmt, Object obj) {
                ViewRecord entity = (ViewRecord) obj;
                stmt.bindLong(1, idConverter.fromView(entity.id));
                Long dateToTimestamp = dateConverter.fromDate(entity.updatedAt);
                if (dateToTimestamp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, dateToTimestamp);
                }
                stmt.bindLong(3, idConverter.fromView(entity.id));
            }

            @Override
            public String c() {
                // This is an UPDATE, so insertAll changes only the views that already have a row
                // and adds none.
                return "UPDATE OR REPLACE `view_table` SET `id` = ?,`updated_at` = ? WHERE `id` = ?";
            }
        };
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String c() {
                return "DELETE FROM view_table";
            }
        };
    }

    @Override
    public Object insert(ViewRecord[] viewRecordArr, Continuation<? super Unit> continuation) {
        List views = i7.g_2.U(viewRecordArr);
        Object result = RoomDatabaseKt.withTransaction(database, new ViewInsertAction(this, views), continuation);
        // COROUTINE_SUSPENDED is passed back so the caller suspends; any other result is reported
        // as Unit.
        return result != CoroutineSingletons.COROUTINE_SUSPENDED ? Unit.INSTANCE : result;
    }

    @Override
    public Flow<ViewRecord> observeAll(MediaView view) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM view_table WHERE `id` = ?", 1);
        acquire.bindLong(1, this.idConverter.fromView(view));
        return new z_2<>(new w1.k_2(false, this.database, new String[]{"view_table"}, new Callable<ViewRecord>() {
            // the bound query is released only once this callable is garbage-collected
            @Override
            public void finalize() {
                acquire.v();
            }

            @Override // java.util.concurrent.Callable
            public ViewRecord call() {
                Long l = null;
                Cursor query = DBUtil.query(ViewDaoImpl.this.database, acquire, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.a(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.a(query, "updated_at");
                    ViewRecord viewRecord = null;
                    if (query.moveToFirst()) {
                        MediaView view2 = ViewDaoImpl.this.idConverter.toView(query.getInt(columnIndexOrThrow));
                        // A NULL updated_at leaves l as null, and toDate then receives null.
                        if (!query.isNull(columnIndexOrThrow2)) {
                            l = Long.valueOf(query.getLong(columnIndexOrThrow2));
                        }
                        viewRecord = new ViewRecord(view2, ViewDaoImpl.this.dateConverter.toDate(l));
                    }
                    return viewRecord;
                } finally {
                    // Only the cursor is closed here. The bound query stays acquired so call() can
                    // use it again.
                    query.close();
                }
            }
        }, null));
    }

    @Override  // ViewDao
    public Object insertAll(List<? extends ViewRecord> list, Continuation<? super Unit> continuation) {
        return b_2.k(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                ViewDaoImpl.this.database.a();
                ViewDaoImpl.this.database.i();
                try {
                    ViewDaoImpl.this.updateAdapter.g(list);
                    ViewDaoImpl.this.database.n();
                    return Unit.INSTANCE;
                } finally {
                    ViewDaoImpl.this.database.j();
                }
            }
        }, continuation);
    }

    @Override // ViewDao
    public Object clear(Continuation<? super Unit> continuation) {
        return b_2.k(this.database, true, new Callable<Unit>() {
            @Override // java.util.concurrent.Callable
            public Unit call() {
                SupportSQLiteStatement statement = ViewDaoImpl.this.deleteAllStatement.a();
                ViewDaoImpl.this.database.a();
                ViewDaoImpl.this.database.i();
                Unit result;
                try {
                    statement.r();
                    ViewDaoImpl.this.database.n();
                    result = Unit.INSTANCE;
                } catch (Throwable e) {
                    ViewDaoImpl.this.database.j();
                    ViewDaoImpl.this.deleteAllStatement.release(statement);
                    throw e;
                }
                ViewDaoImpl.this.database.j();
                // frees the shared statement for reuse
                SharedSQLiteStatement sharedSQLiteStatement = ViewDaoImpl.this.deleteAllStatement;
                if (statement == sharedSQLiteStatement.c) {
                    sharedSQLiteStatement.a_5.set(false);
                }
                return result;
            }
        }, continuation);
    }
}
