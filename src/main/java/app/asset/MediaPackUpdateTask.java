package app.asset;

import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import app.content.MediaPack;
import kotlin.Unit;

/**
 * Callable used by updatePack. It writes one pack through updateAdapter, which is UPDATE OR ABORT
 * matched on id. n() is reached only if f() does not throw, and j() always runs.
 */
public class MediaPackUpdateTask implements Callable {
    public final MediaPackDaoImpl dao;
    public final MediaPack pack;
    @Override
    public Object call() {
        RoomDatabase database = this.dao.database;
        database.a();
        database.i();
        try {
            this.dao.updateAdapter.f(this.pack);
            this.dao.database.n();
            return Unit.INSTANCE;
        }
        finally {
            this.dao.database.j();
        }
    }
    public MediaPackUpdateTask(MediaPackDaoImpl query, MediaPack pack) {
        this.dao = query;
        this.pack = pack;
    }
}
