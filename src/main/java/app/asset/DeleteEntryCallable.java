/*
 * Applies the asset DAO's update adapter to one asset in a transaction, off the main thread, and
 * returns Unit so a coroutine caller can complete.
 */
package app.asset;

import java.util.concurrent.Callable;

import app.content.Asset;

import kotlin.Unit;

public class DeleteEntryCallable implements Callable {
    public final AssetDaoImpl dao;
    public final Asset asset;

    public DeleteEntryCallable(AssetDaoImpl dao, Asset asset) {
        this.dao = dao;
        this.asset = asset;
    }


    @Override
    public Object call() {
        dao.database.assertNotMainThread();
        dao.database.beginTransaction();
        try {
            dao.updateAdapter.handle(asset);
            // This runs only if handle returns normally; otherwise endTransaction rolls the write
            // back.
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
