/*
 * Declares a set offering its current schema version, paged fetch from a given version, and
 * deletion or reindexing by ids.
 */
package com.elverel.search.sync;

import java.util.Set;

public interface ISynchronizableSet {
    int getCurrentSchemaVersion();

    IPage<ISynchronizable> get(int fromVersion);

    void delete(Set<Long> ids);

    void reindex(Set<Long> ids);
}
