/*
 * Stores and reads Asset rows of asset_table through Room, turning each entity field into a SQLite
 * column value and back again. The constructor builds one insert adapter, a delete adapter and two
 * update adapters that find rows by id, plus three shared single-statement writes. The suspend
 * methods hand that work to CoroutinesRoom.execute or withTransaction, and findByPack runs a
 * blocking query on the caller's own thread. Enum and date fields pass through the converter
 * fields on both the write and the read side, so a value bound by an adapter is decoded by the
 * same converter in the query methods. All 19 columns are bound and read in one fixed order, and
 * the SQL column lists, the bind indices and the Asset constructor calls must stay in step with
 * it.
 */
package app.asset;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.content.Asset;
import app.converters.ValueConverters;
import app.enums.EnumConverter;
import app.model.AdZone;
import app.model.ContentSlot;
import app.model.MediaKind;
import app.model.Orientation;
import app.model.Validity;
import app.packs.PackTypeConverter;
import app.time.CalendarConverter;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements AssetDao over the one RoomDatabase passed to the constructor; every adapter and
 * shared statement below is tied to that same database, so all of them use its connections and its
 * transaction state.
 */
public final class AssetDaoImpl implements AssetDao {
    /**
     * The database that every statement and callable in this class runs against; the write
     * callables call beginTransaction, setTransactionSuccessful and endTransaction on it directly.
     */
    public final RoomDatabase __db;
    /**
     * Writes with INSERT OR IGNORE, so an asset whose row would break a constraint is skipped
     * instead of overwriting the stored row or failing the whole batch.
     */
    public final EntityInsertionAdapter<Asset> __insertAdapterOfAsset;
    /**
     * Deletes by id alone; of each passed asset only getId() is read.
     */
    public final EntityDeletionOrUpdateAdapter<Asset> __deleteAdapterOfAsset;
    /**
     * Rewrites a whole row by id with UPDATE OR ABORT, so a constraint conflict makes the
     * statement throw rather than remove other rows.
     */
    public final EntityDeletionOrUpdateAdapter<Asset> __updateAdapterOfAsset;
    /**
     * Has the same SET list as the update adapter but uses UPDATE OR REPLACE, so on a uniqueness
     * conflict SQLite deletes the conflicting rows before writing instead of failing; updateAll
     * uses this adapter.
     */
    public final EntityDeletionOrUpdateAdapter<Asset> __replaceAdapterOfAsset;
    /**
     * Encodes the pack type to a long for the mediaPackType column, and decodes it into a
     * ContentSlot when rows are read back.
     */
    public final PackTypeConverter __mediaPackTypeConverter = new PackTypeConverter();

    /**
     * Used for the view column, encoding with fromAdZone and decoding with toAdZone; it also
     * encodes the view argument of the state update and of query, so those arguments compare as
     * the stored numbers.
     */
    public final ValueConverters __viewTypeConverter = new ValueConverters();

    /**
     * A separate ValueConverters instance for orientation; findByPack encodes its argument with
     * it, so the WHERE clause uses the same numbering as the stored rows.
     */
    public final ValueConverters __orientationConverter = new ValueConverters();

    /**
     * Converts the type column to and from MediaKind.
     */
    public final EnumConverter __mediaTypeConverter = new EnumConverter();

    /**
     * Turns the Calendar fields createdOn, playFrom and playTo into a nullable Long and back; a
     * null Long is bound as SQL NULL, and a NULL column reaches fromLong as null.
     */
    public final CalendarConverter __calendarConverter = new CalendarConverter();

    /**
     * Handles the Date fields updatedAt and expires in the same nullable-Long way as the calendar
     * converter.
     */
    public final ValueConverters __dateConverter = new ValueConverters();

    /**
     * Converts state to and from Validity; its fromValidity output is what the state update and
     * query compare against, while getAll compares the column with the literal 1 instead.
     */
    public final EnumConverter __stateConverter = new EnumConverter();

    /**
     * A shared UPDATE of the state column for all rows of one view; acquire hands out the compiled
     * statement, and release must follow every acquire so the next caller can reuse it.
     */
    public final SharedSQLiteStatement __preparedStmtOfSetState;

    /**
     * A shared DELETE of every row, with no arguments to bind.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * The same database and adapters under the names the callables read.
     */
    public final RoomDatabase database;

    /**
     * Refers to the same object as __insertAdapterOfAsset, so writes made under either name use
     * INSERT OR IGNORE.
     */
    public final EntityInsertionAdapter<Asset> insertAdapter;

    /**
     * Refers to the abort-on-conflict update adapter, not the replace adapter that updateAll uses.
     */
    public final EntityDeletionOrUpdateAdapter<Asset> updateAdapter;

    /**
     * A shared UPDATE that writes only playBackFailures of the one row with a given id.
     */
    public final SharedSQLiteStatement __preparedStmtOfSetFailed;

