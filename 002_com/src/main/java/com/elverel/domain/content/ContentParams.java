/*
 * Carries a content item's numeric id, its ContentType and an optional LUID, and maps the type to
 * the search index's entity kind. The two-argument constructor leaves the LUID null, so callers of
 * getContentLuid must handle null.
 */
package com.elverel.domain.content;

import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.search.SearchIndexEntityType;

public class ContentParams {
    private final int m_contentId;
    private final ContentType m_contentType;
    private final String m_contentLuid;

    public ContentParams(int contentId, ContentType contentType, String contentLuid) {
        m_contentId = contentId;
        m_contentType = contentType;
        m_contentLuid = contentLuid;
    }

    public ContentParams(int contentId, ContentType contentType) {
        m_contentId = contentId;
        m_contentType = contentType;
        m_contentLuid = null;
    }

    public int getContentId() {
        return m_contentId;
    }

    public ContentType getContentType() {
        return m_contentType;
    }

    public String getContentLuid() {
        return m_contentLuid;
    }

    /**
     * Only eight content types have a search entity. For example, VIRTUALCONNECTION yields
     * PUBLISHED_CONNECTION and DATAROLE yields DATA_ROLE. Any other type throws
     * InvalidParameterException with UNEXPECTED_PARAMETER_VALUE, and a null content type makes the
     * switch throw NullPointerException instead.
     */
    public SearchIndexEntityType getSearchIndexEntityType() {
        switch (m_contentType) {
            case WORKBOOK:
                return SearchIndexEntityType.WORKBOOK;
            case VIEW:
                return SearchIndexEntityType.VIEW;
            case DATASOURCE:
                return SearchIndexEntityType.DATASOURCE;
            case PROJECT:
                return SearchIndexEntityType.PROJECT;
            case FLOW:
                return SearchIndexEntityType.FLOW;
            case METRIC:
                return SearchIndexEntityType.METRIC;
            case DATAROLE:
                return SearchIndexEntityType.DATA_ROLE;
            case VIRTUALCONNECTION:
                return SearchIndexEntityType.PUBLISHED_CONNECTION;
            default:
                throw new InvalidParameterException(
                    CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "The Content type " + m_contentType +
                        " does not have a searchIndexEntityType"
                );
        }
    }
}
