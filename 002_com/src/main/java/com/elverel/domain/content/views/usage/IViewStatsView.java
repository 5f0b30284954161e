/*
 * A read-only row of view counts tied to a user and a workbook.
 */
package com.elverel.domain.content.views.usage;

public interface IViewStatsView {
    int getNViews();

    String getSystemUsersName();

    int getUsersId();

    int getWorkbookId();
}