    /**
     * Only builds statements and adapters; no SQL runs here, because Room reads each createQuery
     * and compiles it when the statement is first acquired.
     */
    public AssetDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        new AtomicBoolean(false);
        // Binds all 19 columns of one Asset, in the order of the column list in createQuery.
        this.__insertAdapterOfAsset = new EntityInsertionAdapter<Asset>(__db) {
            @Override
            public String createQuery() {
                // The column names here fix bind positions 1 to 19 in bind below; adding a column
                // means extending the list, the placeholders and the bind calls in the same order.
                return "INSERT OR IGNORE INTO `asset_table` (`id`,`mediaId`,`mediaPackId`,`mediaPackType`,`url`,`view`,`orientation`,`type`,`duration`,`order`,`createdOn`,`updatedAt`,`playFrom`,`playTo`,`fileName`,`state`,`licenceTopic`,`expires`,`playBackFailures`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Asset entity) {
                // id, mediaId and mediaPackId are nullable strings; a null is bound as SQL NULL
                // instead of being passed to bindString.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
                if (entity.getMediaId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getMediaId());
                }
                if (entity.getMediaPackId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getMediaPackId());
                }
                // The converter returns a primitive long, so column 4 always receives a number and
                // there is no NULL branch for the pack type.
                final long _tmp = __mediaPackTypeConverter.toValue(entity.getMediaPackType());
                statement.bindLong(4, _tmp);
                if (entity.getUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getUrl());
                }
                // View, orientation and type follow the same pattern in columns 6, 7 and 8, each
                // through its own converter field.
                final long _tmp_1 = __viewTypeConverter.fromAdZone(entity.getView());
                statement.bindLong(6, _tmp_1);
                final long _tmp_2 = __orientationConverter.fromOrientation(entity.getOrientation());
                statement.bindLong(7, _tmp_2);
                final long _tmp_3 = __mediaTypeConverter.fromMediaKind(entity.getType());
                statement.bindLong(8, _tmp_3);
                // duration and order are written as plain integers, with no conversion.
                statement.bindLong(9, entity.getDuration());
                statement.bindLong(10, entity.getOrder());
                // A date converter returns a boxed Long; a null result binds NULL in column 11,
                // and columns 12, 13, 14 and 18 are handled the same way.
                final Long _tmp_4 = __calendarConverter.toLong(entity.getCreatedOn());
                if (_tmp_4 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, _tmp_4);
                }
                final Long _tmp_5 = __dateConverter.toLong(entity.getUpdatedAt());
                if (_tmp_5 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, _tmp_5);
                }
                final Long _tmp_6 = __calendarConverter.toLong(entity.getPlayFrom());
                if (_tmp_6 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, _tmp_6);
                }
                final Long _tmp_7 = __calendarConverter.toLong(entity.getPlayTo());
                if (_tmp_7 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, _tmp_7);
                }
                if (entity.getFileName() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getFileName());
                }
                // state goes into column 16 as the number the state converter gives, which is the
                // same number the state update and query bind.
                final long _tmp_8 = __stateConverter.fromValidity(entity.getState());
                statement.bindLong(16, _tmp_8);
                if (entity.getLicenceTopic() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.getLicenceTopic());
                }
                final Long _tmp_9 = __dateConverter.toLong(entity.getExpires());
                if (_tmp_9 == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, _tmp_9);
                }
                // The 19th and last placeholder; the count of binds must match the 19 question
                // marks in the INSERT.
                statement.bindLong(19, entity.getPlayBackFailures());
            }
        };
        // Binds one value per asset: the id for the WHERE clause.
        this.__deleteAdapterOfAsset = new EntityDeletionOrUpdateAdapter<Asset>(__db) {
            @Override
            public String createQuery() {
                // Matches only by id; an asset whose id is null never deletes anything, because
                // `id = NULL` is never true in SQL.
                return "DELETE FROM `asset_table` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Asset entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
            }
        };
        // Binds 20 values: the 19 SET columns and then the id for the WHERE clause.
        this.__updateAdapterOfAsset = new EntityDeletionOrUpdateAdapter<Asset>(__db) {
            @Override
            public String createQuery() {
                // Both SET `id` and WHERE `id` take entity.getId(), so the key is written back
                // unchanged. For example, an asset with id "a7" rewrites the row whose id is "a7",
                // and if no such row exists nothing changes.
                return "UPDATE OR ABORT `asset_table` SET `id` = ?,`mediaId` = ?,`mediaPackId` = ?,`mediaPackType` = ?,`url` = ?,`view` = ?,`orientation` = ?,`type` = ?,`duration` = ?,`order` = ?,`createdOn` = ?,`updatedAt` = ?,`playFrom` = ?,`playTo` = ?,`fileName` = ?,`state` = ?,`licenceTopic` = ?,`expires` = ?,`playBackFailures` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Asset entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
                if (entity.getMediaId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getMediaId());
                }
                if (entity.getMediaPackId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getMediaPackId());
                }
                final long _tmp = __mediaPackTypeConverter.toValue(entity.getMediaPackType());
                statement.bindLong(4, _tmp);
                if (entity.getUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getUrl());
                }
                final long _tmp_1 = __viewTypeConverter.fromAdZone(entity.getView());
                statement.bindLong(6, _tmp_1);
                final long _tmp_2 = __orientationConverter.fromOrientation(entity.getOrientation());
                statement.bindLong(7, _tmp_2);
                final long _tmp_3 = __mediaTypeConverter.fromMediaKind(entity.getType());
                statement.bindLong(8, _tmp_3);
                statement.bindLong(9, entity.getDuration());
                statement.bindLong(10, entity.getOrder());
                final Long _tmp_4 = __calendarConverter.toLong(entity.getCreatedOn());
                if (_tmp_4 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, _tmp_4);
                }
                final Long _tmp_5 = __dateConverter.toLong(entity.getUpdatedAt());
                if (_tmp_5 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, _tmp_5);
                }
                final Long _tmp_6 = __calendarConverter.toLong(entity.getPlayFrom());
                if (_tmp_6 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, _tmp_6);
                }
                final Long _tmp_7 = __calendarConverter.toLong(entity.getPlayTo());
                if (_tmp_7 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, _tmp_7);
                }
                if (entity.getFileName() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getFileName());
                }
                final long _tmp_8 = __stateConverter.fromValidity(entity.getState());
                statement.bindLong(16, _tmp_8);
                if (entity.getLicenceTopic() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.getLicenceTopic());
                }
                final Long _tmp_9 = __dateConverter.toLong(entity.getExpires());
                if (_tmp_9 == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, _tmp_9);
                }
                statement.bindLong(19, entity.getPlayBackFailures());
                // Position 20 is the WHERE argument; it repeats the value at position 1, so the
                // row is found by the id it already has.
                if (entity.getId() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, entity.getId());
                }
            }
        };
        // Binds like the update adapter, 19 SET values and then the WHERE id; only the conflict
        // clause of its SQL differs.
        this.__replaceAdapterOfAsset = new EntityDeletionOrUpdateAdapter<Asset>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE is the only difference from the update adapter's SQL.
                return "UPDATE OR REPLACE `asset_table` SET `id` = ?,`mediaId` = ?,`mediaPackId` = ?,`mediaPackType` = ?,`url` = ?,`view` = ?,`orientation` = ?,`type` = ?,`duration` = ?,`order` = ?,`createdOn` = ?,`updatedAt` = ?,`playFrom` = ?,`playTo` = ?,`fileName` = ?,`state` = ?,`licenceTopic` = ?,`expires` = ?,`playBackFailures` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Asset entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
                if (entity.getMediaId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getMediaId());
                }
                if (entity.getMediaPackId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getMediaPackId());
                }
                final long _tmp = __mediaPackTypeConverter.toValue(entity.getMediaPackType());
                statement.bindLong(4, _tmp);
                if (entity.getUrl() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getUrl());
                }
                final long _tmp_1 = __viewTypeConverter.fromAdZone(entity.getView());
                statement.bindLong(6, _tmp_1);
                final long _tmp_2 = __orientationConverter.fromOrientation(entity.getOrientation());
                statement.bindLong(7, _tmp_2);
                final long _tmp_3 = __mediaTypeConverter.fromMediaKind(entity.getType());
                statement.bindLong(8, _tmp_3);
                statement.bindLong(9, entity.getDuration());
                statement.bindLong(10, entity.getOrder());
                final Long _tmp_4 = __calendarConverter.toLong(entity.getCreatedOn());
                if (_tmp_4 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, _tmp_4);
                }
                final Long _tmp_5 = __dateConverter.toLong(entity.getUpdatedAt());
                if (_tmp_5 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindLong(12, _tmp_5);
                }
                final Long _tmp_6 = __calendarConverter.toLong(entity.getPlayFrom());
                if (_tmp_6 == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindLong(13, _tmp_6);
                }
                final Long _tmp_7 = __calendarConverter.toLong(entity.getPlayTo());
                if (_tmp_7 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, _tmp_7);
                }
                if (entity.getFileName() == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, entity.getFileName());
                }
                final long _tmp_8 = __stateConverter.fromValidity(entity.getState());
                statement.bindLong(16, _tmp_8);
                if (entity.getLicenceTopic() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, entity.getLicenceTopic());
                }
                final Long _tmp_9 = __dateConverter.toLong(entity.getExpires());
                if (_tmp_9 == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindLong(18, _tmp_9);
                }
                statement.bindLong(19, entity.getPlayBackFailures());
                // The same WHERE binding as the update adapter, so the key stays unchanged here
                // too.
                if (entity.getId() == null) {
                    statement.bindNull(20);
                } else {
                    statement.bindString(20, entity.getId());
                }
            }
        };
        // Used by update(view, state); the state goes in as argument 1 and the view as argument 2.
        this.__preparedStmtOfSetState = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Filters on view only, so every row in that view gets the new state whatever its
                // current state is. With three rows in one view and one row in another, updating
                // the first view changes three rows.
                return "UPDATE asset_table SET `state` = ? WHERE `view` = ?";
            }
        };
        // Used by clear.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM asset_table";
            }
        };
        // Used by setFailed; the failure count goes in as argument 1 and the id as argument 2.
        this.__preparedStmtOfSetFailed = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE asset_table SET `playBackFailures` = ? WHERE `id` = ?";
            }
        };
        // These aliases are assigned last because they copy fields set above; moving them higher
        // would store null.
        this.database = __db;
        this.insertAdapter = __insertAdapterOfAsset;
        this.updateAdapter = __updateAdapterOfAsset;
    }

    /**
     * The true flag makes Room run the callable on its transaction executor, and the continuation
     * resumes when the callable returns; the write itself is decided by DeleteEntryCallable, which
     * is given this DAO and the asset.
     */
    @Override
    public Object update(Asset asset, Continuation continuation) {
        // The update itself runs in a separate callable
        return CoroutinesRoom.execute(__db, true, new DeleteEntryCallable(this, asset), continuation);
    }

    @Override
    public Object clear(Continuation<? super Unit> continuation) {
        // Empties the table inside one transaction.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is acquired before the transaction opens, and it is released after
                // endTransaction in the finally block, so it goes back to the shared slot even if
                // the delete throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
                __db.beginTransaction();
                try {
                    // The count of removed rows is dropped; an empty table is not an error.
                    _stmt.executeUpdateDelete();
                    // If this is not reached, endTransaction rolls the delete back.
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Sets the given state on every row of the given view, in one transaction.
     */
    @Override
    public Object update(final AdZone view, final Validity state,
                           Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfSetState.acquire();
                // Argument 1 is the encoded state and argument 2 the encoded view, matching the
                // order of the ? marks in the shared SQL.
                int _argIndex = 1;
                final long _tmp = __stateConverter.fromValidity(state);
                _stmt.bindLong(_argIndex, _tmp);
                _argIndex = 2;
                final long _tmp_1 = __viewTypeConverter.fromAdZone(view);
                _stmt.bindLong(_argIndex, _tmp_1);
                // Binding happens before the transaction opens; only the execution runs inside it.
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfSetState.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Wraps the interface's upsert body in withTransaction, so everything it writes commits
     * together or rolls back together.
     */
    @Override
    public Object insert(final List<Asset> assets, Continuation<? super Unit> continuation) {
        // Runs the interface's default implementation inside a transaction
        return RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
            @Override
            public Object invoke(Continuation<? super Unit> continuation) {
                // DefaultImpls is how Java reaches a Kotlin interface's default method body;
                // passing AssetDaoImpl.this lets that body call back into this class's methods.
                return AssetDao.DefaultImpls.upsert(AssetDaoImpl.this, assets, continuation);
            }
        }, continuation);
    }

    /**
     * Replaces each asset's row by id in a single transaction.
     */
    @Override
    public Object updateAll(final List<? extends Asset> assets, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // handleMultiple runs the replace statement once for each asset, and an empty
                    // list does nothing. An asset whose id has no row changes nothing. If any
                    // asset throws, setTransactionSuccessful is skipped, so the rows written
                    // earlier in the list roll back.
                    __replaceAdapterOfAsset.handleMultiple(assets);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Reads every row that matches both the given state and the given view.
     */
    @Override
    public Object query(final AdZone view, final Validity state,
                        Continuation<? super List<Asset>> continuation) {
        // Both arguments are encoded with the same converters the adapters use when writing, so
        // the enum values compare as the stored numbers.
        final String _sql = "SELECT * FROM asset_table WHERE `state` = ? AND `view` = ?";
        // 2 is the number of ? placeholders; RoomSQLiteQuery comes from a pool, and the release in
        // the finally block returns this instance to it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        final long _tmp = __stateConverter.fromValidity(state);
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        final long _tmp_1 = __viewTypeConverter.fromAdZone(view);
        _statement.bindLong(_argIndex, _tmp_1);
        // The signal lets Room cancel the read when the calling coroutine is cancelled.
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        // false means the read does not run on the transaction executor.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Asset>>() {
            @Override
            public List<Asset> call() throws Exception {
                // The false argument means the cursor is not copied into memory first; rows are
                // read straight from it until the finally block closes it.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Each index is looked up by name once per query, so the column order of
                    // SELECT * does not matter; a missing column throws before any row is read.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
                    final int _cursorIndexOfMediaPackId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPackId");
                    final int _cursorIndexOfMediaPackType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPackType");
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    final int _cursorIndexOfView = CursorUtil.getColumnIndexOrThrow(_cursor, "view");
                    final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
                    final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOn");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                    final int _cursorIndexOfPlayFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "playFrom");
                    final int _cursorIndexOfPlayTo = CursorUtil.getColumnIndexOrThrow(_cursor, "playTo");
                    final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfLicenceTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "licenceTopic");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfPlayBackFailures = CursorUtil.getColumnIndexOrThrow(_cursor, "playBackFailures");
                    // getCount presizes the list; when no row matches, an empty list is returned,
                    // never null.
                    final List<Asset> _result = new ArrayList<Asset>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Asset _item;
                        final String _tmpId;
                        // A NULL string column becomes null in the entity.
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpMediaId;
                        if (_cursor.isNull(_cursorIndexOfMediaId)) {
                            _tmpMediaId = null;
                        } else {
                            _tmpMediaId = _cursor.getString(_cursorIndexOfMediaId);
                        }
                        final String _tmpMediaPackId;
                        if (_cursor.isNull(_cursorIndexOfMediaPackId)) {
                            _tmpMediaPackId = null;
                        } else {
                            _tmpMediaPackId = _cursor.getString(_cursorIndexOfMediaPackId);
                        }
                        final ContentSlot _tmpMediaPackType;
                        final int _tmp;
                        // Enum columns are read with getInt and no null check, so they are
                        // expected to hold a number, which the adapters always bind for these
                        // fields.
                        _tmp = _cursor.getInt(_cursorIndexOfMediaPackType);
                        _tmpMediaPackType = __mediaPackTypeConverter.fromValue(_tmp);
                        final String _tmpUrl;
                        if (_cursor.isNull(_cursorIndexOfUrl)) {
                            _tmpUrl = null;
                        } else {
                            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        }
                        final AdZone _tmpView;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfView);
                        _tmpView = __viewTypeConverter.toAdZone(_tmp_1);
                        final Orientation _tmpOrientation;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfOrientation);
                        _tmpOrientation = __orientationConverter.toOrientation(_tmp_2);
                        final MediaKind _tmpType;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfType);
                        _tmpType = __mediaTypeConverter.toMediaKind(_tmp_3);
                        final int _tmpDuration;
                        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                        final int _tmpOrder;
                        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                        final Long _tmp_4;
                        // A NULL date column becomes a null Long before it reaches the converter,
                        // so fromLong decides what a missing date turns into.
                        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
                            _tmp_4 = null;
                        } else {
                            _tmp_4 = _cursor.getLong(_cursorIndexOfCreatedOn);
                        }
                        final Calendar _tmpCreatedOn;
                        _tmpCreatedOn = __calendarConverter.fromLong(_tmp_4);
                        final Long _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        }
                        final Date _tmpUpdatedAt;
                        _tmpUpdatedAt = __dateConverter.fromLong(_tmp_5);
                        final Long _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfPlayFrom)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getLong(_cursorIndexOfPlayFrom);
                        }
                        final Calendar _tmpPlayFrom;
                        _tmpPlayFrom = __calendarConverter.fromLong(_tmp_6);
                        final Long _tmp_7;
                        if (_cursor.isNull(_cursorIndexOfPlayTo)) {
                            _tmp_7 = null;
                        } else {
                            _tmp_7 = _cursor.getLong(_cursorIndexOfPlayTo);
                        }
                        final Calendar _tmpPlayTo;
                        _tmpPlayTo = __calendarConverter.fromLong(_tmp_7);
                        final String _tmpFileName;
                        if (_cursor.isNull(_cursorIndexOfFileName)) {
                            _tmpFileName = null;
                        } else {
                            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                        }
                        final Validity _tmpState;
                        final int _tmp_8;
                        _tmp_8 = _cursor.getInt(_cursorIndexOfState);
                        _tmpState = __stateConverter.toValidity(_tmp_8);
                        final String _tmpLicenceTopic;
                        if (_cursor.isNull(_cursorIndexOfLicenceTopic)) {
                            _tmpLicenceTopic = null;
                        } else {
                            _tmpLicenceTopic = _cursor.getString(_cursorIndexOfLicenceTopic);
                        }
                        final Date _tmpExpires;
                        final Long _tmp_9;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_9 = null;
                        } else {
                            _tmp_9 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        _tmpExpires = __dateConverter.fromLong(_tmp_9);
                        final int _tmpPlayBackFailures;
                        _tmpPlayBackFailures = _cursor.getInt(_cursorIndexOfPlayBackFailures);
                        // The arguments follow the table's column order; duration and order are
                        // neighbouring ints, and swapping them here would compile and mix the two
                        // values without any error.
                        _item = new Asset(_tmpId,_tmpMediaId,_tmpMediaPackId,_tmpMediaPackType,_tmpUrl,_tmpView,_tmpOrientation,_tmpType,_tmpDuration,_tmpOrder,_tmpCreatedOn,_tmpUpdatedAt,_tmpPlayFrom,_tmpPlayTo,_tmpFileName,_tmpState,_tmpLicenceTopic,_tmpExpires,_tmpPlayBackFailures);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // These run even when mapping a row throws, so a failed read still closes the
                    // cursor and returns the query to its pool.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Deletes the given assets by id, all in one transaction.
     */
    @Override
    public Object deleteAll(final List<? extends Asset> assets, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                __db.beginTransaction();
                try {
                    // Each asset is deleted by its id, and an id with no row is skipped without
                    // error; if a delete throws, the deletions made earlier in the list roll back.
                    __deleteAdapterOfAsset.handleMultiple(assets);
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Reads every row whose state column holds 1, in whatever view.
     */
    @Override
    public Object getAll(Continuation<? super List<Asset>> continuation) {
        // The state is a literal in the SQL instead of a bound Validity, so this compares the
        // stored number directly, and no converter call is involved.
        final String _sql = "SELECT * FROM asset_table WHERE `state` = 1";
        // 0 because the SQL has no ? placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        // Runs the read through Room in the same way as query, with a cancellation signal and no
        // transaction executor.
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<Asset>>() {
            @Override
            public List<Asset> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Indices are looked up by name in the same way as in query; a missing column
                    // throws before any row is mapped.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
                    final int _cursorIndexOfMediaPackId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPackId");
                    final int _cursorIndexOfMediaPackType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPackType");
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    final int _cursorIndexOfView = CursorUtil.getColumnIndexOrThrow(_cursor, "view");
                    final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
                    final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOn");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                    final int _cursorIndexOfPlayFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "playFrom");
                    final int _cursorIndexOfPlayTo = CursorUtil.getColumnIndexOrThrow(_cursor, "playTo");
                    final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
                    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
                    final int _cursorIndexOfLicenceTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "licenceTopic");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfPlayBackFailures = CursorUtil.getColumnIndexOrThrow(_cursor, "playBackFailures");
                    // An empty result gives an empty list.
                    final List<Asset> _result = new ArrayList<Asset>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Asset _item;
                        final String _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpMediaId;
                        if (_cursor.isNull(_cursorIndexOfMediaId)) {
                            _tmpMediaId = null;
                        } else {
                            _tmpMediaId = _cursor.getString(_cursorIndexOfMediaId);
                        }
                        final String _tmpMediaPackId;
                        if (_cursor.isNull(_cursorIndexOfMediaPackId)) {
                            _tmpMediaPackId = null;
                        } else {
                            _tmpMediaPackId = _cursor.getString(_cursorIndexOfMediaPackId);
                        }
                        final ContentSlot _tmpMediaPackType;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfMediaPackType);
                        // The pack type is decoded from the int read with getInt, the inverse of
                        // the toValue call in the adapters.
                        _tmpMediaPackType = __mediaPackTypeConverter.fromValue(_tmp);
                        final String _tmpUrl;
                        if (_cursor.isNull(_cursorIndexOfUrl)) {
                            _tmpUrl = null;
                        } else {
                            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        }
                        final AdZone _tmpView;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfView);
                        _tmpView = __viewTypeConverter.toAdZone(_tmp_1);
                        final Orientation _tmpOrientation;
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfOrientation);
                        _tmpOrientation = __orientationConverter.toOrientation(_tmp_2);
                        final MediaKind _tmpType;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfType);
                        _tmpType = __mediaTypeConverter.toMediaKind(_tmp_3);
                        final int _tmpDuration;
                        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                        final int _tmpOrder;
                        _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                        final Long _tmp_4;
                        if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
                            _tmp_4 = null;
                        } else {
                            _tmp_4 = _cursor.getLong(_cursorIndexOfCreatedOn);
                        }
                        final Calendar _tmpCreatedOn;
                        // createdOn, playFrom and playTo come back as Calendar and updatedAt as
                        // Date, matching the converter each adapter used to write them.
                        _tmpCreatedOn = __calendarConverter.fromLong(_tmp_4);
                        final Long _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getLong(_cursorIndexOfUpdatedAt);
                        }
                        final Date _tmpUpdatedAt;
                        _tmpUpdatedAt = __dateConverter.fromLong(_tmp_5);
                        final Long _tmp_6;
                        if (_cursor.isNull(_cursorIndexOfPlayFrom)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor.getLong(_cursorIndexOfPlayFrom);
                        }
                        final Calendar _tmpPlayFrom;
                        _tmpPlayFrom = __calendarConverter.fromLong(_tmp_6);
                        final Long _tmp_7;
                        if (_cursor.isNull(_cursorIndexOfPlayTo)) {
                            _tmp_7 = null;
                        } else {
                            _tmp_7 = _cursor.getLong(_cursorIndexOfPlayTo);
                        }
                        final Calendar _tmpPlayTo;
                        _tmpPlayTo = __calendarConverter.fromLong(_tmp_7);
                        final String _tmpFileName;
                        if (_cursor.isNull(_cursorIndexOfFileName)) {
                            _tmpFileName = null;
                        } else {
                            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                        }
                        final Validity _tmpState;
                        final int _tmp_8;
                        _tmp_8 = _cursor.getInt(_cursorIndexOfState);
                        _tmpState = __stateConverter.toValidity(_tmp_8);
                        final String _tmpLicenceTopic;
                        if (_cursor.isNull(_cursorIndexOfLicenceTopic)) {
                            _tmpLicenceTopic = null;
                        } else {
                            _tmpLicenceTopic = _cursor.getString(_cursorIndexOfLicenceTopic);
                        }
                        final Date _tmpExpires;
                        final Long _tmp_9;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_9 = null;
                        } else {
                            _tmp_9 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        _tmpExpires = __dateConverter.fromLong(_tmp_9);
                        final int _tmpPlayBackFailures;
                        _tmpPlayBackFailures = _cursor.getInt(_cursorIndexOfPlayBackFailures);
                        // The argument order is the same as in query; a new column must be added
                        // in the same place in both.
                        _item = new Asset(_tmpId,_tmpMediaId,_tmpMediaPackId,_tmpMediaPackType,_tmpUrl,_tmpView,_tmpOrientation,_tmpType,_tmpDuration,_tmpOrder,_tmpCreatedOn,_tmpUpdatedAt,_tmpPlayFrom,_tmpPlayTo,_tmpFileName,_tmpState,_tmpLicenceTopic,_tmpExpires,_tmpPlayBackFailures);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed and the query released even if mapping fails.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * A blocking query for the rows of one pack in one orientation; unlike the suspend methods, it
     * runs on the caller's thread and returns the list directly.
     */
    @Override
    public List<Asset> findByPack(final String mediaPackId, final Orientation orientation) {
        final String _sql = "SELECT * FROM asset_table WHERE `mediaPackId` = ? AND `orientation` = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // The pack id is bound with bindString and no null branch, so the caller must pass a
        // non-null mediaPackId.
        int _argIndex = 1;
        // mediaPackId is matched against `mediaPackId`, and orientation is encoded with the same
        // converter the entity bind uses for `orientation`.
        _statement.bindString(_argIndex, mediaPackId);
        _argIndex = 2;
        // Encoded with the same orientation converter the adapters use, so the comparison matches
        // the stored numbers.
        final long _tmp = __orientationConverter.fromOrientation(orientation);
        _statement.bindLong(_argIndex, _tmp);
        // Room throws here if the calling thread is running inside a suspending transaction, where
        // a blocking query would not see that transaction's connection.
        __db.assertNotSuspendingTransaction();
        // Room also refuses this on the main thread unless the database allows main-thread
        // queries.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
            final int _cursorIndexOfMediaPackId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPackId");
            final int _cursorIndexOfMediaPackType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaPackType");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfView = CursorUtil.getColumnIndexOrThrow(_cursor, "view");
            final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfCreatedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "createdOn");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfPlayFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "playFrom");
            final int _cursorIndexOfPlayTo = CursorUtil.getColumnIndexOrThrow(_cursor, "playTo");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfLicenceTopic = CursorUtil.getColumnIndexOrThrow(_cursor, "licenceTopic");
            final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
            final int _cursorIndexOfPlayBackFailures = CursorUtil.getColumnIndexOrThrow(_cursor, "playBackFailures");
            // The list is presized from the row count, and zero matching rows give an empty list.
            final List<Asset> _result = new ArrayList<Asset>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Asset _item;
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpMediaId;
                if (_cursor.isNull(_cursorIndexOfMediaId)) {
                    _tmpMediaId = null;
                } else {
                    _tmpMediaId = _cursor.getString(_cursorIndexOfMediaId);
                }
                final String _tmpMediaPackId;
                if (_cursor.isNull(_cursorIndexOfMediaPackId)) {
                    _tmpMediaPackId = null;
                } else {
                    _tmpMediaPackId = _cursor.getString(_cursorIndexOfMediaPackId);
                }
                final ContentSlot _tmpMediaPackType;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfMediaPackType);
                // The local names are shifted by one here (_tmp_1 and up) because _tmp already
                // holds the encoded orientation argument.
                _tmpMediaPackType = __mediaPackTypeConverter.fromValue(_tmp_1);
                final String _tmpUrl;
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                }
                final AdZone _tmpView;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfView);
                _tmpView = __viewTypeConverter.toAdZone(_tmp_2);
                final Orientation _tmpOrientation;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfOrientation);
                _tmpOrientation = __orientationConverter.toOrientation(_tmp_3);
                final MediaKind _tmpType;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfType);
                _tmpType = __mediaTypeConverter.toMediaKind(_tmp_4);
                final int _tmpDuration;
                _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
                final int _tmpOrder;
                _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
                final Long _tmp_5;
                if (_cursor.isNull(_cursorIndexOfCreatedOn)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = _cursor.getLong(_cursorIndexOfCreatedOn);
                }
                final Calendar _tmpCreatedOn;
                _tmpCreatedOn = __calendarConverter.fromLong(_tmp_5);
                final Long _tmp_6;
                if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = _cursor.getLong(_cursorIndexOfUpdatedAt);
                }
                final Date _tmpUpdatedAt;
                _tmpUpdatedAt = __dateConverter.fromLong(_tmp_6);
                final Long _tmp_7;
                if (_cursor.isNull(_cursorIndexOfPlayFrom)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = _cursor.getLong(_cursorIndexOfPlayFrom);
                }
                final Calendar _tmpPlayFrom;
                _tmpPlayFrom = __calendarConverter.fromLong(_tmp_7);
                final Long _tmp_8;
                if (_cursor.isNull(_cursorIndexOfPlayTo)) {
                    _tmp_8 = null;
                } else {
                    _tmp_8 = _cursor.getLong(_cursorIndexOfPlayTo);
                }
                final Calendar _tmpPlayTo;
                _tmpPlayTo = __calendarConverter.fromLong(_tmp_8);
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                }
                final Validity _tmpState;
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfState);
                _tmpState = __stateConverter.toValidity(_tmp_9);
                final String _tmpLicenceTopic;
                if (_cursor.isNull(_cursorIndexOfLicenceTopic)) {
                    _tmpLicenceTopic = null;
                } else {
                    _tmpLicenceTopic = _cursor.getString(_cursorIndexOfLicenceTopic);
                }
                final Date _tmpExpires;
                final Long _tmp_10;
                if (_cursor.isNull(_cursorIndexOfExpires)) {
                    _tmp_10 = null;
                } else {
                    _tmp_10 = _cursor.getLong(_cursorIndexOfExpires);
                }
                _tmpExpires = __dateConverter.fromLong(_tmp_10);
                final int _tmpPlayBackFailures;
                _tmpPlayBackFailures = _cursor.getInt(_cursorIndexOfPlayBackFailures);
                // The argument order is the same 19-column order as in the other two readers.
                _item = new Asset(_tmpId,_tmpMediaId,_tmpMediaPackId,_tmpMediaPackType,_tmpUrl,_tmpView,_tmpOrientation,_tmpType,_tmpDuration,_tmpOrder,_tmpCreatedOn,_tmpUpdatedAt,_tmpPlayFrom,_tmpPlayTo,_tmpFileName,_tmpState,_tmpLicenceTopic,_tmpExpires,_tmpPlayBackFailures);
                _result.add(_item);
            }
            // Returns a list even when no row matches.
            return _result;
        } finally {
            // Closes the cursor and releases the query even when reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Inserts the list with INSERT OR IGNORE and returns one row id per asset, -1 where the row
     * already existed.
     */
    @Override
    public Object insertItems(final List<? extends Asset> list, Continuation<? super Long[]> continuation) {
        // The true flag runs the insert on Room's transaction executor; the list and this DAO are
        // handed to InsertEntriesCallable.
        return CoroutinesRoom.execute(__db, true, new InsertEntriesCallable(this, list), continuation);
    }

    /**
     * Runs the same interface body as insert, but without the withTransaction wrapper that insert
     * adds.
     */
    @Override
    public Object upsert(final List<Asset> list, Continuation<? super Unit> continuation) {
        return AssetDao.DefaultImpls.upsert(this, list, continuation);
    }

    /**
     * Writes only the play-back failure count of the asset's row, found by id. The other fields of
     * the passed asset never reach the row.
     */
    @Override
    public Object setFailed(final Asset asset, Continuation<? super Unit> continuation) {
        // Runs the single-column update on the transaction executor.
        return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfSetFailed.acquire();
                // The failure count is taken from the passed asset as it is, so the caller sets
                // the new value before calling.
                _stmt.bindLong(1, asset.getPlayBackFailures());
                // The id is bound with bindString and no null branch, so the asset must carry a
                // non-null id.
                _stmt.bindString(2, asset.getId());
                __db.beginTransaction();
                try {
                    // Zero rows change when no row has that id, and this is not treated as an
                    // error.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    __db.endTransaction();
                    // The shared statement is released after the transaction ends, even on
                    // failure, so the next setFailed call can acquire it.
                    __preparedStmtOfSetFailed.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Delegates to getAll, so it returns the same rows with state 1.
     */
    @Override
    public Object getAssetList(Continuation<? super List<Asset>> continuation) {
        return getAll(continuation);
    }
}
