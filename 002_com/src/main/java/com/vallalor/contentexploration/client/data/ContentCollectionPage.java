package com.vallalor.contentexploration.client.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

/**
 * A page of the results of a browse: its items, the total number of results, the index and size of
 * the page, the sort values of its last item (to search after them) and the facets.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentCollectionPage<T> {

    private final List<T> m_items;
    private final long m_total;
    private final long m_pageIndex;
    private final long m_limit;
    private final List<Object> m_searchAfter;
    private final List<Facet> m_facets;

    @JsonCreator
    public ContentCollectionPage(@JsonProperty("items") List<T> items,
                                 @JsonProperty("total") long total,
                                 @JsonProperty("pageIndex") long pageIndex,
                                 @JsonProperty("limit") long limit,
                                 @JsonProperty("searchAfter") List<Object> searchAfter,
                                 @JsonProperty("facets") List<Facet> facets) {
        m_items = items == null ? Collections.emptyList() : items;
        m_total = total;
        m_pageIndex = pageIndex;
        m_limit = limit;
        m_searchAfter = searchAfter;
        m_facets = facets == null ? Collections.emptyList() : facets;
    }

    public List<T> getItems() {
        return m_items;
    }

    public long getTotal() {
        return m_total;
    }

    public long getPageIndex() {
        return m_pageIndex;
    }

    public long getLimit() {
        return m_limit;
    }

    public List<Object> getSearchAfter() {
        return m_searchAfter;
    }

    public List<Facet> getFacets() {
        return m_facets;
    }
}
