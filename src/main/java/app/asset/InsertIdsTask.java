package app.asset;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Inserts the list through the owner's insertAdapter and returns the Long[] it yields. endTransaction() runs
 * even if the insert throws.
 */
public class InsertIdsTask implements Callable<Long[]> {
	public final List items;
	public final MediaPackDaoImpl owner;

	@Override
	public Long[] call() {
		Long[] ids;

		owner.database.assertNotMainThread();
		owner.database.beginTransaction();

		try {
			ids = owner.insertAdapter.insertAndReturnIdsArrayBox(this.items);
			owner.database.setTransactionSuccessful();
		} finally {
			owner.database.endTransaction();
		}

		return ids;
	}

	public InsertIdsTask(final MediaPackDaoImpl owner, final List items) {
		this.owner = owner;
		this.items = items;
	}
}
