package com.vallalor.contentexploration.client.data;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * A page of items of a listing, which fetches the next page on demand.
 */
public class Paginator<T> {

    private final List<T> m_items;
    private final Function<Paginator<T>, Paginator<T>> m_nextPage;
    private final boolean m_hasNext;

    /**
     * @param nextPage fetches the page after the given one; called only if there is one
     */
    public Paginator(List<T> items, boolean hasNext, Function<Paginator<T>, Paginator<T>> nextPage) {
        m_items = items == null ? Collections.emptyList() : Collections.unmodifiableList(items);
        m_hasNext = hasNext;
        m_nextPage = nextPage;
    }

    public List<T> getItems() {
        return m_items;
    }

    public boolean hasNext() {
        return m_hasNext;
    }

    /** The next page (fetched now). */
    public Paginator<T> next() {
        if (!m_hasNext) {
            throw new IllegalStateException("There is no next page");
        }
        return m_nextPage.apply(this);
    }
}
