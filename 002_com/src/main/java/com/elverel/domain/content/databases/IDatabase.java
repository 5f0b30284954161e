/*
 * Gives a read-only view of a database content item: connection details, site, contact,
 * certification, lineage counts and data-quality flags. Only some getters matter for each
 * DatabaseType. DatabaseParams.fromDatabase reads host, port and service for DatabaseServer, file
 * path and embedded flag for File, connector URL for WebDataConnector, and provider, extension,
 * MIME type, file id and request URL for CloudFile.
 */
package com.elverel.domain.content.databases;

import com.elverel.domain.authorization.IContainerItem;
import com.elverel.domain.content.ContactType;
import com.elverel.domain.content.IContentItem;

public interface IDatabase extends IContainerItem, IContentItem {
    String getConnectionType();

    String getExtendedConnectionType();

    String getLuid();

    String getDescription();

    int getSiteId();

    String getHostName();

    Integer getPort();

    String getService();

    Integer getContactId();

    ContactType getContactType();

    DatabaseType getDbType();

    String getFilePath();

    boolean getIsEmbedded();

    String getConnectorUrl();

    String getUri();

    String getProvider();

    String getFileExtension();

    String getMimeType();

    String getFileId();

    String getRequestUrl();
    boolean getIsCertified();

    SourceType getSourceType();

    Integer getSourceId();

    boolean getIsGroupedParent();

    Integer getGroupedParentId();

    boolean getIsTombstoned();

    String getSiteLuid();

    String getSyncToken();

    String getContactName();

    int getDownstreamDataSourceCount();
    int getDownstreamWorkbookCount();
    boolean getHasActiveDataQualityWarning();
    boolean getHasSevereDataQualityWarning();

    /**
     * Each constant selects one IExtendedProperties class in DatabaseParams; adding a constant
     * makes fromDatabase and copyExtendedProperties fall into their throwing default branches.
     */
    public static enum DatabaseType {
        DatabaseServer, File, WebDataConnector, CloudFile
    }
}
