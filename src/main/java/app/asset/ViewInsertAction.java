/*
 * Wraps ViewDao's default upsert as a Function1, so withTransaction can call it with its own
 * continuation and run the upsert for the stored list inside one transaction.
 */
package app.asset;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public class ViewInsertAction implements Function1 {
    public final ViewDaoImpl dao;
    public final List views;
    @Override
    public Object invoke(Object obj) {
        Continuation continuation = (Continuation) obj;
        return ViewDao.DefaultImpls.upsert(this.dao, this.views, continuation);
    }
    public ViewInsertAction(ViewDaoImpl dao, List list) {
        this.dao = dao;
        this.views = list;
    }
}
