package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.util.CleanupOnFailureHelper;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.publishing.reducedresource.IReducedResourcePublishingService;

import org.apache.commons.io.FileUtils;

/**
 * An implementation of AutoCloseable that handles the extract files uploaded while publishing
 * a workbook.
 */
class ExtractHandleForPublishWorkbook implements AutoCloseable {
    private final CleanupOnFailureHelper m_cleanupHelper;
    private final IReducedResourcePublishingService.IUploadResult m_workbookResult;

    /**
     * Uploads the external files referenced by the workbook being published.
     *
     * @param reducedResourcePublishingService The {@link IReducedResourcePublishingService} service will be used to update the paths to
     *                                         point to the reduced extracts.
     * @param context The publishing context of the workbook.
     * @throws Exception if the resource publishing service fails to upload the extracts.
     */
    protected ExtractHandleForPublishWorkbook(IReducedResourcePublishingService reducedResourcePublishingService, IPublishWorkbookContext context)
            throws Exception {
        PublishWorkbookParams params = context.getInput();
        // The helper is created before the upload and handed to the service, so uploaded extracts
        // are registered with it for later removal. If uploadExternalFiles throws, no instance
        // exists and close() never runs from this class.
        m_cleanupHelper = new CleanupOnFailureHelper();
        m_workbookResult = reducedResourcePublishingService.uploadExternalFiles(IPublishedResource.Type.Workbook,
                                                                              params.getWorkbookName(), params.getTwbPath(),
                                                                              context.getAuthenticatedUser().getUser(),
                                                                              context.getAuthenticatedUser().getSessionId(),
                                                                              m_cleanupHelper);
    }

    /**
     * Gets the result of the upload operation.
     *
     * @return The {@link IReducedResourcePublishingService.IUploadResult} object that contains information about the upload operation.
     */
    public IReducedResourcePublishingService.IUploadResult getWorkbookResult() {
        return m_workbookResult;
    }

    /**
     * Sets a flag that indicates that the publishing operation was succeeded, so it is no longer necessary to remove the uploaded extracts.
     */
    public void setPublishSucceeded() {
        // Must be called before close(). Otherwise close() removes the uploaded extracts even
        // though the publish went through.
        m_cleanupHelper.setOperationSucceeded();
    }

    /**
     * Closes the cleanup helper, which cleans up the uploaded extracts unless the publish succeeded, and removes the local
     * reduced file.
     */
    @Override
    public void close() {
        // The helper runs first. The reduced file is then deleted whether or not the publish
        // succeeded. It is null when the upload produced no reduced file.
        m_cleanupHelper.close();
        if (m_workbookResult.getReducedFile() != null) {
            // don't leave large temporary files around.
            FileUtils.deleteQuietly(m_workbookResult.getReducedFile());
        }
    }
}
