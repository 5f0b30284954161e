/*
 * Walks a result set in steps to find the search_after token that marks where a requested page
 * starts, when that page ends past the 10000-item cap held in ELASTIC_MAX_ITEM.
 * findNextDeepPagingToken first checks that the page ends beyond the cap. It then fetches one item
 * by index just inside the cap. findNextDeepPage keeps asking for up to 5000 more items from each
 * returned token until the running count reaches the page start. The client given to the
 * constructor serves every request, and the token of the last response is the result.
 */
package com.elverel.search;

import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.contentexploration.client.data.Browse;
import com.vallalor.contentexploration.client.data.BrowseResults;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * This class is responsible for finding next deep paging token.
 */
public class DeepPagingFinder
{
    /**
     * Largest item index reachable by plain page and limit; past it, only search_after tokens move
     * further.
     */
    private static final Integer ELASTIC_MAX_ITEM = 10000;
    /**
     * Most items asked for in one follow-up request while scrolling toward the page start.
     */
    private static final Integer DEEP_PAGING_SCROLL_SIZE = 5000;
    private ContentExplorationClient m_client;

    public DeepPagingFinder(ContentExplorationClient client)
    {
        m_client = client;
    }

    /**
     * Find next deep paging search_after token for the current browse.
     * @param browse the current browse
     * @return a list of search_after token.
     * @throws Exception if issues communicating with content exploration service.
     */
    protected List<Object> findNextDeepPagingToken(Browse browse) throws Exception
    {
        // Items before the requested page; for limit 100 and page 120 this is 12000.
        Long prevPageEndIndex = Long.valueOf(browse.getLimit() * browse.getPage());
        Browse deepBrowse = null;
        BrowseResults results;
        Long currEndIndex = null;

        // Rejects pages whose end, limit times page plus limit, is at most 10000; DeepPagingHelper
        // returns null in the same case instead.
        if (!verifyDeepPagingIsNeeded(browse))
        {
            throw new IllegalArgumentException(String.format("%s == No deep paging tokens exist for this Browse. Requested amount %s < %s",
                "ee7ce5f400804d1b",
                prevPageEndIndex + browse.getLimit(),
                ELASTIC_MAX_ITEM));
        }

        // Starts one item before the page start, or at 9999 when the start lies past the cap;
        // limit 100, page 120 gives 9999.
        currEndIndex = calculateCurrentPageEndIndex(prevPageEndIndex);

        // With limit 1 and page set to currEndIndex, limit times page equals that index, so this
        // first request stays inside the cap.
        deepBrowse = getDeepBrowse(browse, currEndIndex, 1);
        results = m_client.browse(deepBrowse).get();

        // An empty answer leaves no token to continue from.
        if (results.getHits().getItems().size() == 0)
        {
            throw new RuntimeException(String.format("%s == Unable to retrieve deep paging token. Empty result.", "4926898f3ca00d19"));
        }
        // Counts the fetched item, so in the example the count reaches 10000.
        currEndIndex += results.getHits().getItems().size();

        // For start 12000 and count 10000, one request of 2000 items ends the walk.
        results = findNextDeepPage(prevPageEndIndex, currEndIndex, deepBrowse, results);

        return results.getHits().getSearchAfter();
    }

    private long calculateCurrentPageEndIndex(Long prevPageEndIndex)
    {
        // if hits over 10k, we will only scroll till the last page that doesn't exceed that 10k cap.
        return prevPageEndIndex < ELASTIC_MAX_ITEM ? prevPageEndIndex - 1 : ELASTIC_MAX_ITEM - 1;
    }

    private BrowseResults findNextDeepPage(Long prevPageEndIndex,
                                           Long currEndIndex,
                                           Browse deepBrowse,
                                           BrowseResults results) throws InterruptedException, ExecutionException
    {
        // Each pass must return items or the count would never grow, so an empty response throws
        // rather than looping forever.
        while (prevPageEndIndex > currEndIndex)
        {
            // Each follow-up builds on the previous browse, continues from the last token and
            // resets page to -1.
            deepBrowse = ContentExplorationParamFactory.createBrowseForDeepPaging(deepBrowse);
            deepBrowse.setSearchAfter(results.getHits().getSearchAfter());
            deepBrowse.setPage(-1L);

            Integer limit = calculateDeepPageLimit(prevPageEndIndex, currEndIndex);
            deepBrowse.setLimit(limit);

            results = m_client.browse(deepBrowse).get();
            if (results.getHits().getItems().size() == 0)
            {
                throw new RuntimeException(String.format("%s == Unable to retrieve deep paging token. Empty result for limit %d = %d - %d", "2c2d27d60a3ea57b", limit, prevPageEndIndex.intValue(), currEndIndex.intValue()));
            }

            currEndIndex += results.getHits().getItems().size();
        }
        return results;
    }

    /**
     * Caps each step at 5000, so a start 12000 items past the count takes steps of 5000, 5000 and
     * 2000; both values are narrowed to int first.
     */
    private int calculateDeepPageLimit(Long prevPageEndIndex, Long currEndIndex)
    {
        return Math.min(DEEP_PAGING_SCROLL_SIZE, prevPageEndIndex.intValue() - currEndIndex.intValue());
    }

    protected boolean verifyDeepPagingIsNeeded(Browse browse)
    {
        Long prevPageEndIndex = Long.valueOf(browse.getLimit() * browse.getPage());
        return (prevPageEndIndex + browse.getLimit()) > ELASTIC_MAX_ITEM;
    }

    /**
     * Here page carries the item index rather than a page number, paired with the limit of 1.
     */
    private static Browse getDeepBrowse(Browse browse, Long currEndIndex, Integer limit)
    {
        Browse deepBrowse = ContentExplorationParamFactory.createBrowseForDeepPaging(browse);
        deepBrowse.setLimit(limit);
        deepBrowse.setPage(currEndIndex);
        return deepBrowse;
    }
}
