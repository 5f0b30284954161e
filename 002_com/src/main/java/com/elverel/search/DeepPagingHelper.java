/*
 * Computes the same search_after token as DeepPagingFinder, with all steps inlined in one static
 * method that takes the client as an argument. It returns null instead of throwing when the
 * requested page ends within the 10000-item cap, so callers can treat the result as an optional
 * token.
 */
package com.elverel.search;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.contentexploration.client.ContentExplorationClient;
import com.vallalor.contentexploration.client.data.Browse;
import com.vallalor.contentexploration.client.data.BrowseResults;

import java.util.List;

/**
 * This class helps generating a search-after token deep page in Browse call if necessary.
 * Elastic Search has a max_window cap of 10k offset + limit. Deep paging handles browse queries requesting
 * amount bigger than 10k where a list of tokens is used to specify the next offset and limit amount.
 */
public class DeepPagingHelper
{
    private static final Integer ELASTIC_MAX_ITEM = 10000;
    private static final Integer DEEP_PAGING_SCROLL_SIZE = 5000;

    @VisibleForTesting
    static List<Object> getTokenIfNeeded(ContentExplorationClient client, Browse browse) throws Exception
    {
        Long prevPageEndIndex = Long.valueOf(browse.getLimit() * browse.getPage());

        // With limit 500 and page 19 the end is exactly 10000, which is not over the cap, so null
        // comes back.
        boolean needsDeepPaging = (prevPageEndIndex + browse.getLimit()) > ELASTIC_MAX_ITEM;
        if (!needsDeepPaging)
        {
            return null;
        }

        Browse deepBrowse = null;
        Long currEndIndex = null;
        BrowseResults results;

        // Limit 600, page 16 gives start 9600 and a first index of 9599; the one fetched item
        // brings the count to 9600, so the loop below never runs.
        currEndIndex = (prevPageEndIndex < ELASTIC_MAX_ITEM) ? prevPageEndIndex - 1 : ELASTIC_MAX_ITEM - 1;

        deepBrowse = getDeepBrowse(client, browse, currEndIndex, 1);
        results = client.browse(deepBrowse).get();

        if (results.getHits().getItems().size() == 0)
        {
            throw new RuntimeException(String.format("%s == Unable to retrieve deep paging token. Empty result.", "4926898f3ca00d19"));
        }
        currEndIndex += results.getHits().getItems().size();

        // Each pass continues from the previous token and fetches at most 5000 items; an empty
        // response throws, which also keeps the loop from spinning without progress.
        while (prevPageEndIndex > currEndIndex)
        {
            deepBrowse = ContentExplorationParamFactory.createBrowseForDeepPaging(deepBrowse);
            deepBrowse.setSearchAfter(results.getHits().getSearchAfter());
            deepBrowse.setPage(-1L);

            Integer limit = Math.min(DEEP_PAGING_SCROLL_SIZE, prevPageEndIndex.intValue() - currEndIndex.intValue());
            deepBrowse.setLimit(limit);

            results = client.browse(deepBrowse).get();
            if (results.getHits().getItems().size() == 0)
            {
                throw new RuntimeException(String.format("%s == Unable to retrieve deep paging token. Empty result for limit %d = %d - %d", "2c2d27d60a3ea57b", limit, prevPageEndIndex.intValue(), currEndIndex.intValue()));
            }

            currEndIndex += results.getHits().getItems().size();
        }
        // Token of the last response, whose items end at the page start.
        return results.getHits().getSearchAfter();
    }

    private static Browse getDeepBrowse(ContentExplorationClient client, Browse browse, Long currEndIndex, Integer limit)
    {
        Browse deepBrowse = ContentExplorationParamFactory.createBrowseForDeepPaging(browse);
        deepBrowse.setLimit(limit);
        deepBrowse.setPage(currEndIndex);
        return deepBrowse;
    }
}
