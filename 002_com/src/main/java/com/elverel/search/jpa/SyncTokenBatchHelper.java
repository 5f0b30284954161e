package com.elverel.search.jpa;

import com.vallalor.voltron.types.ISearchableContent;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

class SyncTokenBatchHelper
{
    /**
     * Sorts by content type, then by id, in place, and returns the same list, so the list must be
     * modifiable.
     */
    static List<ISearchableContent> putBatchInKeyOrder(List<ISearchableContent> contentBatch)
    {
        Collections.sort(contentBatch, (contentA, contentB) -> {
            if (contentA.getContentType().equals(contentB.getContentType()))
            {
                return contentA.getId().compareTo(contentB.getId());
            }
            else
            {
                return contentA.getContentType().compareTo(contentB.getContentType());
            }
        });
        return contentBatch;
    }

    /**
     * The list must not be empty: with no items the text becomes "VALUES  ON CONFLICT", which is
     * not valid SQL.
     */
    static String buildUpsertQuery(List<ISearchableContent> contentBatch)
    {
        // Constructing a string for the body of a bulk insert.
        final StringBuilder upsertQuery = new StringBuilder(
                "INSERT INTO content_sync_token (id, content_type, site_id, sync_token) VALUES ");

        // Add "(:id0, :contentType0, :siteId0, :syncToken0)" for the first item in the batch,
        // "(:id1, :contentType1, :siteId1, :syncToken1)" for the second, etc.
        for (int ndx = 0; ndx < contentBatch.size(); ndx++)
        {
            if (ndx > 0)
            {
                // Separate all but the first clause by the comma.
                upsertQuery.append(", ");
            }
            // ndx is passed as a String because MessageFormat would group a number's digits, e.g.
            // 1000 as "1,000", and break the placeholder name.
            upsertQuery.append(MessageFormat.format("(:id{0}, :contentType{0}, :siteId{0}, :syncToken{0})",
                    String.valueOf(ndx)));
        }
        // On a key clash only sync_token is overwritten; site_id is left as first inserted.
        upsertQuery.append(" ON CONFLICT (id, content_type) DO UPDATE SET sync_token = excluded.sync_token");

        return upsertQuery.toString();
    }
}
