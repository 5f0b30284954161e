/*
 * Accumulates ranked items of one named element type and builds a RankedList of them sorted by
 * rank and capped at an optional maximum. Each build call tags the list with a fresh random UUID.
 */
package com.elverel.recommendations.representation;

import com.elverel.domain.recommendations.RankedItem;
import com.elverel.domain.recommendations.RankedList;

import java.util.Collection;
import java.util.LinkedList;
import java.util.UUID;
import java.util.stream.Collectors;

public final class RankedListBuilder {
    private final Collection<RankedItem> m_rankedItems;
    private final String m_type;
    /**
     * Defaults to Integer.MAX_VALUE, so no item is dropped unless withMaxItemsToSerialize sets a
     * smaller cap.
     */
    private int m_maxItemsToSerialize;

    public RankedListBuilder(String type) {
        m_rankedItems = new LinkedList<>();
        if (type == null || type.isEmpty())
            throw new IllegalArgumentException("Null or empty element type");
        m_type = type;
        m_maxItemsToSerialize = Integer.MAX_VALUE;
    }

    public RankedList build() {
        return new RankedList(
                m_type,
                UUID.randomUUID().toString(),
                getItemsForSerialization());
    }

    public RankedListBuilder addRankedItem(RankedItem item) {
        m_rankedItems.add(item);

        return this;
    }

    public RankedListBuilder withMaxItemsToSerialize(int maxItemsToSerialize) {
        m_maxItemsToSerialize = maxItemsToSerialize;

        return this;
    }

    private Collection<RankedItem> getItemsForSerialization() {
        return m_rankedItems
                .stream()
                .sorted((item1, item2) -> item1.getRank().compareTo(item2.getRank()))
                .limit(m_maxItemsToSerialize)
                .collect(Collectors.toList());
    }
}
