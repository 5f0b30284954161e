package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.content.IContentItemWithUri;

import java.util.Date;
import java.util.UUID;

public interface IPublishedConnection extends
        IPublishedConnectionCommonRevisionProperties,
        IContentItemWithUri {

    /**
     * Two placeholders: site first, then connection. Both getUri variants share this format, so
     * changing it changes both.
     */
    static final String URI_FORMAT = "sites/%s/virtualConnections/%s";

    /**
     * @return the virtual_connections.luid column, formatted as a UUID.
     */
    UUID getLuidAsUuid();

    /**
     * @return the rest_extract.federated_datasources.site_luid column, formatted as a UUID.
     */
    UUID getSiteLuid();

    /**
     * @return the rest_extract.federated_datasources.project_luid column, formatted as a UUID.
     */
    UUID getParentProjectLuid();

    /**
     * @return the rest_extract.federated_datasources.extractable_object_id column, a string
     * in the format "DDF_[site_luid]_[(embedded)datasource_luid]" or
     * "VC_[site_luid]_[virtual_connection_luid]".
     */
    String getExtractableObjectId();

    /**
     * @return the rest_extract.federated_datasources.extract_refreshed_at column.
     */
    Date getExtractsRefreshedAt();

    /**
     * @return the rest_extract.federated_datasources.searchable column.
     */
    boolean isSearchable();

    /**
     * @return the rest_extract.federated_datasources.is_activated column.
     */
    boolean isActivated();

    /**
     * Built from the numeric site id and getId().
     */
    default String getUri() {
        return String.format(URI_FORMAT, getSiteId(), getId());
    }

    /**
     * Built from the site luid and getLuid(), so it differs from getUri() for the same item.
     */
    default String getUriWithUuids() {
        return String.format(URI_FORMAT, getSiteLuid(), getLuid());
    }
}
