package com.elverel.domain.caching.util.routing;

import java.util.Collection;
import java.util.List;

/**
 * Decides which of a set of objects (servers) a key goes to.
 */
public interface IRoutingStrategy<T> {

    /**
     * Up to count distinct objects for the key, the preferred one first and the fallbacks after it.
     */
    List<T> getUniqueOrderedObjects(byte[] key, int count);

    /** All objects, in no particular order. */
    Collection<T> getAllUnordered();
}
