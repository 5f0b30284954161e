package com.elverel.domain.content.workbooks.observers;

import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.observers.IObserver;

/**
 * An interface that is used for subscribing to workbook changes across all sites.
 */
public interface IWorkbookChangesObserver extends IObserver<IWorkbookChangeMetadata>
{
    /**
     * Called when a workbook is changed and someone is listening for things like that.
     *
     * @param metadata Workbook change metadata.
     */
    @Override
    void notify(IWorkbookChangeMetadata metadata);
}
