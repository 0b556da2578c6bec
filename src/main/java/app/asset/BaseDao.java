package app.asset;

import java.util.List;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

/**
 * Every operation completes through its continuation, and Unit is the completion value for all
 * but insertItems, which gives one row id per item (-1 where the row already existed).
 */
public interface BaseDao<T> {
    Object update(T t, Continuation<? super Unit> continuation);

    Object insertItems(List<? extends T> list, Continuation<? super Long[]> continuation);

    Object updateAll(List<? extends T> list, Continuation<? super Unit> continuation);
    Object deleteAll(List<? extends T> list, Continuation<? super Unit> continuation);
}
