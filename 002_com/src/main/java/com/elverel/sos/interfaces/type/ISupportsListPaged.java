package com.elverel.sos.interfaces.type;

import com.elverel.sos.interfaces.SosItemIdentifier;

import java.util.SortedMap;

/**
 * A type that lists its items with their sites page by page. The first page starts at
 * {@link #getInitialIndex()}; each next page starts after the last key of the page before. An
 * empty page ends the listing.
 */
public interface ISupportsListPaged {
    @SuppressWarnings("rawtypes")
    SortedMap<Comparable, SosItemIdentifier> listPaged(Comparable startIndex, int pageSize);

    @SuppressWarnings("rawtypes")
    Comparable getInitialIndex();

    /** Whether the items of this type can be listed now. */
    default boolean available() {
        return true;
    }
}
