package app.asset;

import java.util.concurrent.Callable;

import app.content.Asset;

import kotlin.Unit;

/**
 * Applies updateAdapter.handle in its own transaction. An exception skips setTransactionSuccessful
 * and the change rolls back. Unit is the completion value.
 */
public class DeleteEntryCallable implements Callable {
    public final AssetDaoImpl database;
    public final Asset entry;

    public DeleteEntryCallable(AssetDaoImpl assetDaoImpl, Asset adapterEntry) {
        database = assetDaoImpl;
        entry = adapterEntry;
    }


    @Override
    public Object call() {
        database.database.assertNotMainThread();
        database.database.beginTransaction();
        try {
            database.updateAdapter.handle(entry);
            database.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            database.database.endTransaction();
        }
    }
}
