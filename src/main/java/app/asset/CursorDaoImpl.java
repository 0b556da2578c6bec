package app.asset;

import android.os.CancellationSignal;

import app.content.Cursor2;
import converter.EnumConverter;
import h7.m_2;
import j7.d_2;
import mapper.DateConverter;
import app.model.AdZone;
import app.model.Validity;
import q7.l_2;
import pending.f0_2;
import pending.i0_2;
import pending.k0_2;
import pending.m0_2;
import pending.q_2;
import y1.c_2;
import z1.e_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Room-style data access for `cursor_table`. Three Cursor2 fields are stored under other column
 * names: area in `view`, label in `cron` and sequence in `offset`. Every statement and reader
 * below relies on that mapping.
 */
@SuppressWarnings("unchecked")
public final class CursorDaoImpl implements MediaPackCursorDao {
	public final f0_2 database;

	/**
	 * Each column is read back through the same converter that wrote it, so the int a converter
	 * stores for a value has to map back to that value. Mode and state each have their own
	 * EnumConverter instance.
	 */
	public final DateConverter viewConverter = new DateConverter();
	public final EnumConverter modeConverter = new EnumConverter();
	public final EnumConverter stateConverter = new EnumConverter();

	public final q_2 insertAdapter;
	public final q_2 deleteAdapter;
	public final q_2 updateOrAbortAdapter;
	public final q_2 updateOrReplaceAdapter;

	public final m0_2 updateStateStatement;
	public final m0_2 clearStatement;

