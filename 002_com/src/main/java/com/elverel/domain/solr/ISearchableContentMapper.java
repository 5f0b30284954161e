package com.elverel.domain.solr;

import java.util.Set;

/**
 * Owners come back as a Set, so each id appears once.
 */
public interface ISearchableContentMapper {
    /**
     * Returns a set of all unique owner ids
     *
     * @return set of Long ids
     */
    Set<Long> getAllOwners();
}
