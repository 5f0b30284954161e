/*
 * Collects upsert entries for one batch, drops entries whose contentUri repeats while keeping the
 * latest one, and exposes the content of each entry as ISearchableContent.
 */
package com.elverel.search.indexing;

import com.vallalor.contentexploration.client.UpsertContentData;
import com.vallalor.voltron.types.ISearchableContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class BatchUpsertArtifacts
{
    public List<UpsertContentData> contentBatch = new ArrayList<>();

    /**
     * For URIs a, b, a: index 2 adds a, index 1 adds b, and index 0 finds a and is removed,
     * leaving b, a.
     */
    void dedupeContentKeepingLast()
    {
        // start from the end of the list so that removing an item doesn't shift the indexes still to be visited
        Set<String> deDuper = new HashSet<>();
        for (int i = contentBatch.size() - 1; i >= 0; i --)
        {
            UpsertContentData content = contentBatch.get(i);

            if ( deDuper.contains(content.contentUri))
            {
                contentBatch.remove(i);
            }

            else deDuper.add(content.contentUri);
        }
    }

    /**
     * Keeps list order and still includes duplicates unless dedupeContentKeepingLast ran first.
     */
    List<ISearchableContent> getBatchAsISearchableContent()
    {
        List<ISearchableContent> searchableBatch = new ArrayList<>(contentBatch.size());
        for (UpsertContentData upsertContent : contentBatch)
        {
            searchableBatch.add(upsertContent.content);
        }
        return searchableBatch;
    }
}
