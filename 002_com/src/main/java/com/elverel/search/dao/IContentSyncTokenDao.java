/*
 * Declares storage of sync tokens per content id, with cleanup of a site's orphaned tokens and
 * paged reads of stored originals.
 */
package com.elverel.search.dao;

import com.vallalor.sites.SiteIdentifier;
import com.vallalor.voltron.types.ISearchableContent;

import java.util.List;

import tableau.content.sync.IOriginal;

public interface IContentSyncTokenDao
{
    static final String COMPONENT_SUFFIX = "-sync-token-dao";

    void deleteSyncToken(long contentId);

    void deleteOrphanedSyncTokens(SiteIdentifier site);

    String getSyncToken(long contentId);

    void saveSyncToken(long siteId, long contentId, String syncToken);

    void saveSyncTokenBatch(List<ISearchableContent> originals);

    /**
     * Pages are keyed by the last original id of the previous page; the returned IPageOfOriginals
     * says whether more follow.
     */
    IPageOfOriginals getSyncTokens(SiteIdentifier site, long lastOriginalId, int limit);

    interface IPageOfOriginals
    {
        boolean hasNext();

        List<IOriginal> getItems();
    }
}
