/*
 * Inserts a list of entries through the asset DAO's insert adapter in one transaction and returns
 * the new row ids in a Long array, one per entry in list order.
 */
package app.asset;

import java.util.List;
import java.util.concurrent.Callable;

public class InsertEntriesCallable implements Callable<Long[]>{
    public final AssetDaoImpl dao;
    public final List entries;

    public InsertEntriesCallable(AssetDaoImpl dao, List list) {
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
