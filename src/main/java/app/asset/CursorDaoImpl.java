/*
 * Maps MediaPackCursor objects to rows of cursor_table and back, with every operation taking a
 * Kotlin continuation and most of them handing their work to CoroutinesRoom.execute. The
 * constructor builds four entity adapters and two shared statements once, and each write method
 * then uses one of them: insert-or-ignore, delete by id, update-or-abort for a single entity
 * through CursorInsertTask, update-or-replace for lists, a bulk state change per view value, and a
 * full wipe. The three read methods all follow one pattern: they acquire a pooled RoomSQLiteQuery,
 * bind it on the calling thread, and decode rows in a Callable that closes the cursor and releases
 * the query in finally. Mode, state and area values pass through the three converter fields in
 * both directions, so each value written as an int is decoded by the matching reverse method.
 */
package app.asset;

import android.os.CancellationSignal;

import app.content.MediaPackCursor;
import converter.EnumConverter;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import mapper.DateConverter;
import app.model.AdZone;
import app.model.Validity;
import kotlin.jvm.functions.Function1;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Room-style data access for `cursor_table`. One MediaPackCursor field is stored under another column
 * name: area in `view`. Every statement and reader
 * below relies on that mapping.
 */
@SuppressWarnings("unchecked")
public final class CursorDaoImpl implements MediaPackCursorDao {
	/**
	 * Public so that CursorInsertTask can reach it through its owner reference and open its own
	 * transaction on the same database.
	 */
	public final RoomDatabase database;

	/**
	 * Turns an AdZone into the int stored in `view` (fromAdZone) and back (toAdZone); binds and
	 * readers call this same instance.
	 */
	public final DateConverter viewConverter = new DateConverter();
	/**
	 * The mode and state converters are separate instances, but each is only ever paired with its
	 * own method pair: modeToInt/intToMode or stateToInt/intToState.
	 */
	public final EnumConverter modeConverter = new EnumConverter();
	public final EnumConverter stateConverter = new EnumConverter();

	/**
	 * Each adapter pairs one SQL string with one bind routine for a MediaPackCursor; Room compiles
	 * the statement and reuses it across calls.
	 */
	public final EntityInsertionAdapter insertAdapter;
	public final EntityDeletionOrUpdateAdapter deleteAdapter;
	/**
	 * Used only by update(entity), through CursorInsertTask.
	 */
	public final EntityDeletionOrUpdateAdapter updateOrAbortAdapter;
	/**
	 * Used only by updateAll.
	 */
	public final EntityDeletionOrUpdateAdapter updateOrReplaceAdapter;

	/**
	 * Statements with no entity behind them; callers must acquire, bind, execute and then release
	 * each one, as update(area, state) and clear do.
	 */
	public final SharedSQLiteStatement updateStateStatement;
	public final SharedSQLiteStatement clearStatement;

