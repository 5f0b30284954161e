/*
 * Saves the sync token of each item in a batch of searchable content through per-content-type
 * token DAOs. saveSyncTokens drops items that lack an id, a content type or a token, and groups
 * the rest by the DAO found under the content type plus "-sync-token-dao". It then walks each
 * group in chunks of SyncTokenBatchSize and saves one token per DAO call. A failure inside a group
 * is logged for every item of that group, and the loop goes on to the next group. A progress
 * warning is written each time more than LOG_THRESHOLD ms pass between reports.
 */
package com.elverel.search.indexing;

import com.vallalor.voltron.types.ISearchableContent;
import com.elverel.search.dao.IContentSyncTokenDao;

import java.text.MessageFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.common.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

class SyncTokenUpdater
{
    private final Logger m_logger =
            LoggerFactory.getLogger(
                    SyncTokenUpdater.class);

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void saveSyncTokens(Map<String, IContentSyncTokenDao> syncTokenDaoMap, List<ISearchableContent> syncBatch)
    {
        // start times the whole call for the progress message, while substart is reset after each
        // report so the warning fires at most once per threshold window.
        Instant start = Instant.now();
        Instant substart = Instant.now();
        // Counts items handed to a DAO across all groups, and is reported against getNumItems,
        // which counts only the items that passed validation.
        int done = 0;

        // With no DAOs there is nothing to route items to, so nothing is saved.
        if (syncTokenDaoMap == null || syncTokenDaoMap.size() == 0)
        {
            return;
        }

        if (syncBatch == null || syncBatch.size() == 0)
        {
            return;
        }

        // Break up the batch into its corresponding content types
        // so we can save appropriately.
        Batches contentBatches = splitIntoContentTypeBatches(syncTokenDaoMap, syncBatch);
        // Reached when every item was filtered out as invalid.
        if (contentBatches.getBatches().size() == 0)
        {
            return;
        }

        // Save each content type's batch in chunks, one token at a time.
        for (IContentSyncTokenDao tokenHandler : contentBatches.getBatches().keySet())
        {
            // The try wraps one handler, so an exception stops only that group's remaining chunks
            // and later groups still run.
            try
            {
                List<ISearchableContent> fullContentBatch = contentBatches.getBatches().get(tokenHandler);
                if (fullContentBatch.isEmpty())
                {
                    m_logger.info("Skipping empty batch.");
                    continue;
                }

                int batchStart = 0;
                // With 120 items and a size of 50 the loop saves [0,50) and [50,100), then clamps
                // batchEnd to 120 for [100,120), after which batchStart equals the size and the
                // loop ends; the size must be positive, since zero would never advance batchStart.
                int batchEnd = batchStart + SyncTokenBatchSize;
                do
                {
                    if (batchEnd > fullContentBatch.size())
                    {
                        batchEnd = fullContentBatch.size();
                    }
                    singleUpdates(tokenHandler, fullContentBatch, batchStart, batchEnd);
                    done += (batchEnd - batchStart);
                    batchStart = batchEnd;
                    batchEnd = batchStart + SyncTokenBatchSize;

                    // Measured from the last progress report, not from the start of the call.
                    long subduration = Duration.between(substart, Instant.now()).toMillis();
                    if (subduration > LOG_THRESHOLD)
                    {
                        long duration = Duration.between(start, Instant.now()).toMillis();
                        m_logger.warn("Finished: " + done + " of " + contentBatches.getNumItems()
                                        + " in " + duration + " ms");
                        substart = Instant.now();
                    }
                } while (batchStart < fullContentBatch.size());
            }
            catch (Exception ex)
            {
                // Logs every item of the failed group, including items whose tokens were already
                // saved before the exception.
                logSyncUpdateBatchError(contentBatches.getBatches(), tokenHandler, ex);
            }
        }
    }

    /**
     * Saves each item in [batchStart, batchEnd) through a subList view with one DAO call per item,
     * passing id, site id and token, while the content type comes from the handler itself.
     */
    private void singleUpdates(IContentSyncTokenDao tokenHandler, List<ISearchableContent> fullContentBatch, int batchStart, int batchEnd)
    {
        // Create a subList
        List<ISearchableContent> contentBatchSublist = fullContentBatch.subList(batchStart, batchEnd);
        for (ISearchableContent content : contentBatchSublist)
        {
            tokenHandler.saveSyncToken(content.getId(), content.getSiteId(), content.getSyncToken());
        }
    }

    private Batches splitIntoContentTypeBatches(Map<String, IContentSyncTokenDao> syncTokenDaoMap,
                                                                                   List<ISearchableContent> syncBatch)
    {
        int returnNumItems = 0;
        Map<IContentSyncTokenDao, List<ISearchableContent>> contentBatches = new LinkedHashMap<>();
        for (ISearchableContent content : syncBatch)
        {
            // Skip the content that can't be saved.
            if (isContentInvalidForSyncing(content))
            {
                continue;
            }

            // An item whose content type is "x" is routed to the DAO registered as
            // "x-sync-token-dao".
            IContentSyncTokenDao syncTokenDao = syncTokenDaoMap.get(content.getContentType() + "-sync-token-dao");
            // LinkedHashMap keeps handlers in the order they were first seen, so groups are saved
            // in the order their first items appear in the batch.
            if (contentBatches.containsKey(syncTokenDao))
            {
                contentBatches.get(syncTokenDao).add(content);
            }
            else
            {
                List<ISearchableContent> contentBatch = new ArrayList<>();
                contentBatch.add(content);
                contentBatches.put(syncTokenDao, contentBatch);
            }
            // Only items kept after validation are counted.
            returnNumItems++;
        }
        return new Batches(contentBatches, returnNumItems);
    }

    private boolean isContentInvalidForSyncing(ISearchableContent content)
    {
        // An item is skipped when it is null, has an empty content type or token, or has an id of
        // zero or less.
        return content == null ||
                StringUtils.isEmpty(content.getContentType()) ||
               StringUtils.isEmpty(content.getSyncToken()) ||
               content.getId() <= 0;
    }

    private void logSyncUpdateBatchError(
            Map<IContentSyncTokenDao, List<ISearchableContent>> contentBatchMap,
            IContentSyncTokenDao syncTokenDao, Exception ex)
    {
        for (ISearchableContent content : contentBatchMap.get(syncTokenDao))
        {
            m_logger.error(MessageFormat.format("Error saving Sync Token for {0} - id:{1} - siteId:{2} - token:{3}",
                    content.getContentType(), content.getId(), content.getSiteId(), content.getSyncToken()), ex);
        }
    }

    /**
     * Pairs the per-handler groups with the count of valid items they hold, for progress logging.
     */
    private static class Batches
    {
        Map<IContentSyncTokenDao, List<ISearchableContent>> m_batches;
        int m_numItems;

        public Batches(Map<IContentSyncTokenDao, List<ISearchableContent>> batches, int numItems)
        {
            m_batches = batches;
            m_numItems = numItems;
        }

        public Map<IContentSyncTokenDao, List<ISearchableContent>> getBatches()
        {
            return m_batches;
        }

        public int getNumItems()
        {
            return m_numItems;
        }
    }
    /**
     * Chunk size for the save loop; it is public and static, so a change affects every updater.
     */
    public static int SyncTokenBatchSize = 50;
    /**
     * Minimum gap between progress warnings.
     */
    static final int LOG_THRESHOLD = 30000; // 30 seconds
}
