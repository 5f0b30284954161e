/*
 * A read-only contract for a view: its caption, path, index and sheet details, and its owning
 * workbook as both an id and an object. It also exposes usage info, the favorites total and a
 * cache-update time, and it extends the repository-URL content item contract.
 */
package com.elverel.domain.content.views;

import com.elverel.domain.content.IContentItemWithRepoUrl;
import com.elverel.domain.content.usagestats.ContentUsageInfo;
import com.elverel.domain.content.workbooks.IWorkbook;

import java.util.Date;

public interface IView extends IContentItemWithRepoUrl {
    String getCaption();

    String getPath();

    int getIndex();

    int getWorkbookId();

    IWorkbook getWorkbook();

    String getRepositoryUrl();

    String getTitle();

    String getSheetId();

    String getFields();

    String getThumbnailId();

    String getRevision();

    String getSheetType();

    String getLocationName();

    Object getStructuralObject();

    ContentUsageInfo getContentUsageInfo();

    long getFavoritesTotal();

    Date getForCacheUpdateAt();
}
