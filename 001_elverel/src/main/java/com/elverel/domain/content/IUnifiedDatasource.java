package com.elverel.domain.content;

import java.util.Collection;
import java.util.Date;

/**
 * High level display information about a content resource.
 */
public interface IUnifiedDatasource {

    int getId();

    /**
     * Boxed, unlike getId. Unboxing a null parent id into an int throws NullPointerException.
     */
    Integer getParentId();

    /**
     * A unified datasource is either a published datasource or a connection embedded in a
     * workbook; IUnifiedDatasourceService maps between the two.
     */
    boolean isPublishedDatasource();

    int getSiteId();

    String getName();

    int getOwnerId();

    Date getCreatedAt();

    Date getUpdatedAt();

    int getProjectId();

    String getProjectName();

    String getDatasourceType();

    String getDBName();

    String getDBClass();

    String getTablename();

    String getRepositoryUrl();

    String getRevision();

    long getSize();

    boolean isConnectable();

    boolean isHierarchical();

    Collection<String> getTags();

    boolean hasExtracts();

    boolean hasAlert();

    Date getAlertCreatedAt();

    Date getExtractsRefreshedAt();

    Date getExtractsIncrementedAt();

    Date getExtractsUpdatedAt();

    /**
     * @return embedded description, if any
     */
    String getDescription();

    /**
     * Gets whether the embedded extract is incremental
     *
     * @return true is the embedded extract is incremental, false otherwise.
     */
    boolean hasIncrementalExtract();

    /**
     * @return port of a connection or null if does not exist
     */
    Integer getPort();

    /**
     * Reports only whether a password exists; no getter on this type returns the password itself.
     */
    boolean hasPassword();

    /**
     * @return The server of a connection or null if does not exist
     */
    String getServer();

    /**
     * @return The username of a connection or null if does not exist
     */
    String getUsername();

    /**
     * @return The authentication type of a connection
     */
    String getAuthenticationType();

    /**
     * @return The wdcChannel of a connection - eg production, development, or pre-production
     */
    String getWDCChannel();

}
