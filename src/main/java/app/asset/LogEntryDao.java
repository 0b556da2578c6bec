package app.asset;

import com.renvivik.screachtv.database.entities.LogEntry;

import java.util.List;

import coroutines.Continuation;

public interface LogEntryDao extends BaseDao<LogEntry> {
    /**
     * Returns every log_table row unfiltered. With no ORDER BY, row order is not guaranteed.
     */
    Object getAll(Continuation<? super List<LogEntry>> continuation);
}
