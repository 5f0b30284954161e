package com.elverel.api.clientxml.impl;

import com.elverel.api.clientxml.util.ClientXmlPagingParams;

/**
 * Builds one page of a client XML list from a domain service paging iterator: it walks the items
 * in the paging direction, keeps those that {@link #shouldBeAdded} accepts until the page is
 * full, and hands each kept item to {@link #addItem} with its position in the whole result set.
 */
abstract class AbstractResultSetBuilder<T> {

    private final DomainServicePagingIterator<T> m_iterator;

    private final ClientXmlPagingParams m_pagingParams;

    AbstractResultSetBuilder(DomainServicePagingIterator<T> iterator, ClientXmlPagingParams pagingParams) {
        m_iterator = iterator;
        m_pagingParams = pagingParams;
    }

    /**
     * Receives the total number of items the domain service holds for the request.
     */
    public abstract void setTotalCount(int totalCount);

    public abstract boolean shouldBeAdded(T item);

    /**
     * Receives a kept item and its position: counted up from the start index when paging
     * forward, down from just before it when paging backward.
     */
    public abstract void addItem(int position, T item);

    public void build() {
        setTotalCount(m_iterator.getTotalCount());

        boolean forward = m_pagingParams.direction == ClientXmlPagingParams.Direction.FORWARD;
        int position = forward ? m_pagingParams.startIndex : m_pagingParams.startIndex - 1;
        int added = 0;
        while (added < m_pagingParams.maxItems && m_iterator.hasNext()) {
            T item = m_iterator.next();
            if (shouldBeAdded(item)) {
                addItem(position, item);
                added++;
            }
            position += forward ? 1 : -1;
        }
    }
}
