/*
 * Read-only view of a published datasource as an IResource. It adds size, project, database class,
 * repository URL, revision, tags, and alert and extract state. It also gives the times its
 * extracts were refreshed, incremented and updated.
 */
package com.elverel.domain.content;

import java.util.Collection;
import java.util.Date;

/**
 * Represents a published data source.
 */
public interface IDatasource extends IResource {

    public long getSize();
    public int getProjectId();
    public String getProjectName();
    public String getDBClass();
    public String getDatasourceType();
    public String getRepositoryUrl();
    public String getRevision();
    public boolean isConnectable();
    public boolean isHierarchical();
    public boolean isActive();
    public Collection<String> getTags();
    public boolean hasExtracts();
    public boolean hasAlert();
    public Date getAlertCreatedAt();
    public Date getExtractsRefreshedAt();
    public Date getExtractsIncrementedAt();
    public Date getExtractsUpdatedAt();
    public String getDescription();
    public boolean hasIncrementalExtract();
}
