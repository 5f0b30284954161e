/*
 * Builds the datasource form of a published resource version from persistence entities. One
 * constructor copies each field from a stored version entity, and the other derives a version from
 * a datasource entity.
 */
package com.elverel.domain.content.datasources;

import com.elverel.domain.content.PublishedResourceVersion;

public class DatasourceVersion extends PublishedResourceVersion {
    /**
     * Copies site, datasource id, publisher, version number, publish time, size, content key,
     * storage type and the deleted and current flags, so entity.getDatasource() must not be null.
     */
    public DatasourceVersion(com.elverel.domain.content.datasources.entity.DatasourceVersion entity) {
        super(entity.getSiteId(), entity.getDatasource().getId(), entity.getPublisherId(), entity.getVersionNumber(), entity.getPublishedAt(), entity.getSize(), entity.getContentKey(), entity.getSosType(), entity.isContentDeleted(), entity.isCurrentVersion());
    }

    /**
     * Leaves the derivation of version fields from the datasource entity to the superclass
     * constructor.
     */
    public DatasourceVersion(com.elverel.domain.content.datasources.entity.Datasource datasource) {
        super(datasource);
    }

    /**
     * The content id set by either constructor is the datasource id here.
     */
    public Integer getDatasourceId() {
        return getContentId();
    }
}
