package app.asset;

import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;

/**
 * Runs insertAdapter, which is INSERT OR IGNORE, over the list. setTransactionSuccessful() is reached only if that call
 * does not throw, and endTransaction() always runs.
 */
public class ViewInsertIdsTask implements Callable<Long[]> {
    public final ViewDaoImpl dao;
    public final List views;
    @Override
    public Long[] call() {
        RoomDatabase database = this.dao.database;
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            final Long[] ids = this.dao.insertAdapter.insertAndReturnIdsArrayBox(this.views);
            this.dao.database.setTransactionSuccessful();
            return ids;
        }
        finally {
            this.dao.database.endTransaction();
        }
    }
    public ViewInsertIdsTask(ViewDaoImpl dao, List list) {
        this.dao = dao;
        this.views = list;
    }
}
