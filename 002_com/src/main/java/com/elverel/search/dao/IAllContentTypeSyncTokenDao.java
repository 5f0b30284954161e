package com.elverel.search.dao;

import com.vallalor.voltron.types.ISearchableContent;

import java.util.List;

/**
 * An interface over accessing sync token for all types of content for a given site.
 */
public interface IAllContentTypeSyncTokenDao
{
    /**
     * Deletes the sync token for the given site and content type.
     */
    void deleteSyncToken(long siteId, String contentType);

    /**
     * Tokens here are keyed by site id plus content type, not by a single content id.
     */
    String getSyncToken(long siteId, String contentType);

    void saveSyncToken(long siteId, String contentType, long contentId, String syncToken);

    void saveSyncTokenBatch(String contentType, List<ISearchableContent> searchableContent);
}
