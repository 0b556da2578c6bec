/*
 * Log storage where each call completes through its continuation: Unit after insert or bulk
 * delete, and the list of stored entries from getAll.
 */
package app.asset;

import com.renvivik.screachtv.database.entities.LogEntry;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface LogEntryDao {
    Object insert(LogEntry entry, Continuation<? super Unit> continuation);

    Object deleteAll(List<? extends LogEntry> list, Continuation<? super Unit> continuation);

    Object getAll(Continuation<? super List<LogEntry>> continuation);
}
