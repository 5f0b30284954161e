/*
 * A workbook with a reduced set of fields: id, name, owner, tab display, project, URL and view
 * count.
 */
package com.elverel.domain.content;

public interface ILimitedWorkbook {
    int getId();
    String getName();
    int getOwnerId();
    boolean getDisplayTabs();
    Integer getProjectId();
    String getRepositoryUrl();
    int getViewCount();
}
