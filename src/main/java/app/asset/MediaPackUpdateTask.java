package app.asset;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import app.content.Pack;
import kotlin.Unit;

/**
 * Callable used by update(Pack). It writes one pack through updateAdapter, which is UPDATE OR ABORT
 * matched on id. setTransactionSuccessful() is reached only if handle() does not throw, and endTransaction() always runs.
 */
public class MediaPackUpdateTask implements Callable {
    public final MediaPackDaoImpl dao;
    public final Pack pack;
    @Override
    public Object call() {
        RoomDatabase database = this.dao.database;
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            this.dao.updateAdapter.handle(this.pack);
            this.dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        }
        finally {
            this.dao.database.endTransaction();
        }
    }
    public MediaPackUpdateTask(MediaPackDaoImpl dao, Pack pack) {
        this.dao = dao;
        this.pack = pack;
    }
}
