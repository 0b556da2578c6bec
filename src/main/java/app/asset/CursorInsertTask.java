package app.asset;

import java.util.concurrent.Callable;

import app.content.MediaPackCursor;
import kotlin.Unit;

/**
 * Writes one cursor with the owner's UPDATE OR ABORT adapter. endTransaction() runs even if the write throws.
 */
public class CursorInsertTask implements Callable {
	public final MediaPackCursor cursor;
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

	public CursorInsertTask(final CursorDaoImpl owner, final MediaPackCursor cursor) {
		this.owner = owner;
		this.cursor = cursor;
	}
}