	public CursorDaoImpl(final f0_2 database) {
		this.database = database;
		new AtomicBoolean(false);

		this.insertAdapter = new q_2(database) {
			@Override
			public String c() {
				// The column list fixes parameter positions 1 to 12 for e(). With OR IGNORE, a row
				// that hits a constraint is skipped instead of failing the statement.
				return "INSERT OR IGNORE INTO `cursor_table` (`id`,`previous`,`next`,`order`,`mediaPackId`,`view`,`mode`,`count`,`playCount`,`cron`,`offset`,`state`) " +
						"VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
			}

			// Bind indexes must follow the column order in c(). SQLite accepts any value type in a
			// column, so a reordering on either side would store fields in the wrong columns
			// without an error.
			@Override
			public void e(final e_2 statement, final Object item) {
				final Cursor2 entity = (Cursor2) item;
				final var id = entity.id;
				if (id == null) {
					statement.w(1);
				} else {
					statement.m(1, id);
				}
				final var previous = entity.previous;
				if (previous == null) {
					statement.w(2);
				} else {
					statement.m(2, previous);
				}
				final var next = entity.next;
				if (next == null) {
					statement.w(3);
				} else {
					statement.m(3, next);
				}

				// order, count, playCount and offset are bound without a null check, unlike the
				// string columns.
				statement.U(4, entity.order);
				final var mediaPackId = entity.mediaPackId;
				if (mediaPackId == null) {
					statement.w(5);
				} else {
					statement.m(5, mediaPackId);
				}

				statement.U(6, viewConverter.fromAdZone(entity.area));
				statement.U(7, modeConverter.modeToInt(entity.mode));
				statement.U(8, entity.count);
				statement.U(9, entity.playCount);
				final var label = entity.label;
				if (label == null) {
					statement.w(10);
				} else {
					statement.m(10, label);
				}
				statement.U(11, entity.sequence);
				statement.U(12, stateConverter.stateToInt(entity.state));
			}
		};

		this.deleteAdapter = new q_2(database) {
			@Override
			public String c() {
				// Rows are matched by id only, and the item's other fields are ignored.
				return "DELETE FROM `cursor_table` WHERE `id` = ?";
			}

			@Override
			public void e(final e_2 statement, final Object item) {
				final var id = ((Cursor2) item).id;
				if (id == null) {
					statement.w(1);
				} else {
					statement.m(1, id);
				}
			}
		};

		// Under OR ABORT, a constraint violation aborts this statement and undoes its changes.
		// Both parameter 1 and parameter 13 come from entity.id, so the statement finds a row by
		// its current id and can never change that id.
		this.updateOrAbortAdapter = new q_2(database) {
			@Override
			public String c() {
				//noinspection SpellCheckingInspection
				return "UPDATE OR ABORT `cursor_table` SET `id` = ?,`previous` = ?,`next` = ?,`order` = ?,`mediaPackId` = ?,`view` = ?,`mode` = ?,`count` = ?,`playCount` = ?," +
						"`cron` = ?,`offset` = ?,`state` = ? WHERE `id` = ?";
			}

			@Override
			public void e(final e_2 statement, final Object item) {
				final Cursor2 entity = (Cursor2) item;
				final var id = entity.id;
				if (id == null) {
					statement.w(1);
				} else {
					statement.m(1, id);
				}
				final var previous = entity.previous;
				if (previous == null) {
					statement.w(2);
				} else {
					statement.m(2, previous);
				}
				final var next = entity.next;
				if (next == null) {
					statement.w(3);
				} else {
					statement.m(3, next);
				}

				statement.U(4, entity.order);
				final var mediaPackId = entity.mediaPackId;
				if (mediaPackId == null) {
					statement.w(5);
				} else {
					statement.m(5, mediaPackId);
				}

				statement.U(6, viewConverter.fromAdZone(entity.area));
				statement.U(7, modeConverter.modeToInt(entity.mode));
				statement.U(8, entity.count);
				statement.U(9, entity.playCount);
				final var label = entity.label;
				if (label == null) {
					statement.w(10);
				} else {
					statement.m(10, label);
				}

				statement.U(11, entity.sequence);
				statement.U(12, stateConverter.stateToInt(entity.state));
				// Parameter 13 is the id in the WHERE clause
				final var id2 = entity.id;
				if (id2 == null) {
					statement.w(13);
				} else {
					statement.m(13, id2);
				}
			}
		};

		// Same statement and bindings as updateOrAbortAdapter. Under OR REPLACE, a row that would
		// conflict on a unique constraint is deleted, and the update goes ahead instead of
		// failing.
		this.updateOrReplaceAdapter = new q_2(database) {
			@Override
			public String c() {
				//noinspection SpellCheckingInspection
				return "UPDATE OR REPLACE `cursor_table` SET `id` = ?,`previous` = ?,`next` = ?,`order` = ?,`mediaPackId` = ?,`view` = ?,`mode` = ?,`count` = ?,`playCount` = ?," +
						"`cron` = ?,`offset` = ?,`state` = ? WHERE `id` = ?";
			}

			@Override
			public void e(final e_2 statement, final Object item) {
				final Cursor2 entity = (Cursor2) item;
				final var id = entity.id;
				if (id == null) {
					statement.w(1);
				} else {
					statement.m(1, id);
				}
				final var previous = entity.previous;
				if (previous == null) {
					statement.w(2);
				} else {
					statement.m(2, previous);
				}
				final var next = entity.next;
				if (next == null) {
					statement.w(3);
				} else {
					statement.m(3, next);
				}

				statement.U(4, entity.order);
				final var mediaPackId = entity.mediaPackId;
				if (mediaPackId == null) {
					statement.w(5);
				} else {
					statement.m(5, mediaPackId);
				}

				statement.U(6, viewConverter.fromAdZone(entity.area));
				statement.U(7, modeConverter.modeToInt(entity.mode));
				statement.U(8, entity.count);
				statement.U(9, entity.playCount);
				final var label = entity.label;
				if (label == null) {
					statement.w(10);
				} else {
					statement.m(10, label);
				}

				statement.U(11, entity.sequence);
				statement.U(12, stateConverter.stateToInt(entity.state));
				// Parameter 13 is the id in the WHERE clause
				final var id2 = entity.id;
				if (id2 == null) {
					statement.w(13);
				} else {
					statement.m(13, id2);
				}
			}
		};

		// Sets the state of every row in one view, not of a single row. Placeholder 1 is state and
		// placeholder 2 is view.
		this.updateStateStatement = new m0_2(database) {
			@Override
			public String c() {
				return "UPDATE cursor_table SET `state` = ? WHERE `view` = ?";
			}
		};

		// No WHERE clause, so every row is removed.
		this.clearStatement = new m0_2(database) {
			@Override
			public String c() {
				return "DELETE FROM cursor_table";
			}
		};
	}

	/**
	 * Writes through CursorInsertTask with the UPDATE OR ABORT statement keyed on the cursor's id.
	 * If no row has that id yet, nothing is written.
	 */
	@Override
	public Object insert(final Object entity, final d_2 continuation) {
		final Cursor2 cursor = (Cursor2) entity;
		return b0.b_2.k(database, true, new CursorInsertTask(this, cursor), continuation);
	}

