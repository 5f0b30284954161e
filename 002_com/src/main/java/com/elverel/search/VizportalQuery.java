/*
 * Bundles the searching user with filter, sort, paging and facet settings into one immutable
 * search request. Only the nested Builder creates instances. It starts from an empty filter, no
 * sort clauses, a shared PagingParams(0, 0) default and no facets. The constructor rejects a null
 * user or filter. Sort and facet lists reach it only as empty lists or immutable copies.
 */
package com.elverel.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.elverel.domain.FacetParams;
import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;
import com.elverel.domain.SortOrderClause;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Search operations can be specified by filter criteria, sorting criteria, paging parameters,
 * and facet parameters, bundled together in this query object.
 *
 */
public final class VizportalQuery {

    /**
     * Default paging value for builders that never call withPagingParams; it is built once and
     * shared by every query that keeps the default.
     */
    private static final PagingParams FIRST_PAGE_NO_HITS = new PagingParams(0, 0);

    private final IAuthenticatedUser m_user;
    private final FilterParams m_filterParams;
    private final List<SortOrderClause> m_sortOrderClauses;
    private final PagingParams m_pagingParams;
    private final List<FacetParams> m_facetParams;

    IAuthenticatedUser getUser() {
        return m_user;
    }

    @VisibleForTesting
    public FilterParams getFilterParams() {
        return m_filterParams;
    }

    /**
     * True when at least one sort clause was given; the builder keeps this list non-null, so
     * size() does not throw.
     */
    boolean sortIsSpecified() {
        return m_sortOrderClauses.size() > 0;
    }

    @VisibleForTesting
    public List<SortOrderClause> getSortOrderClauses() {
        return m_sortOrderClauses;
    }

    @VisibleForTesting
    public PagingParams getPagingParams() {
        return m_pagingParams;
    }

    @VisibleForTesting
    public List<FacetParams> getFacetParams() {
        return m_facetParams;
    }

    boolean hasFacetParams() {
        // Through the Builder this list is always either an empty list or a non-empty immutable
        // copy.
        return m_facetParams != null && !m_facetParams.isEmpty();
    }

    private VizportalQuery(IAuthenticatedUser user,
                           FilterParams filterParams,
                           @Nullable List<SortOrderClause> sortOrderClauses,
                           @Nullable PagingParams pagingParams,
                           @Nullable List<FacetParams> facetParams) {
        Preconditions.checkNotNull(user);
        Preconditions.checkNotNull(filterParams);

        m_user = user;
        m_filterParams = filterParams;
        m_sortOrderClauses = sortOrderClauses;
        m_pagingParams = pagingParams;
        m_facetParams = facetParams;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VizportalQuery that = (VizportalQuery) o;
        // Facet params take no part in equality or hashCode, so queries that differ only in facets
        // compare equal; toString also omits them.
        return m_user.equals(that.m_user) &&
                m_filterParams.equals(that.m_filterParams) &&
                m_sortOrderClauses.equals(that.m_sortOrderClauses) &&
                m_pagingParams.equals(that.m_pagingParams);
    }

    @Override
    public int hashCode() {

        return Objects.hash(m_user, m_filterParams, m_sortOrderClauses, m_pagingParams);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("m_user", m_user)
                .add("m_filterParams", m_filterParams)
                .add("m_sortOrderClauses", m_sortOrderClauses)
                .add("m_pagingParams", m_pagingParams)
                .toString();
    }

    public static class Builder {
        private IAuthenticatedUser m_user;
        private FilterParams m_filterParams = FilterParams.empty();
        private List<SortOrderClause> m_sortOrderClauses = Collections.emptyList();
        private PagingParams m_pagingParams = FIRST_PAGE_NO_HITS;
        private List<FacetParams> m_facetParams = Collections.emptyList();

        public Builder withUser(IAuthenticatedUser user) {
            m_user = user;
            return this;
        }

        public Builder withFilterParams(FilterParams filterParams) {
            m_filterParams = filterParams;
            return this;
        }

        public Builder withSortOrderClauses(List<SortOrderClause> sortOrderClauses) {
            // A null or empty list is ignored and leaves the list the builder already held, so
            // this call cannot clear clauses set earlier. A non-empty list is copied into an
            // ImmutableList, so later changes to the caller's list do not reach the query, and a
            // null element throws NullPointerException.
            if (sortOrderClauses != null && sortOrderClauses.size() > 0) {
                m_sortOrderClauses = ImmutableList.copyOf(sortOrderClauses);
            }

            return this;
        }

        public Builder withPagingParams(PagingParams pagingParams) {
            m_pagingParams = pagingParams;
            return this;
        }

        public Builder withFacetParams(List<FacetParams> facetParams) {
            // Same rule as for sort clauses: a null or empty list keeps the current one, and
            // anything else becomes an immutable copy.
            if (facetParams != null && facetParams.size() > 0) {
                m_facetParams = ImmutableList.copyOf(facetParams);
            }

            return this;
        }

        public VizportalQuery build() {
            return new VizportalQuery(m_user,
                    m_filterParams,
                    m_sortOrderClauses,
                    m_pagingParams,
                    m_facetParams);
        }
    }
}
