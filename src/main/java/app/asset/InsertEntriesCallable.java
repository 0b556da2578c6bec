package app.asset;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Inserts the whole list in one transaction. If any insert throws, endTransaction runs without
 * setTransactionSuccessful and all rows roll back.
 */
public class InsertEntriesCallable implements Callable<Long[]>{
    public final AssetDaoImpl database;
    public final List entries;

    public InsertEntriesCallable(AssetDaoImpl assetDaoImpl, List list) {
        database = assetDaoImpl;
        entries = list;
    }

    @Override
    public Long[] call() {
        database.database.assertNotMainThread();
        database.database.beginTransaction();
        try {
            Long[] ids = database.insertAdapter.insertAndReturnIdsArrayBox(entries);
            database.database.setTransactionSuccessful();
            return ids;
        } finally {
            database.database.endTransaction();
        }
    }
}
