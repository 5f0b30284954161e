package com.elverel.domain.solr;

import com.elverel.domain.search.IPendingSearchUpdate;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * Applies pending search index updates to Solr: queued to run in the background, or at once.
 */
public interface ISolrPendingQueueProcessor {
    /**
     * @return false when the update could not be queued
     */
    boolean enqueue(IAuthenticatedUser user, IPendingSearchUpdate item);

    void process(IAuthenticatedUser user, IPendingSearchUpdate item);
}