	@Override
	public Object queryOne(final AdZone area, final Validity state, final d_2<? super Cursor2> continuation) {
		// The placeholders here are view first, then state, and the binds follow that order.
		// query() uses the reverse order in its SQL. With LIMIT 1 and moveToFirst, the result is
		// null when nothing matches.
		final var statement = k0_2.q("SELECT * FROM cursor_table WHERE `view` = ? AND `state` = ? LIMIT 1", 2);
		statement.U(1, viewConverter.fromAdZone(area));
		statement.U(2, stateConverter.stateToInt(state));

		return b0.b_2.j(database, false, new CancellationSignal(), new Callable() {
			@Override
			public Object call() {
				final var stmt = c_2.b(database, statement, false, null);
				Cursor2 record = null;
				try {
					// Column indexes are looked up by name once, before rows are read, so the
					// mapping does not depend on the column order in the table.
					final var columnIdIndex = y1.b_2.a(stmt, "id");
					final var columnPreviousIndex = y1.b_2.a(stmt, "previous");
					final var columnNextIndex = y1.b_2.a(stmt, "next");
					final var columnOrderIndex = y1.b_2.a(stmt, "order");
					final var columnMediaPackIdIndex = y1.b_2.a(stmt, "mediaPackId");
					final var columnAreaIndex = y1.b_2.a(stmt, "view");
					final var columnModeIndex = y1.b_2.a(stmt, "mode");
					final var columnCountIndex = y1.b_2.a(stmt, "count");
					final var columnPlayCountIndex = y1.b_2.a(stmt, "playCount");
					final var columnLabelIndex = y1.b_2.a(stmt, "cron");
					final var columnSequenceIndex = y1.b_2.a(stmt, "offset");
					final var columnStateIndex = y1.b_2.a(stmt, "state");

					if (stmt.moveToFirst()) {
						final String id;
						if (stmt.isNull(columnIdIndex)) {
							id = null;
						} else {
							id = stmt.getString(columnIdIndex);
						}
						final String previous;
						if (stmt.isNull(columnPreviousIndex)) {
							previous = null;
						} else {
							previous = stmt.getString(columnPreviousIndex);
						}
						final String next;
						if (stmt.isNull(columnNextIndex)) {
							next = null;
						} else {
							next = stmt.getString(columnNextIndex);
						}
						final int order = stmt.getInt(columnOrderIndex);
						final String mediaPackId;
						if (stmt.isNull(columnMediaPackIdIndex)) {
							mediaPackId = null;
						} else {
							mediaPackId = stmt.getString(columnMediaPackIdIndex);
						}
						final var view = viewConverter.toAdZone(stmt.getInt(columnAreaIndex));
						final var mode = modeConverter.intToMode(stmt.getInt(columnModeIndex));
						final int count = stmt.getInt(columnCountIndex);
						final int playCount = stmt.getInt(columnPlayCountIndex);
						final String label;
						if (stmt.isNull(columnLabelIndex)) {
							label = null;
						} else {
							label = stmt.getString(columnLabelIndex);
						}
						final int sequence = stmt.getInt(columnSequenceIndex);
						final var state2 = stateConverter.intToState(stmt.getInt(columnStateIndex));
						record = new Cursor2(id, previous, next, order, mediaPackId, view, mode, count, playCount, label, sequence, state2);
					}
				} finally {
					// This runs even when mapping a row throws, so the result set is always closed
					// before the statement's own cleanup step.
					stmt.close();
					statement.v();
				}
				return record;
			}
		}, continuation);
	}

