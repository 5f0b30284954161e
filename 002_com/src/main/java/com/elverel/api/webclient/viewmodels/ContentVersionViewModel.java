/*
 * Base class for the version entries of a content item: site, version number, size, publisher,
 * publish time, deleted and current flags, and a download url. The constructor also derives the
 * content id as text and a version id made from the content id and the version number.
 */
package com.elverel.api.webclient.viewmodels;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.elverel.api.util.ContentVersionUtils;
import com.elverel.domain.commenting.utils.TimeFormats;

import java.util.Date;

public abstract class ContentVersionViewModel
{
    private final String m_siteId;
    private final int m_versionNumber;
    private final Long m_size;
    private final String m_publisher;
    private final Date m_publishTime;
    private final String m_id;
    private final boolean m_isDeleted;
    private final boolean m_isCurrent;
    private final String m_downloadUrl;
    /**
     * Protected so that subclasses can use the content id text.
     */
    protected final String m_contentId;

    @JsonCreator
    public ContentVersionViewModel( final String siteId,
            final Integer contentId,
            final int versionNumber,
            final Long size,
            final String publisher,
            final Date publishTime,
            final boolean isDeleted,
            final boolean isCurrent,
            final String downloadUrl )
    {
        m_siteId = siteId;
        // Unboxes contentId, so a null content id throws NullPointerException here.
        m_contentId = Integer.toString( contentId );
        m_versionNumber = versionNumber;
        m_size = size;
        m_publisher = publisher;
        m_publishTime = publishTime;
        // ContentVersionUtils builds the id format from the content id and the version number.
        m_id = ContentVersionUtils.formatVersionId( contentId, versionNumber );
        m_isDeleted = isDeleted;
        m_isCurrent = isCurrent;
        m_downloadUrl = downloadUrl;
    }

    public String getSiteId()
    {
        return m_siteId;
    }

    public int getVersionNumber()
    {
        return m_versionNumber;
    }

    /**
     * Size is left out of the JSON when it is null.
     */
    @JsonInclude( JsonInclude.Include.NON_NULL )
    public Long getSize()
    {
        return m_size;
    }

    public String getPublisher()
    {
        return m_publisher;
    }

    /**
     * Formats the stored date as ISO 8601 on each call.
     */
    public String getPublishTime()
    {
        return TimeFormats.ISO8601.formatDate( m_publishTime );
    }

    public boolean isDeleted()
    {
        return m_isDeleted;
    }

    public String getId()
    {
        return m_id;
    }

    public boolean isCurrent()
    {
        return m_isCurrent;
    }

    public String getDownloadUrl()
    {
        return m_downloadUrl;
    }
}
