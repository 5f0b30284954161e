/*
 * Immutable record of one published version of a content item: site, content and publisher ids,
 * version number, publish time, size, content key and storage type, plus flags for deleted and
 * current. It can be built field by field or from a published resource, which always gives a
 * current, non-deleted version with a null content key and storage type.
 */
package com.elverel.domain.content;

import com.elverel.domain.content.workbooks.WorkbookVersion;
import com.elverel.domain.publishing.IPublishedResource;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PublishedResourceVersion implements IResourceVersion {
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookVersion.class);

    private final Integer m_siteId;
    private final Integer m_contentId;
    private final Integer m_publisherId;
    private final Integer m_versionNumber;
    private final Date m_publishedAt;
    private final Long m_size;
    private final String m_contentKey;
    private final String m_sosType;
    private final boolean m_isContentDeleted;
    private final boolean m_isCurrnetVersion;

    /**
     * Multi-param constructor; a null versionNumber defaults to 1.
     */
    public PublishedResourceVersion(Integer siteId, Integer contentId, Integer publisherId, Integer versionNumber,
            Date publishedAt, Long size, String contentKey, String sosType, boolean isDeleted, boolean isCurrent) {
        m_siteId = siteId;
        m_contentId = contentId;
        m_publisherId = publisherId;
        // For example, a null versionNumber gives version 1, while 4 stays 4.
        m_versionNumber = versionNumber != null ? versionNumber : 1;
        m_publishedAt = publishedAt;
        m_size = size;
        m_contentKey = contentKey;
        m_sosType = sosType;
        m_isContentDeleted = isDeleted;
        m_isCurrnetVersion = isCurrent;
    }

    /**
     * Builds the current, non-deleted version of the given published resource.
     *
     * @param entity
     */
    public PublishedResourceVersion(IPublishedResource entity) {
        // Content key and storage type are passed as null, and the flags mark the version current
        // and not deleted.
        this( entity.getSiteId(),
                  entity.getId(),
                  entity.getOwnerId(),
                  entity.getContentVersion(),
                  getLastPublishedAtFromResource( entity ),
                  entity.getSize(),
                  null, null,
                  false,
                  true );
    }

    /**
     * Falls back to the updated-at time, with an info log, when no publish time was saved; the
     * result is still null if that time is also unset.
     */
    private static Date getLastPublishedAtFromResource(IPublishedResource resource) {
        Date val = resource.getLastPublishedAt( );
        if ( val != null ) {
            return val;
        }

        LOGGER.info( "No last published time saved for resource [" + resource.getId( ) + "], using updatedAt time." );
        return resource.getUpdatedAt( );
    }

    @Override
    public Integer getSiteId() {
        return m_siteId;
    }

    @Override
    public Integer getContentId() {
        return m_contentId;
    }

    public Integer getPublisherId() {
        return m_publisherId;
    }

    @Override
    public Integer getVersionNumber() {
        return m_versionNumber;
    }

    public Date getPublishedAt() {
        return m_publishedAt;
    }

    public Long getSize() {
        return m_size;
    }

    @Override
    public String getContentKey() {
        return m_contentKey;
    }

    @Override
    public String getSosType() {
        return m_sosType;
    }

    public boolean isContentDeleted() {
        return m_isContentDeleted;
    }

    public boolean isCurrentVersion() {
        return m_isCurrnetVersion;
    }
}