	/**
	 * The constructor only creates adapter objects and runs no SQL itself; the database must
	 * outlive this instance, because every adapter keeps a reference to it.
	 */
	public CursorDaoImpl(final RoomDatabase database) {
		this.database = database;
		new AtomicBoolean(false);

		this.insertAdapter = new EntityInsertionAdapter(database) {
			@Override
			public String createQuery() {
				// The column list fixes parameter positions 1 to 12 for bind(). With OR IGNORE, a row
				// that hits a constraint is skipped instead of failing the statement.
				return "INSERT OR IGNORE INTO `cursor_table` (`id`,`previous`,`next`,`order`,`mediaPackId`,`view`,`mode`,`count`,`playCount`,`cron`,`offset`,`state`) " +
						"VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
			}

			// Bind indexes must follow the column order in createQuery(). SQLite accepts any value type in a
			// column, so a reordering on either side would store fields in the wrong columns
			// without an error.
			@Override
			public void bind(final SupportSQLiteStatement statement, final Object item) {
				final MediaPackCursor entity = (MediaPackCursor) item;
				final var id = entity.id;
				if (id == null) {
					// Strings that can be null are checked one by one, because bindString does not
					// take a null; the int fields below are bound directly, with no null check.
					statement.bindNull(1);
				} else {
					statement.bindString(1, id);
				}
				final var previous = entity.previous;
				if (previous == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, previous);
				}
				final var next = entity.next;
				if (next == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, next);
				}

				statement.bindLong(4, entity.order);
				final var mediaPackId = entity.mediaPackId;
				if (mediaPackId == null) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, mediaPackId);
				}

				// The converted area goes to parameter 6, which is the `view` column in the list
				// above.
				statement.bindLong(6, viewConverter.fromAdZone(entity.area));
				statement.bindLong(7, modeConverter.modeToInt(entity.mode));
				statement.bindLong(8, entity.count);
				statement.bindLong(9, entity.playCount);
				final var cron = entity.cron;
				if (cron == null) {
					statement.bindNull(10);
				} else {
					statement.bindString(10, cron);
				}
				statement.bindLong(11, entity.offset);
				statement.bindLong(12, stateConverter.stateToInt(entity.state));
			}
		};

		// The delete key is only the id, so two entities that differ only in other fields delete
		// the same row.
		this.deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
			@Override
			public String createQuery() {
				return "DELETE FROM `cursor_table` WHERE `id` = ?";
			}

			@Override
			public void bind(final SupportSQLiteStatement statement, final Object item) {
				// A null id binds NULL, and `id` = NULL is never true in SQL, so an entity with no
				// id deletes nothing.
				final var id = ((MediaPackCursor) item).id;
				if (id == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, id);
				}
			}
		};

		// With OR ABORT, a constraint failure undoes this statement's changes and throws, and the
		// exception leaves CursorInsertTask before setTransactionSuccessful().
		this.updateOrAbortAdapter = new EntityDeletionOrUpdateAdapter(database) {
			@Override
			public String createQuery() {
				//noinspection SpellCheckingInspection
				return "UPDATE OR ABORT `cursor_table` SET `id` = ?,`previous` = ?,`next` = ?,`order` = ?,`mediaPackId` = ?,`view` = ?,`mode` = ?,`count` = ?,`playCount` = ?," +
						"`cron` = ?,`offset` = ?,`state` = ? WHERE `id` = ?";
			}

			@Override
			public void bind(final SupportSQLiteStatement statement, final Object item) {
				// Parameters 1 to 12 follow the same column order as the insert adapter's bind.
				final MediaPackCursor entity = (MediaPackCursor) item;
				final var id = entity.id;
				if (id == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, id);
				}
				final var previous = entity.previous;
				if (previous == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, previous);
				}
				final var next = entity.next;
				if (next == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, next);
				}

				statement.bindLong(4, entity.order);
				final var mediaPackId = entity.mediaPackId;
				if (mediaPackId == null) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, mediaPackId);
				}

				// Same as in the insert: the area is written to `view`.
				statement.bindLong(6, viewConverter.fromAdZone(entity.area));
				statement.bindLong(7, modeConverter.modeToInt(entity.mode));
				statement.bindLong(8, entity.count);
				statement.bindLong(9, entity.playCount);
				final var cron = entity.cron;
				if (cron == null) {
					statement.bindNull(10);
				} else {
					statement.bindString(10, cron);
				}

				statement.bindLong(11, entity.offset);
				statement.bindLong(12, stateConverter.stateToInt(entity.state));
				// Parameter 13 is the id in the WHERE clause
				final var rowId = entity.id;
				if (rowId == null) {
					statement.bindNull(13);
				} else {
					statement.bindString(13, rowId);
				}
			}
		};

		// With OR REPLACE, if the new values collide with another row on a unique constraint, that
		// other row is removed and this update goes ahead.
		this.updateOrReplaceAdapter = new EntityDeletionOrUpdateAdapter(database) {
			@Override
			public String createQuery() {
				//noinspection SpellCheckingInspection
				return "UPDATE OR REPLACE `cursor_table` SET `id` = ?,`previous` = ?,`next` = ?,`order` = ?,`mediaPackId` = ?,`view` = ?,`mode` = ?,`count` = ?,`playCount` = ?," +
						"`cron` = ?,`offset` = ?,`state` = ? WHERE `id` = ?";
			}

			@Override
			public void bind(final SupportSQLiteStatement statement, final Object item) {
				// Identical binding to the UPDATE OR ABORT adapter; only the conflict clause in
				// the SQL differs.
				final MediaPackCursor entity = (MediaPackCursor) item;
				final var id = entity.id;
				if (id == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, id);
				}
				final var previous = entity.previous;
				if (previous == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, previous);
				}
				final var next = entity.next;
				if (next == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, next);
				}

				statement.bindLong(4, entity.order);
				final var mediaPackId = entity.mediaPackId;
				if (mediaPackId == null) {
					statement.bindNull(5);
				} else {
					statement.bindString(5, mediaPackId);
				}

				statement.bindLong(6, viewConverter.fromAdZone(entity.area));
				statement.bindLong(7, modeConverter.modeToInt(entity.mode));
				statement.bindLong(8, entity.count);
				statement.bindLong(9, entity.playCount);
				final var cron = entity.cron;
				if (cron == null) {
					statement.bindNull(10);
				} else {
					statement.bindString(10, cron);
				}

				statement.bindLong(11, entity.offset);
				statement.bindLong(12, stateConverter.stateToInt(entity.state));
				// Parameter 13 is the id in the WHERE clause
				final var rowId = entity.id;
				if (rowId == null) {
					statement.bindNull(13);
				} else {
					statement.bindString(13, rowId);
				}
			}
		};

		this.updateStateStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				// Changes `state` on every row whose `view` matches, not on one row; parameter 1
				// is the state and parameter 2 is the view.
				return "UPDATE cursor_table SET `state` = ? WHERE `view` = ?";
			}
		};

		this.clearStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				// No WHERE clause, so every row in the table is removed.
				return "DELETE FROM cursor_table";
			}
		};
	}

	@Override
	public Object update(final MediaPackCursor entity, final Continuation continuation) {
		// The true flag marks this as a transaction. The task runs an UPDATE keyed on the entity's
		// own id, so an entity with no matching row changes nothing and adds no row.
		return CoroutinesRoom.execute(database, true, new CursorInsertTask(this, entity), continuation);
	}

	@Override
	public Object findFirstCursor(final AdZone area, final Validity state, final Continuation<? super MediaPackCursor> continuation) {
		// The 2 is the number of bind arguments. There is no ORDER BY, so when several rows match,
		// the query does not fix which one LIMIT 1 returns.
		final var statement = RoomSQLiteQuery.acquire("SELECT * FROM cursor_table WHERE `view` = ? AND `state` = ? LIMIT 1", 2);
		// Binding happens before execute, on the caller's thread; after the Callable releases the
		// query it must not be bound or run again.
		statement.bindLong(1, viewConverter.fromAdZone(area));
		statement.bindLong(2, stateConverter.stateToInt(state));

		// The false flag means no transaction is opened for this read; the CancellationSignal lets
		// cancelling the coroutine abort the running query.
		return CoroutinesRoom.execute(database, false, new CancellationSignal(), new Callable() {
			@Override
			public Object call() {
				final var cursor = DBUtil.query(database, statement, false, null);
				MediaPackCursor record = null;
				try {
					// getColumnIndexOrThrow throws if a name is missing from the result, so these
					// names must match the table's column names, including `view` for the area.
					final var columnIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
					final var columnPreviousIndex = CursorUtil.getColumnIndexOrThrow(cursor, "previous");
					final var columnNextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "next");
					final var columnOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "order");
					final var columnMediaPackIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaPackId");
					final var columnAreaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "view");
					final var columnModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mode");
					final var columnCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "count");
					final var columnPlayCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playCount");
					final var columnCronIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cron");
					final var columnOffsetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offset");
					final var columnStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state");

					// On an empty result moveToFirst() returns false, record stays null, and the
					// caller receives null instead of an exception.
					if (cursor.moveToFirst()) {
						final String id;
						if (cursor.isNull(columnIdIndex)) {
							id = null;
						} else {
							id = cursor.getString(columnIdIndex);
						}
						final String previous;
						if (cursor.isNull(columnPreviousIndex)) {
							previous = null;
						} else {
							previous = cursor.getString(columnPreviousIndex);
						}
						final String next;
						if (cursor.isNull(columnNextIndex)) {
							next = null;
						} else {
							next = cursor.getString(columnNextIndex);
						}
						final int order = cursor.getInt(columnOrderIndex);
						final String mediaPackId;
						if (cursor.isNull(columnMediaPackIdIndex)) {
							mediaPackId = null;
						} else {
							mediaPackId = cursor.getString(columnMediaPackIdIndex);
						}
						// The `view` int is decoded back into the AdZone that the constructor
						// receives as its area argument.
						final var view = viewConverter.toAdZone(cursor.getInt(columnAreaIndex));
						final var mode = modeConverter.intToMode(cursor.getInt(columnModeIndex));
						final int count = cursor.getInt(columnCountIndex);
						final int playCount = cursor.getInt(columnPlayCountIndex);
						final String cron;
						if (cursor.isNull(columnCronIndex)) {
							cron = null;
						} else {
							cron = cursor.getString(columnCronIndex);
						}
						final int offset = cursor.getInt(columnOffsetIndex);
						final var rowState = stateConverter.intToState(cursor.getInt(columnStateIndex));
						// The arguments are positional and must follow the MediaPackCursor
						// constructor's parameter order; two swapped String fields would still
						// compile.
						record = new MediaPackCursor(id, previous, next, order, mediaPackId, view, mode, count, playCount, cron, offset, rowState);
					}
				} finally {
					// The cursor is closed first and then the query goes back to Room's pool; both
					// happen even if decoding throws.
					cursor.close();
					statement.release();
				}
				return record;
			}
		}, continuation);
	}

	@Override
	public Object query(final AdZone area, final Validity state, final Continuation<? super List<MediaPackCursor>> continuation) {
		// Here state comes first and view second. The binds follow this SQL, not the order used in
		// findFirstCursor.
		final var statement = RoomSQLiteQuery.acquire("SELECT * FROM cursor_table WHERE `state` = ? AND `view` = ?", 2);
		statement.bindLong(1, stateConverter.stateToInt(state));
		statement.bindLong(2, viewConverter.fromAdZone(area));

		return CoroutinesRoom.execute(database, false, new CancellationSignal(), new Callable() {
			@Override
			public Object call() {
				final var cursor = DBUtil.query(database, statement, false, null);
				List<MediaPackCursor> records = null;
				try {
					final var columnIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
					final var columnPreviousIndex = CursorUtil.getColumnIndexOrThrow(cursor, "previous");
					final var columnNextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "next");
					final var columnOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "order");
					final var columnMediaPackIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaPackId");
					final var columnAreaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "view");
					final var columnModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mode");
					final var columnCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "count");
					final var columnPlayCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playCount");
					final var columnCronIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cron");
					final var columnOffsetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offset");
					final var columnStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state");

					// getCount() only sizes the list. A query with no matches returns an empty
					// list, not null.
					records = new ArrayList<>(cursor.getCount());
					// The cursor starts before the first row, so moveToNext() visits each row
					// once, starting with the first.
					while (cursor.moveToNext()) {
						final String id;
						if (cursor.isNull(columnIdIndex)) {
							id = null;
						} else {
							id = cursor.getString(columnIdIndex);
						}
						final String previous;
						if (cursor.isNull(columnPreviousIndex)) {
							previous = null;
						} else {
							previous = cursor.getString(columnPreviousIndex);
						}
						final String next;
						if (cursor.isNull(columnNextIndex)) {
							next = null;
						} else {
							next = cursor.getString(columnNextIndex);
						}
						final int order = cursor.getInt(columnOrderIndex);
						final String mediaPackId;
						if (cursor.isNull(columnMediaPackIdIndex)) {
							mediaPackId = null;
						} else {
							mediaPackId = cursor.getString(columnMediaPackIdIndex);
						}
						final var view = viewConverter.toAdZone(cursor.getInt(columnAreaIndex));
						final var mode = modeConverter.intToMode(cursor.getInt(columnModeIndex));
						final int count = cursor.getInt(columnCountIndex);
						final int playCount = cursor.getInt(columnPlayCountIndex);
						final String cron;
						if (cursor.isNull(columnCronIndex)) {
							cron = null;
						} else {
							cron = cursor.getString(columnCronIndex);
						}
						final int offset = cursor.getInt(columnOffsetIndex);
						final var rowState = stateConverter.intToState(cursor.getInt(columnStateIndex));
						// Rows are added in the order SQLite returns them; the SQL has no ORDER
						// BY, so callers cannot rely on a sort order.
						records.add(new MediaPackCursor(id, previous, next, order, mediaPackId, view, mode, count, playCount, cron, offset, rowState));
					}
				} finally {
					cursor.close();
					statement.release();
				}
				return records;
			}
		}, continuation);
	}

	@Override
	public Object findById(final String id, final Continuation<? super MediaPackCursor> continuation) {
		final var statement = RoomSQLiteQuery.acquire("SELECT * FROM cursor_table WHERE `id` = ?", 1);
		// A null id binds NULL, which no row can match with =, so findById(null) always completes
		// with null.
		if (id == null) {
			statement.bindNull(1);
		} else {
			statement.bindString(1, id);
		}

		return CoroutinesRoom.execute(database, false, new CancellationSignal(), new Callable() {
			@Override
			public Object call() {
				final var cursor = DBUtil.query(database, statement, false, null);
				MediaPackCursor record = null;
				try {
					final var columnIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
					final var columnPreviousIndex = CursorUtil.getColumnIndexOrThrow(cursor, "previous");
					final var columnNextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "next");
					final var columnOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "order");
					final var columnMediaPackIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mediaPackId");
					final var columnAreaIndex = CursorUtil.getColumnIndexOrThrow(cursor, "view");
					final var columnModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "mode");
					final var columnCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "count");
					final var columnPlayCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playCount");
					final var columnCronIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cron");
					final var columnOffsetIndex = CursorUtil.getColumnIndexOrThrow(cursor, "offset");
					final var columnStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "state");

					// `id` is looked up by equality, and at most the first matching row is
					// decoded.
					if (cursor.moveToFirst()) {
						final String rowId;
						if (cursor.isNull(columnIdIndex)) {
							rowId = null;
						} else {
							rowId = cursor.getString(columnIdIndex);
						}
						final String previous;
						if (cursor.isNull(columnPreviousIndex)) {
							previous = null;
						} else {
							previous = cursor.getString(columnPreviousIndex);
						}
						final String next;
						if (cursor.isNull(columnNextIndex)) {
							next = null;
						} else {
							next = cursor.getString(columnNextIndex);
						}
						final int order = cursor.getInt(columnOrderIndex);
						final String mediaPackId;
						if (cursor.isNull(columnMediaPackIdIndex)) {
							mediaPackId = null;
						} else {
							mediaPackId = cursor.getString(columnMediaPackIdIndex);
						}
						final var view = viewConverter.toAdZone(cursor.getInt(columnAreaIndex));
						final var mode = modeConverter.intToMode(cursor.getInt(columnModeIndex));
						final int count = cursor.getInt(columnCountIndex);
						final int playCount = cursor.getInt(columnPlayCountIndex);
						final String cron;
						if (cursor.isNull(columnCronIndex)) {
							cron = null;
						} else {
							cron = cursor.getString(columnCronIndex);
						}
						final int offset = cursor.getInt(columnOffsetIndex);
						final var state = stateConverter.intToState(cursor.getInt(columnStateIndex));
						record = new MediaPackCursor(rowId, previous, next, order, mediaPackId, view, mode, count, playCount, cron, offset, state);
					}
				} finally {
					cursor.close();
					statement.release();
				}
				return record;
			}
		}, continuation);
	}

	@Override
	public Object insert(final List<MediaPackCursor> items, final Continuation<? super Unit> continuation) {
		return RoomDatabaseKt.withTransaction(database, new Function1() {
			@Override
			public Object invoke(final Object t) {
				// withTransaction hands the continuation to this function as t, and the
				// interface's default upsert then runs inside that transaction.
				return MediaPackCursorDao.DefaultImpls.upsert(CursorDaoImpl.this, items, (Continuation) t);
			}
		}, continuation);
	}

	@Override
	public Object update(final AdZone area, final Validity state, final Continuation<? super Unit> continuation) {
		return CoroutinesRoom.execute(database, true, new Callable() {
			@Override
			public Object call() {
				// The statement is taken before the try and handed back in finally after endTransaction(). It
				// is therefore returned on both success and failure. If executeUpdateDelete() throws, setTransactionSuccessful() is
				// not reached.
				final var cursor = updateStateStatement.acquire();
				// The state is bound first and the view second, to match the statement's SQL.
				cursor.bindLong(1, stateConverter.stateToInt(state));
				cursor.bindLong(2, viewConverter.fromAdZone(area));
				// Throws on the main thread; execute normally runs this Callable elsewhere, so the
				// check guards direct misuse.
				database.assertNotMainThread();
				database.beginTransaction();
				try {
					// The count of changed rows is ignored, so a view with no rows simply
					// completes with Unit.
					cursor.executeUpdateDelete();
					database.setTransactionSuccessful();
					return Unit.INSTANCE;
				} finally {
					database.endTransaction();
					updateStateStatement.release(cursor);
				}
			}
		}, continuation);
	}

	@Override
	public Object clear(final Continuation<? super Unit> continuation) {
		return CoroutinesRoom.execute(database, true, new Callable() {
			@Override
			public Object call() {
				// Same order as in update: the statement is acquired first, and endTransaction() runs before
				// the statement is handed back in finally.
				final var cursor = clearStatement.acquire();
				database.assertNotMainThread();
				database.beginTransaction();
				try {
					// Every row is deleted in one execution, inside the transaction opened just
					// above.
					cursor.executeUpdateDelete();
					database.setTransactionSuccessful();
					return Unit.INSTANCE;
				} finally {
					database.endTransaction();
					clearStatement.release(cursor);
				}
			}
		}, continuation);
	}

	@Override
	public Object updateAll(final List<? extends MediaPackCursor> items, final Continuation<? super Unit> continuation) {
		// Each item is written with UPDATE OR REPLACE keyed on its own id, so items without an
		// existing row are not added. All items share one assertNotMainThread()/beginTransaction() … setTransactionSuccessful()/endTransaction() bracket, and a throw
		// from any item skips setTransactionSuccessful().
		return CoroutinesRoom.execute(database, true, new Callable() {
			@Override
			public Object call() {
				database.assertNotMainThread();
				database.beginTransaction();
				try {
					// An empty list runs no statement and commits an empty transaction.
					updateOrReplaceAdapter.handleMultiple(items);
					database.setTransactionSuccessful();
					return Unit.INSTANCE;
				} finally {
					database.endTransaction();
				}
			}
		}, continuation);
	}

	@Override
	public Object deleteAll(final List<? extends MediaPackCursor> items, final Continuation<? super Unit> continuation) {
		// Deletes by id, one statement execution per item, inside one bracket. If any delete
		// throws, setTransactionSuccessful() is never reached, while endTransaction() still runs.
		return CoroutinesRoom.execute(database, true, new Callable() {
			@Override
			public Object call() {
				database.assertNotMainThread();
				database.beginTransaction();
				try {
					// Items whose id is null or has no row are passed over without error, because
					// their DELETE matches zero rows.
					deleteAdapter.handleMultiple(items);
					database.setTransactionSuccessful();
					return Unit.INSTANCE;
				} finally {
					database.endTransaction();
				}
			}
		}, continuation);
	}

	/**
	 * Inserts the list with INSERT OR IGNORE and returns one row id per item, -1 where the row
	 * already existed.
	 */
	@Override
	public Object insertItems(final List<? extends MediaPackCursor> items, final Continuation<? super Long[]> continuation) {
		// Unlike insert, this calls execute directly with a write transaction flag and does not go
		// through the interface's default upsert.
		return CoroutinesRoom.execute(database, true, new InsertItemsCallable(this, items), continuation);
	}

	@Override
	public Object upsert(final List<MediaPackCursor> items, final Continuation<? super Unit> continuation) {
		// Calls the same default upsert as insert, but without the withTransaction wrapper that
		// insert adds around it.
		return MediaPackCursorDao.DefaultImpls.upsert(this, items, continuation);
	}
}
