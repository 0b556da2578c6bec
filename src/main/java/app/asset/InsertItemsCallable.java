/*
 * Inserts a list of items through the cursor DAO's insert adapter in one transaction and returns
 * the new row ids in a Long array, one per item in list order.
 */
package app.asset;

import java.util.List;
import java.util.concurrent.Callable;

public class InsertItemsCallable implements Callable<Long[]>{
    public final CursorDaoImpl dao;
    public final List entries;

    public InsertItemsCallable(CursorDaoImpl dao, List list) {
        this.dao = dao;
        entries = list;
    }

    @Override
    public Long[] call() {
        dao.database.assertNotMainThread();
        dao.database.beginTransaction();
        try {
            Long[] ids = dao.insertAdapter.insertAndReturnIdsArrayBox(entries);
            dao.database.setTransactionSuccessful();
            return ids;
        } finally {
            dao.database.endTransaction();
        }
    }
}
