package com.vallalor.collections.client.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * A page of items of the collections service: the items, the number of items that match in all
 * ({@code totalCount}) and whether more follow ({@code moreItems}).
 *
 * @param <T> the items
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Page<T> {

    private final List<T> m_items;
    private final int m_totalCount;
    private final boolean m_moreItems;

    @JsonCreator
    public Page(@JsonProperty("items") List<T> items,
                @JsonProperty("totalCount") Integer totalCount,
                @JsonProperty("moreItems") Boolean moreItems) {
        m_items = items == null ? Collections.emptyList() : items;
        m_totalCount = totalCount == null ? m_items.size() : totalCount;
        m_moreItems = moreItems != null && moreItems;
    }

    @JsonProperty("items")
    public List<T> getItems() {
        return m_items;
    }

    @JsonProperty("totalCount")
    public int getTotalCount() {
        return m_totalCount;
    }

    @JsonProperty("moreItems")
    public boolean getMoreItems() {
        return m_moreItems;
    }
}
