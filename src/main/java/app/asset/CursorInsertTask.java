package app.asset;

import java.util.concurrent.Callable;

import app.content.Cursor2;
import kotlin.Unit;

/**
 * Writes one cursor with the owner's UPDATE OR ABORT adapter. j() runs even if the write throws.
 */
public class CursorInsertTask implements Callable {
	public final Cursor2 cursor;
	public final CursorDaoImpl owner;

	@Override
	public Object call() {
		owner.database.assertNotMainThread();
		owner.database.beginTransaction();
		try {
			owner.updateOrAbortAdapter.handle(this.cursor);
			owner.database.setTransactionSuccessful();
			return Unit.INSTANCE;
		} finally {
			owner.database.endTransaction();
		}
	}

	public CursorInsertTask(final CursorDaoImpl owner, final Cursor2 cursor) {
		this.owner = owner;
		this.cursor = cursor;
	}
}
