package app.asset;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Inserts the whole list in one transaction and returns the ids from insertAdapter. Any throwing
 * insert rolls every row back.
 */
public class InsertItemsCallable implements Callable<Long[]>{
    public final CursorDaoImpl database;
    public final List entries;

    public InsertItemsCallable(CursorDaoImpl cursorDaoImpl, List list) {
        database = cursorDaoImpl;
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
