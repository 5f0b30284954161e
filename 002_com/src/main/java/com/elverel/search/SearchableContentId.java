/*
 * Identifies one searchable item by its ContentType and integer id; ContentExplorationQuery
 * carries a list of these as its type/id pairs.
 */
package com.elverel.search;

import com.elverel.domain.content.ContentType;

import java.util.Objects;

public class SearchableContentId {

    private ContentType m_contentType;
    private Integer m_contentId;

    public ContentType getContentType() {
        return m_contentType;
    }

    public Integer getId() {
        return m_contentId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SearchableContentId that = (SearchableContentId) o;
        // Content types compare by reference with ==, and ids compare with Objects.equals, so two
        // null ids match; hashCode uses the same two fields.
        return m_contentType == that.m_contentType &&
                Objects.equals(m_contentId, that.m_contentId);
    }

    @Override
    public int hashCode() {

        return Objects.hash(m_contentType, m_contentId);
    }

    public SearchableContentId(ContentType contentType, Integer contentId) {
        m_contentType = contentType;
        m_contentId = contentId;
    }
}
