package com.vallalor.contentexploration.client.data;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A query for content: a filter expression, search terms, order, the page (or, for deep paging,
 * the sort values to search after), the fields to return, a collapse and facets.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Browse {

    private String m_filter;
    private String m_terms;
    private String m_orderBy;
    private Long m_page;
    private Integer m_limit;
    private List<Object> m_searchAfter;
    private Set<String> m_fields;
    private Collapse m_collapse;
    private List<Facet> m_facets;

    /** A copy of this query (its lists and sets copied too). */
    public Browse copy() {
        final Browse copy = new Browse();
        copy.m_filter = m_filter;
        copy.m_terms = m_terms;
        copy.m_orderBy = m_orderBy;
        copy.m_page = m_page;
        copy.m_limit = m_limit;
        copy.m_searchAfter = m_searchAfter == null ? null : new ArrayList<>(m_searchAfter);
        copy.m_fields = m_fields == null ? null : new LinkedHashSet<>(m_fields);
        copy.m_collapse = m_collapse;
        copy.m_facets = m_facets == null ? null : new ArrayList<>(m_facets);
        return copy;
    }

    public String getFilter() {
        return m_filter;
    }

    public void setFilter(String filter) {
        m_filter = filter;
    }

    public String getTerms() {
        return m_terms;
    }

    public void setTerms(String terms) {
        m_terms = terms;
    }

    public String getOrderBy() {
        return m_orderBy;
    }

    public void setOrderBy(String orderBy) {
        m_orderBy = orderBy;
    }

    /** The index of the page (of {@link #getLimit()} results); -1 when searching after sort values. */
    public Long getPage() {
        return m_page;
    }

    public void setPage(Long page) {
        m_page = page;
    }

    public Integer getLimit() {
        return m_limit;
    }

    public void setLimit(Integer limit) {
        m_limit = limit;
    }

    public List<Object> getSearchAfter() {
        return m_searchAfter;
    }

    public void setSearchAfter(List<Object> searchAfter) {
        m_searchAfter = searchAfter;
    }

    public Set<String> getFields() {
        return m_fields;
    }

    public void setFields(Set<String> fields) {
        m_fields = fields;
    }

    public Collapse getCollapse() {
        return m_collapse;
    }

    public void setCollapse(Collapse collapse) {
        m_collapse = collapse;
    }

    public List<Facet> getFacets() {
        return m_facets;
    }

    public void setFacets(List<Facet> facets) {
        m_facets = facets;
    }
}
