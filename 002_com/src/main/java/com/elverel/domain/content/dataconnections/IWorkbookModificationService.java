package com.elverel.domain.content.dataconnections;

import java.util.Date;

/**
 * Single-method service. The cutoff is a java.util.Date and the workbook id is a primitive int.
 */
public interface IWorkbookModificationService {
    /**
     * Returns whether the given workbook has modification or some of updated of data connections after the given time.
     * @param workbookId Workbook id to verify.
     * @param updatedAfter Verify the modification happened after this timestamp.
     */
    boolean hasModifiedWorkbookOrUpdatedDataConnections(int workbookId, Date updatedAfter);
}
