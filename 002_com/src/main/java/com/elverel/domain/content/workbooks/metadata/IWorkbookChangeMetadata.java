package com.elverel.domain.content.workbooks.metadata;

import com.elverel.domain.content.usage.ContentUsageEventType;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.observers.IContentChangeMetadata;

/**
 * An interface for Workbook Change metadata objects.
 */

public interface IWorkbookChangeMetadata extends IContentChangeMetadata
{
    /**
     * @return the workbook that changed.
     */
    IWorkbook getWorkbook();

    /**
     * @return the id of the site which contains the workbook that changed.
     */
    int getSiteId();

    /**
     * @return the id of the workbook that changed.
     */
    int getWorkbookId();

    /**
     * @return the luid of the site which contains the workbook that changed.
     */
    String getSiteLuid();

    /**
     * @return the type of lifecycle or update operation for the workbook.
     */
    WorkbookLifeCycleEventType getChangeEventType();

    /**
     * @return true if this change was done through Web Authoring on the browser.
     */
    boolean changedByWebAuthoring();

    /**
     * @return the repository url for the parent workbook of the changed embedded view, null if the parent workbook is unknown.
     */
    String getParentWorkbookRepositoryUrl();

    /**
     * @return true if owner of the workbook has changed.
     */
    boolean hasWorkbookOwnerChanged();

    /**
     * @return known workbook related usage type of this metadata, or null if not know (i.e. not specified by client or not known about by the backend).
     */
    ContentUsageEventType getWorkbookUsageEventType();
}
