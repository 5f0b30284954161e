/*
 * Holds one immutable search request for content exploration: a required VizportalQuery plus an
 * optional ContentTypeFieldMapper and an optional list of SearchableContentId pairs. Instances
 * come only from the nested Builder. Its build method checks the VizportalQuery and passes any
 * unset optional part through as null. Callers should test isContentTypeFieldMapperSet or
 * isContentTypeIdPairsSet before the matching getter, because those getters throw
 * NullPointerException when their part was never set.
 */
package com.elverel.search;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * A content exploration query: a VizportalQuery together with an optional content type field
 * mapper and an optional list of content type/id pairs.
 */
public final class ContentExplorationQuery {

    private final VizportalQuery m_vizportalQuery;
    @Nullable
    private final ContentTypeFieldMapper m_contentTypeFieldMapper;
    @Nullable
    private final List<SearchableContentId> m_contentTypeIdPairs;

    @VisibleForTesting
    public VizportalQuery getVizportalQuery() {
        return m_vizportalQuery;
    }

    /**
     * Guard for getContentTypeFieldMapper; true only when the builder was given a non-null mapper.
     */
    protected boolean isContentTypeFieldMapperSet() {
        return m_contentTypeFieldMapper != null;
    }

    protected boolean isContentTypeIdPairsSet() {
        return m_contentTypeIdPairs != null;
    }

    /**
     * Fails fast with NullPointerException rather than returning null when no mapper was set.
     */
    public ContentTypeFieldMapper getContentTypeFieldMapper() {
        return Preconditions.checkNotNull(m_contentTypeFieldMapper);
    }

    /**
     * The list is the same object that was handed to the builder, not a copy, so later changes
     * made by the caller show through here.
     */
    public List<SearchableContentId> getContentTypeIdPairs() {
        return Preconditions.checkNotNull(m_contentTypeIdPairs);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ContentExplorationQuery query = (ContentExplorationQuery) o;
        // The two optional parts compare with Objects.equals, so two queries that both lack a
        // mapper still match; hashCode uses the same three fields.
        return m_vizportalQuery.equals(query.m_vizportalQuery) &&
                Objects.equals(m_contentTypeFieldMapper,
                        query.m_contentTypeFieldMapper) &&
                Objects.equals(m_contentTypeIdPairs, query.m_contentTypeIdPairs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_vizportalQuery, m_contentTypeFieldMapper, m_contentTypeIdPairs);
    }

    @Override
    public String toString() {
        // Only the query and the mapper appear in the output; the content type/id pairs are not
        // printed.
        return MoreObjects.toStringHelper(this)
                .add("m_vizportalQuery", m_vizportalQuery)
                .add("m_contentTypeFieldMapper", m_contentTypeFieldMapper)
                .toString();
    }

    private ContentExplorationQuery(VizportalQuery vizportalQuery,
                                    @Nullable ContentTypeFieldMapper contentTypeFieldMapper,
                                    @Nullable List<SearchableContentId> contentTypeIdPairs) {
        m_vizportalQuery = vizportalQuery;
        m_contentTypeFieldMapper = contentTypeFieldMapper;
        m_contentTypeIdPairs = contentTypeIdPairs;
    }

    public static class Builder {
        private VizportalQuery m_vizQuery;
        private ContentTypeFieldMapper m_ctFieldMapper;
        private List<SearchableContentId> m_ctTypeIdPairs;


        public Builder withVizportalQuery(VizportalQuery vizportalQuery) {
            m_vizQuery = vizportalQuery;
            return this;
        }

        public Builder withContentTypeFieldMapper(ContentTypeFieldMapper contentTypeFieldMapper) {
            m_ctFieldMapper = contentTypeFieldMapper;
            return this;
        }

        public Builder withContentTypesIdPairs(List<SearchableContentId> contentTypeIdPairs) {
            m_ctTypeIdPairs = contentTypeIdPairs;
            return this;
        }

        public ContentExplorationQuery build() {
            // The VizportalQuery is the one required part, and a builder without it throws
            // NullPointerException here; an unset mapper or pair list stays null.
            Preconditions.checkNotNull(m_vizQuery);
            return new ContentExplorationQuery(m_vizQuery, m_ctFieldMapper, m_ctTypeIdPairs);
        }
    }
}
