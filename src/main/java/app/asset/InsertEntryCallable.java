/*
 * Writes one log entry through the log DAO's insertion adapter in a transaction and completes with
 * Unit; if the insert throws, success is never marked, so endTransaction rolls it back.
 */
package app.asset;

import com.renvivik.screachtv.database.entities.LogEntry;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class InsertEntryCallable implements Callable {
    public final LogEntryDaoImpl dao;
    public final LogEntry entry;

    public InsertEntryCallable(LogEntryDaoImpl dao, LogEntry entry) {
        this.dao =dao;
        this.entry =entry;
    }

    @Override
    public Object call() {
        dao.database.assertNotMainThread();
        dao.database.beginTransaction();
        try {
            dao.insertionAdapter.insert(entry);
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
