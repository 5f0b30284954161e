package com.elverel.search.solrcompat;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.PagingParams;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Limits the size of pages that callers can ask for to the configured maximums.
 */

@Component
public class VizportalPageTruncator {
    /**
     * App config key for the maximum page size.
     */
    private static final String MAX_PAGE_SIZE = "vizportal.max_page_size";
    /**
     * Just like {@link #MAX_PAGE_SIZE} except used for names-only pages.
     */
    private static final String MAX_NAMES_ONLY_PAGE_SIZE =
            "vizportal.max_names_only_page_size";

    /**
     * Read once at construction. Later config changes are not picked up.
     */
    private final int m_maxPageSize;
    private final int m_maxShortPageSize;

    /**
     * Create an instance from app config.
     *
     * @param app The app config holding the page size limits
     */
    @Autowired
    public VizportalPageTruncator(final IAppConfig app) {
        // The first value bounds regular pages and the second bounds names-only pages.
        this(app.getInt(MAX_PAGE_SIZE),
             app.getInt(MAX_NAMES_ONLY_PAGE_SIZE));
    }

    /**
     * Create a new instance suitable for unit testing, without page size limits.
     */
    @VisibleForTesting
    public static VizportalPageTruncator forTesting() {
        // With Integer.MAX_VALUE limits, any set maxItems passes through. A null maxItems becomes
        // Integer.MAX_VALUE.
        return new VizportalPageTruncator(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Return copy of {@code pagingParams} with maxItems restricted to this
     * instance's maximum page size. More precisely:
     * <ul>
     * <li>If pagingParams.maxItems is set and <= the maximum page size then
     * return a copy of pagingParams. Otherwise,
     * <li>Return a copy of pagingParams except maxItems is the maximum page size.
     * </ul>
     * Returns {@code null} for {@code null} paging params.
     */
    public PagingParams truncate(final PagingParams pagingParams) {
        // See truncateTo for how the limit is applied.
        return truncateTo(pagingParams,
                          m_maxPageSize);
    }

    /**
     * Same as {@link #truncate} but with the names-only page size limit.
     */
    @Deprecated
    public PagingParams truncateShort(final PagingParams pagingParams) {
        // Same rules as truncate, with the names-only limit.
        return truncateTo(pagingParams,
                          m_maxShortPageSize);
    }


    /**
     * Two instances are equal exactly when both limits match.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final VizportalPageTruncator other = (VizportalPageTruncator) o;
        return m_maxPageSize == other.m_maxPageSize &&
               m_maxShortPageSize == other.m_maxShortPageSize;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal instances hash the same.
        return Objects.hashCode(m_maxPageSize, m_maxShortPageSize);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("m_maxPageSize", m_maxPageSize)
                          .add("m_maxShortPageSize", m_maxShortPageSize)
                          .toString();
    }

    /** @param maxSize pageSize keeps truncated to be within this limit */
    private PagingParams truncateTo(final PagingParams pagingParams,
                                    final int maxSize) {
        // Null stays null rather than becoming a page of default size.
        if (pagingParams == null) {
            return null;
        }

        // Always return a new paging params instead of the caller's instance.
        if (pagingParams.maxItems != null && pagingParams.maxItems <= maxSize) {
            // startIndex is always copied unchanged. Only maxItems is limited.
            return new PagingParams(pagingParams.startIndex,
                                    pagingParams.maxItems);
        }

        // An unset or too large maxItems becomes the limit. E.g. with a limit of 100: 50 stays 50,
        // while 500 and null both become 100.
        return new PagingParams(pagingParams.startIndex, maxSize);
    }

    /**
     * Private, so instances only come from app config or forTesting.
     */
    private VizportalPageTruncator(final int maxPageSize,
                                   final int maxShortPageSize) {
        m_maxPageSize = maxPageSize;
        m_maxShortPageSize = maxShortPageSize;
    }
}
