package app.asset;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import app.content.Pack;
import kotlin.Unit;

/**
 * Callable used by updatePack. It writes one pack through updateAdapter, which is UPDATE OR ABORT
 * matched on id. n() is reached only if f() does not throw, and j() always runs.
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
    public MediaPackUpdateTask(MediaPackDaoImpl query, Pack pack) {
        this.dao = query;
        this.pack = pack;
    }
}
