/*
 * A narrower read-only workbook contract: identity, owner, project, repository URL, tab display
 * and view count.
 */
package com.elverel.domain.content.workbooks;

public interface ILimitedWorkbook {
    int getId();

    String getName();

    int getOwnerId();

    boolean getDisplayTabs();

    Integer getProjectId();

    String getRepositoryUrl();

    int getViewCount();

    String getLuid();
}
