package com.elverel.recommendations.remote.interfaces.content;

import java.util.Date;

/**
 * Remote interface for the workbook entity.
 */
public interface IRemoteWorkbook {
    /**
     * ID of the workbook.
     */
    public int getId();

    /**
     * The workbook repository URL.
     */
    public String getRepositoryUrl();

    /**
     * ID of the site this workbook is on.
     */
    public int getSiteId();

    /**
     * The workbook name.
     */
    public String getName();

    /**
     * The date the workbook was last published.
     */
    public Date getLastPublishedAt();
}
