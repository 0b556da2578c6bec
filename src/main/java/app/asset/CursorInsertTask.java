package app.asset;

import java.util.concurrent.Callable;

import app.content.Cursor2;
import h7.m_2;

/**
 * Writes one cursor with the owner's UPDATE OR ABORT adapter. j() runs even if the write throws.
 */
public class CursorInsertTask implements Callable {
	public final Cursor2 cursor;
	public final CursorDaoImpl owner;

	@Override
	public Object call() {
		owner.database.a();
		owner.database.i();
		try {
			owner.updateOrAbortAdapter.f(this.cursor);
			owner.database.n();
			return m_2.a;
		} finally {
			owner.database.j();
		}
	}

	public CursorInsertTask(final CursorDaoImpl owner, final Cursor2 cursor) {
		this.owner = owner;
		this.cursor = cursor;
	}
}
