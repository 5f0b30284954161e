package com.elverel.domain.collections;

import com.elverel.domain.PageOfItems;
import com.elverel.domain.PagingParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Cuts a page out of a list that holds all items.
 */
public final class PagingHelper {
    private PagingHelper() {
    }

    /**
     * The items from the paging's start index, at most its maximum count of them, with the total
     * count and whether more items follow. A missing start index starts at 0; a missing maximum
     * takes all the rest.
     */
    public static <T> PageOfItems<T> getPage(List<T> items, PagingParams pagingParams) {
        final int total = items == null ? 0 : items.size();
        final int start = pagingParams == null || pagingParams.startIndex == null ? 0 : Math.max(0, pagingParams.startIndex);
        final int max = pagingParams == null || pagingParams.maxItems == null ? Integer.MAX_VALUE : Math.max(0, pagingParams.maxItems);
        final int from = Math.min(start, total);
        final int to = (int) Math.min((long) from + max, total);
        final List<T> page = items == null ? new ArrayList<>() : new ArrayList<>(items.subList(from, to));
        return new PageOfItems<>(page, total, to < total);
    }
}
