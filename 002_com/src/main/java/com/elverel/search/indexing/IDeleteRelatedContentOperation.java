package com.elverel.search.indexing;

import java.util.Collection;

/**
 * <p>
 * Deletes content related to a set of items.
 * </p>
 */
public interface IDeleteRelatedContentOperation {
    /**
     * Delete all related content for the supplied ids.
     *
     * @param mobileContentItemIds ids of the items whose related content is deleted
     */
    void deleteContentRelatedTo(Collection<Integer> mobileContentItemIds);
}
