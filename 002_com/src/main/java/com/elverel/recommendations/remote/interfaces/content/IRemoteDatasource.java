package com.elverel.recommendations.remote.interfaces.content;

import java.util.Date;

/**
 * Remote interface for the datasource entity.
 */
public interface IRemoteDatasource {
    /**
     * ID of the datasource.
     */
    public int getId();

    /**
     * The datasource repository URL.
     */
    public String getRepositoryUrl();

    /**
     * ID of the site this datasource is on.
     */
    public int getSiteId();

    /**
     * The datasource name.
     */
    public String getName();

    /**
     * The date the datasource was last published.
     */
    public Date getLastPublishedAt();

    /**
     * Flag which indicates whether or not the datasource is certified.
     */
    public boolean getIsCertified();
}
