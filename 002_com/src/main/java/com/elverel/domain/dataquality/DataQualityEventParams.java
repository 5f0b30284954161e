/*
 * Holds the content item ID, content type and site ID that a data quality event refers to, set
 * once in the constructor into final fields and only read back through getters.
 */
package com.elverel.domain.dataquality;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.observation.IVizportalNotificationEventParams;

public class DataQualityEventParams implements IVizportalNotificationEventParams {

    /**
     * No argument is checked, so a null content type is stored and later returned unchanged by
     * getContentItemType.
     */
    public DataQualityEventParams(final int contentItemId, final ContentType contentItemType, final int siteId) {
        m_contentItemId = contentItemId;
        m_contentItemType = contentItemType;
        m_siteId = siteId;
    }

    public int getContentItemId() { return m_contentItemId; }
    public ContentType getContentItemType() { return m_contentItemType; }
    public int getSiteId() { return m_siteId; }

    private final int m_contentItemId;
    private final ContentType m_contentItemType;
    private final int m_siteId;
}
