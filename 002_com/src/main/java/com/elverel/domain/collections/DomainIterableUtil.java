package com.elverel.domain.collections;

import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Iterables over items read page by page with keyset paging: the page fetcher gets the id after
 * which to start and the page size, and returns items of larger ids in id order. The next page
 * starts after the id of the last item read. Pages are read lazily, as the iteration reaches
 * them, and every iteration starts over from the first page.
 */
public final class DomainIterableUtil {
    private DomainIterableUtil() {
    }

    /**
     * The pages of items whose ids are larger than 0.
     */
    public static <T> Iterable<List<T>> newPageIterable(int pageSize, BiFunction<Integer, Integer, List<T>> pageFetcher,
                                                        Function<? super T, Integer> idOf) {
        return newPageIterable(pageSize, 0, pageFetcher, idOf);
    }

    /**
     * The pages of items whose ids are larger than startId. Iteration ends at an empty page or at
     * a page shorter than pageSize.
     */
    public static <T> Iterable<List<T>> newPageIterable(int pageSize, int startId, BiFunction<Integer, Integer, List<T>> pageFetcher,
                                                        Function<? super T, Integer> idOf) {
        if (pageSize <= 0) {
            throw new IllegalArgumentException("page size must be positive: " + pageSize);
        }
        return () -> new AbstractIterator<List<T>>() {
            private int m_lastId = startId;
            private boolean m_done;

            @Override
            protected List<T> computeNext() {
                if (m_done) {
                    return endOfData();
                }
                final List<T> page = pageFetcher.apply(m_lastId, pageSize);
                if (page == null || page.isEmpty()) {
                    return endOfData();
                }
                m_lastId = idOf.apply(page.get(page.size() - 1));
                m_done = page.size() < pageSize;
                return page;
            }
        };
    }

    /**
     * The items, page after page, of ids larger than 0.
     */
    public static <T> Iterable<T> newFlattenedIterable(int pageSize, BiFunction<Integer, Integer, List<T>> pageFetcher,
                                                       Function<? super T, Integer> idOf) {
        return Iterables.concat(newPageIterable(pageSize, pageFetcher, idOf));
    }

    /**
     * The items, page after page, of ids larger than startId.
     */
    public static <T> Iterable<T> newFlattenedIterable(int pageSize, int startId, BiFunction<Integer, Integer, List<T>> pageFetcher,
                                                       Function<? super T, Integer> idOf) {
        return Iterables.concat(newPageIterable(pageSize, startId, pageFetcher, idOf));
    }
}
