/*
 * Common accessors for published site resources: repository url, owner, embedded asset key, data
 * and extract ids, version, size, timestamps and project. The nested Type enum maps each resource
 * kind to a file type string and a ContentType, and ISiteResource.getContentType relies on that
 * mapping.
 */
package com.elverel.domain.publishing;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.auth.EncryptedAttribute;

import java.util.Date;

//
// Common interface for published workbooks, datasources and flows.
//
public interface IPublishedResource extends ISiteResource
{
    /**
     * Maximum number of items returned per request.
     */
    int MAX_RETURNED_ITEMS = 100;

    /**
     * FlowDraft, Flow and FlowVersion share the "tfl" file type; PublishedConnection has no file
     * type, so getFileType returns null for it.
     */
    enum Type
    {
        FlowDraft("tfl", ContentType.FLOW_DRAFT),
        Flow("tfl", ContentType.FLOW),
        FlowVersion("tfl", null),
        Datasource("tds", ContentType.DATASOURCE),
        Workbook("twb", ContentType.WORKBOOK),
        PublishedConnection(null, ContentType.VIRTUALCONNECTION);

        private final String m_fileType;

        private final ContentType m_contentType;

        Type(String fileType, ContentType contentType) {
            m_fileType = fileType;
            m_contentType = contentType;
        }

        public String getFileType()
        {
            return m_fileType;
        }

        /**
         * Throws IllegalArgumentException instead of returning null; among the constants shown,
         * this happens only for FlowVersion.
         */
        public ContentType getContentType() {
            if (m_contentType == null) {
                throw new IllegalArgumentException("type " + this + " does not have corresponding ContentType");
            }

            return m_contentType;
        }
    }

    String getRepositoryUrl();

    Integer getOwnerId();

    EncryptedAttribute getEmbeddedAndAssetKey();

    void setEmbeddedAndAssetKey(EncryptedAttribute eak);

    String getSosType();

    String getReducedSosType();

    /**
     * The ids below come with setters, so implementations must accept updates after construction.
     */
    void setRepositoryDataId(Long repositoryDataId);

    Long getRepositoryDataId();

    void setDataId(String dataId);

    String getDataId();

    void setRepositoryExtractDataId(Long repositoryExtractDataId);

    Long getRepositoryExtractDataId();

    void setReducedDataId(String reducedDataId);

    String getReducedDataId();

    Integer getContentVersion();

    Long getSize();

    Date getUpdatedAt();

    Date getLastPublishedAt();

    String getRevision();

    Integer getProjectId();
}
