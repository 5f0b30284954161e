package com.elverel.domain.content;

import java.util.Collection;
import java.util.Date;

/**
 * High level information about a workbook content resource
 */
public interface IWorkbook extends IResource {

    long getSize();

    String getRevision();

    boolean getDisplayTabs();

    /**
     * Boxed, unlike IView.getWorkbookId; check for null before unboxing to int.
     */
    Integer getProjectId();

    Collection<String> getTags();

    String getRepositoryUrl();

    Integer getThumbUserId();

    String getDescription();

    int getViewCount();

    boolean hasExtracts();

    Date getExtractsUpdatedAt();

    Date getExtractsRefreshedAt();

    Date getExtractsIncrementedAt();

    boolean hasAlert();

    Date getAlertCreatedAt();

    /**
     * Return true if workbook has incremental extracts
     * @return
     */
    boolean hasIncrementalExtract();

    Integer getDefaultViewId();

    Integer getDefaultViewIndex();

    String getDefaultViewUrl();

    /**
     * All-time total, while getHitsLastTwoWeeksTotal covers only the last two weeks.
     */
    Long getHitsTotal();

    /**
     * @return cumulative hits over the last two weeks
     */
    Long getHitsLastTwoWeeksTotal();

    Long getFavoritesTotal();

    boolean isActive();

    String getChecksum();
}
