package com.elverel.domain.publishing.workbook;

import com.vallalor.cometa.contentMetadata.client.IContentDraftMetadataServiceClient;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProcessWorkbookDraftActivity {
    protected Logger m_logger =
            LoggerFactory.getLogger(ProcessWorkbookDraftActivity.class);
    private final IContentDraftMetadataServiceClient m_contentDraftMetadataServiceClient;
    private final IFeatureActivationService m_featureActivationService;


    @Autowired
    public ProcessWorkbookDraftActivity(IContentDraftMetadataServiceClient contentDraftMetadataServiceClient,
                                               IFeatureActivationService featureActivationService) {
        this.m_contentDraftMetadataServiceClient = contentDraftMetadataServiceClient;
        this.m_featureActivationService = featureActivationService;
    }

    /**
     * Deletes the draft of the workbook if the workbook was republished and auto-save is enabled for the site.
     * @param createdWorkbook The {@link IWorkbook} that is being processed by this activity
     * @param user The {@link IAuthenticatedUser} that made the publish request for the workbook
     * @param site The {@link ISite} to which the workbook is being published
     */
    void deleteDraftIfWorkbookUpdated(IWorkbook createdWorkbook, IAuthenticatedUser user, ISite site) {
        // A republish is recognised by the first and last publish timestamps differing; a first
        // publish has them equal, so its draft is kept. The feature flag is checked per site luid.
        if (m_featureActivationService.isFeatureActive("features.WebAuthoringAutoSaveEnabled", site.getLuid()) &&
                !createdWorkbook.getFirstPublishedAt().equals(createdWorkbook.getLastPublishedAt())) {
            // Any Exception is logged at info and swallowed, so a failed draft deletion never
            // fails the publish.
            try {
                // A client is built per call from the user's luid, the site luid and the session
                // token, so the deletion runs as the publishing user.
                m_contentDraftMetadataServiceClient.deleteDraftByParentContent(m_contentDraftMetadataServiceClient.createClient(
                        user.getUser().getLuid(), site.getLuid(), user.getSessionToken()), createdWorkbook.getLuid());
            } catch (Exception ex) {
                m_logger.info("Cannot delete workbook draft for parent content {}",
                        createdWorkbook.getLuid(), ex);
            }
        }
    }
}