	@Override
	public Object query(final AdZone area, final Validity state, final d_2<? super List<Cursor2>> continuation) {
		// Here state comes first and view second. The binds follow this SQL, not the order used in
		// queryOne.
		final var statement = k0_2.q("SELECT * FROM cursor_table WHERE `state` = ? AND `view` = ?", 2);
		statement.U(1, stateConverter.stateToInt(state));
		statement.U(2, viewConverter.fromAdZone(area));

		return b0.b_2.j(database, false, new CancellationSignal(), new Callable() {
			@Override
			public Object call() {
				final var stmt = c_2.b(database, statement, false, null);
				List<Cursor2> record = null;
				try {
					final var columnIdIndex = y1.b_2.a(stmt, "id");
					final var columnPreviousIndex = y1.b_2.a(stmt, "previous");
					final var columnNextIndex = y1.b_2.a(stmt, "next");
					final var columnOrderIndex = y1.b_2.a(stmt, "order");
					final var columnMediaPackIdIndex = y1.b_2.a(stmt, "mediaPackId");
					final var columnAreaIndex = y1.b_2.a(stmt, "view");
					final var columnModeIndex = y1.b_2.a(stmt, "mode");
					final var columnCountIndex = y1.b_2.a(stmt, "count");
					final var columnPlayCountIndex = y1.b_2.a(stmt, "playCount");
					final var columnLabelIndex = y1.b_2.a(stmt, "cron");
					final var columnSequenceIndex = y1.b_2.a(stmt, "offset");
					final var columnStateIndex = y1.b_2.a(stmt, "state");

					// The list is sized from the row count. A query with no matches returns an
					// empty list, never null.
					record = new ArrayList<>(stmt.getCount());
					while (stmt.moveToNext()) {
						final String id;
						if (stmt.isNull(columnIdIndex)) {
							id = null;
						} else {
							id = stmt.getString(columnIdIndex);
						}
						final String previous;
						if (stmt.isNull(columnPreviousIndex)) {
							previous = null;
						} else {
							previous = stmt.getString(columnPreviousIndex);
						}
						final String next;
						if (stmt.isNull(columnNextIndex)) {
							next = null;
						} else {
							next = stmt.getString(columnNextIndex);
						}
						final int order = stmt.getInt(columnOrderIndex);
						final String mediaPackId;
						if (stmt.isNull(columnMediaPackIdIndex)) {
							mediaPackId = null;
						} else {
							mediaPackId = stmt.getString(columnMediaPackIdIndex);
						}
						final var view = viewConverter.toAdZone(stmt.getInt(columnAreaIndex));
						final var mode = modeConverter.intToMode(stmt.getInt(columnModeIndex));
						final int count = stmt.getInt(columnCountIndex);
						final int playCount = stmt.getInt(columnPlayCountIndex);
						final String label;
						if (stmt.isNull(columnLabelIndex)) {
							label = null;
						} else {
							label = stmt.getString(columnLabelIndex);
						}
						final int sequence = stmt.getInt(columnSequenceIndex);
						final var state2 = stateConverter.intToState(stmt.getInt(columnStateIndex));
						record.add(new Cursor2(id, previous, next, order, mediaPackId, view, mode, count, playCount, label, sequence, state2));
					}
				} finally {
					stmt.close();
					statement.v();
				}
				return record;
			}
		}, continuation);
	}

	@Override
	public Object findByName(final String id, final d_2<? super Cursor2> continuation) {
		// There is no LIMIT. If several rows share the id, only the first one is mapped. If no row
		// matches, the result is null.
		final var statement = k0_2.q("SELECT * FROM cursor_table WHERE `id` = ?", 1);
		if (id == null) {
			statement.w(1);
		} else {
			statement.m(1, id);
		}

		return b0.b_2.j(database, false, new CancellationSignal(), new Callable() {
			@Override
			public Object call() {
				final var stmt = c_2.b(database, statement, false, null);
				Cursor2 record = null;
				try {
					final var columnIdIndex = y1.b_2.a(stmt, "id");
					final var columnPreviousIndex = y1.b_2.a(stmt, "previous");
					final var columnNextIndex = y1.b_2.a(stmt, "next");
					final var columnOrderIndex = y1.b_2.a(stmt, "order");
					final var columnMediaPackIdIndex = y1.b_2.a(stmt, "mediaPackId");
					final var columnAreaIndex = y1.b_2.a(stmt, "view");
					final var columnModeIndex = y1.b_2.a(stmt, "mode");
					final var columnCountIndex = y1.b_2.a(stmt, "count");
					final var columnPlayCountIndex = y1.b_2.a(stmt, "playCount");
					final var columnLabelIndex = y1.b_2.a(stmt, "cron");
					final var columnSequenceIndex = y1.b_2.a(stmt, "offset");
					final var columnStateIndex = y1.b_2.a(stmt, "state");

					if (stmt.moveToFirst()) {
						final String id2;
						if (stmt.isNull(columnIdIndex)) {
							id2 = null;
						} else {
							id2 = stmt.getString(columnIdIndex);
						}
						final String previous;
						if (stmt.isNull(columnPreviousIndex)) {
							previous = null;
						} else {
							previous = stmt.getString(columnPreviousIndex);
						}
						final String next;
						if (stmt.isNull(columnNextIndex)) {
							next = null;
						} else {
							next = stmt.getString(columnNextIndex);
						}
						final int order = stmt.getInt(columnOrderIndex);
						final String mediaPackId;
						if (stmt.isNull(columnMediaPackIdIndex)) {
							mediaPackId = null;
						} else {
							mediaPackId = stmt.getString(columnMediaPackIdIndex);
						}
						final var view = viewConverter.toAdZone(stmt.getInt(columnAreaIndex));
						final var mode = modeConverter.intToMode(stmt.getInt(columnModeIndex));
						final int count = stmt.getInt(columnCountIndex);
						final int playCount = stmt.getInt(columnPlayCountIndex);
						final String label;
						if (stmt.isNull(columnLabelIndex)) {
							label = null;
						} else {
							label = stmt.getString(columnLabelIndex);
						}
						final int sequence = stmt.getInt(columnSequenceIndex);
						final var state = stateConverter.intToState(stmt.getInt(columnStateIndex));
						record = new Cursor2(id2, previous, next, order, mediaPackId, view, mode, count, playCount, label, sequence, state);
					}
				} finally {
					stmt.close();
					statement.v();
				}
				return record;
			}
		}, continuation);
	}

