package com.elverel.domain.content.reducedresource;

import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.extracts.storage.ExtractLocator;

import java.io.File;
import java.util.Optional;

/**
 * Adds workbook-specific lookups and file assembly on top of the content-level contract.
 */
public interface IReducedWorkbookService extends IReducedResourceService {

	/**
	 * Returns the non-extract file sizes of a workbook based on it's id.
	 *
	 * @param workbookId id of the workbook
	 * @return workbook external file size
	 */
	long getWorkbookExternalFileSizeMinusExtracts(int workbookId);

    /**
     * Looks up files by workbook session rather than by workbook id. Having no files gives
     * Optional.empty(), since a locator cannot be empty.
     */
    Optional<ExternalFilesLocator> getExternalFilesAssociatedWithWorkbookSession(String baseSessionStatusKey, Integer memberSessionIndex);

    /**
     * Builds a complete workbook file for a public extract refresh.
     * @param workbookDiskPrefix A string used to determine a unique filename for the workbook file.
     * @param workbook Reference to the original workbook object in the application database.
     * @param workbookSessionId Identifies the workbook file to assemble.
     * @param extractLocator Object describing where to retrieve the extracts from.
     * @return A File pointing at the complete workbook file.
     */
	File constructCompleteWorkbookFileForPublicRefresh(
        String workbookDiskPrefix,
        IWorkbook workbook,
        String workbookSessionId,
        ExtractLocator extractLocator);
}
