package app.asset;

import java.util.List;

import lang.Unit;

import coroutines.Continuation;

/**
 * Every operation completes through its continuation, and Unit is the completion value for all
 * four.
 */
public interface BaseDao<T> {
    Object insert(T t, Continuation<? super Unit> continuation);

    Object delete(T t, Continuation<? super Unit> continuation);

    Object insertAll(List<? extends T> list, Continuation<? super Unit> continuation);
    Object deleteAll(List<? extends T> list, Continuation<? super Unit> continuation);
}