	@Override
	public Object insert(final List<Cursor2> items, final d_2<? super m_2> continuation) {
		// Delegates to the interface's default upsert, passing the argument the lambda receives on
		// as the continuation.
		return i0_2.b(database, new l_2() {
			@Override
			public Object b(final Object t) {
				return MediaPackCursorDao.DefaultImpls.upsert(CursorDaoImpl.this, items, (d_2) t);
			}
		}, continuation);
	}

	@Override
	public Object update(final AdZone area, final Validity state, final d_2<? super m_2> continuation) {
		return b0.b_2.k(database, true, new Callable() {
			@Override
			public Object call() {
				// The statement is taken before the try and handed back in finally after j(). It
				// is therefore returned on both success and failure. If stmt.r() throws, n() is
				// not reached.
				final var stmt = updateStateStatement.a();
				stmt.U(1, stateConverter.stateToInt(state));
				stmt.U(2, viewConverter.fromAdZone(area));
				database.a();
				database.i();
				try {
					stmt.r();
					database.n();
					return m_2.a;
				} finally {
					database.j();
					updateStateStatement.d(stmt);
				}
			}
		}, continuation);
	}

	@Override
	public Object clear(final d_2<? super m_2> continuation) {
		return b0.b_2.k(database, true, new Callable() {
			@Override
			public Object call() {
				// Same order as in update: the statement is acquired first, and j() runs before
				// the statement is handed back in finally.
				final var stmt = clearStatement.a();
				database.a();
				database.i();
				try {
					stmt.r();
					database.n();
					return m_2.a;
				} finally {
					database.j();
					clearStatement.d(stmt);
				}
			}
		}, continuation);
	}

	@Override
	public Object insertAll(final List<? extends Cursor2> items, final d_2<? super m_2> continuation) {
		// Each item is written with UPDATE OR REPLACE keyed on its own id, so items without an
		// existing row are not added. All items share one a()/i() … n()/j() bracket, and a throw
		// from any item skips n().
		return b0.b_2.k(database, true, new Callable() {
			@Override
			public Object call() {
				database.a();
				database.i();
				try {
					updateOrReplaceAdapter.g(items);
					database.n();
					return m_2.a;
				} finally {
					database.j();
				}
			}
		}, continuation);
	}

	@Override
	public Object deleteAll(final List<? extends Cursor2> items, final d_2<? super m_2> continuation) {
		// Deletes by id, one statement execution per item, inside one bracket. If any delete
		// throws, n() is never reached, while j() still runs.
		return b0.b_2.k(database, true, new Callable() {
			@Override
			public Object call() {
				database.a();
				database.i();
				try {
					deleteAdapter.g(items);
					database.n();
					return m_2.a;
				} finally {
					database.j();
				}
			}
		}, continuation);
	}
}
