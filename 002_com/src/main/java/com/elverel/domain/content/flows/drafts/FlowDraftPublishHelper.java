package com.elverel.domain.content.flows.drafts;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.domain.content.flows.FlowConnection;
import com.elverel.domain.content.flows.FlowEncryptionProperties;
import com.elverel.domain.content.flows.FlowKind;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.PublishFlowParams;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.content.flows.drafts.exceptions.errorcodes.FlowDraftErrorCode;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.projects.IProjectService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.user.IAuthenticatedUser;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Utility methods that support publishing an authored Flow draft.
 */
@Component
class FlowDraftPublishHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(FlowDraftPublishHelper.class);

    private final IFlowService m_flowService;
    private final FlowDraftFileHandler m_flowDraftFileHandler;
    private final IProjectService m_projectService;

    /**
     * Creates FlowDraftPublishHelper instance with the required dependencies.
     * @param flowDraftFileHandler The file handler used to combine all files needed to publish a flow draft.
     * @param flowService The flow service used to publish a flow.
     * @param projectService The IProjectService instance to use
     */
    @Autowired
    FlowDraftPublishHelper(
        final FlowDraftFileHandler flowDraftFileHandler,
        final IFlowService flowService,
        final IProjectService projectService
    ) {
        m_flowService = flowService;
        m_flowDraftFileHandler = flowDraftFileHandler;
        m_projectService = projectService;
    }

    /**
     * Publishes a flow draft using the provided settings and flow file.
     *
     * @param user The user publishing the flow.
     * @param documentDataId The id of the flow file to publish.
     * @param packagedFilesDataId The id of the packaged files that were used to edit the flow draft.
     * @param projectId The parent project ID for the published flow.
     * @param name The title of the published flow.
     * @param description The description of the published flow.
     * @param allowOverwrite Whether is is allowed to overwrite an existing flow with the same name and project.
     * @param keychain The keychain string, may be null (treated as an empty string).
     * @param flowEncryptionProperties Encryption properties for the flow
     * @param isHidden Whether the flow is hidden to the user,
     * @param flowKind The kind of the flow.
     * @return The newly published flow.
     */
    IFlow publishFlow(
        final IAuthenticatedUser user,
        final String documentDataId,
        final String packagedFilesDataId,
        final Integer projectId,
        final String name,
        final String description,
        final boolean allowOverwrite,
        final String keychain,
        final FlowEncryptionProperties flowEncryptionProperties,
        final boolean isHidden,
        final FlowKind flowKind
    ) {
        // Starts as null so the finally block can tell whether combineDraftFiles produced a file;
        // if that call throws, there is nothing to delete.
        File combinedFlowFile = null;
        try {
            combinedFlowFile =
                m_flowDraftFileHandler.combineDraftFiles(user, documentDataId, packagedFilesDataId);
            // A null keychain is passed on as "" so PublishFlowParams never receives null.
            String keychainSecrets = Strings.nullToEmpty(keychain);
            // The locale comes from this process's JVM default (for example "en_US"), not from the
            // publishing user.
            final PublishFlowParams publishFlowParams = new PublishFlowParams(
                combinedFlowFile.getAbsolutePath(),
                projectId,
                name,
                description,
                allowOverwrite,
                Locale.getDefault().toString(),
                keychainSecrets,
                isHidden,
                flowKind
            );
            return m_flowService.publishFlowFromDraft(user, publishFlowParams, flowEncryptionProperties);
        } finally {
            if (combinedFlowFile != null) {
                // The combined file is only a temporary input for the publish, so it is deleted
                // whether publishing succeeds or throws. deleteQuietly does not throw, so a failed
                // delete never hides the publish result or its exception.
                FileUtils.deleteQuietly(combinedFlowFile);
            }
        }
    }

    /**
     * Helper method to get the id of the project a flow draft is published to.
     *
     * @param user - The user publishing the flow.
     * @param flowDraftPublishParams - The parameters for publishing the flow draft.
     * @param flowDraftEntity - The flow draft entity
     * @param draftFlow - The published flow to get data from
     * @return project ID
     */
    int getProjectIdToPublish(
        final IAuthenticatedUser user,
        final FlowDraftPublishParams flowDraftPublishParams,
        final FlowDraftEntity flowDraftEntity,
        final IFlow draftFlow
    ) {
        // Project precedence: an explicit project in the request wins, then the parent project of
        // the already published flow, then the project saved on the draft entity.
        if (flowDraftPublishParams.getProjectId() != null) {
            return flowDraftPublishParams.getProjectId();
        }
        else if (draftFlow != null) {
            final IProject project = m_projectService.getParentProjectForContentItem(user, draftFlow);
            return project.getId();
        }
        return flowDraftEntity.getProjectId();
    }

    /**
     * Helper method to get a value for flow name.
     *
     * @param flowDraftPublishParams - The parameters for publishing the flow draft.
     * @param flowDraftEntity - The flow draft entity.
     * @param draftFlow - The published flow to get data from
     * @return the flow name
     */
    String getFlowNameToPublish(
        final FlowDraftPublishParams flowDraftPublishParams,
        final FlowDraftEntity flowDraftEntity,
        final IFlow draftFlow
    ) {
        // Name precedence: request name, then the published flow's name, then the draft entity's
        // name. A null or empty string counts as absent, so a request with name "" falls through.
        // The last fallback is returned unchecked.
        if (!Strings.isNullOrEmpty(flowDraftPublishParams.getName())) {
            return flowDraftPublishParams.getName();
        }
        else if (draftFlow != null && !Strings.isNullOrEmpty(draftFlow.getName())) {
            return draftFlow.getName();
        }
        return flowDraftEntity.getName();
    }

    /**
     * Helper method to get a value for description that is not null.
     *
     * @param flowDraftPublishParams The parameters for publishing the flow draft.
     * @param draftFlow The published flow to get data from
     * @return a non-null description value
     */
    String getFlowDescriptionToPublish(
        final FlowDraftPublishParams flowDraftPublishParams,
        final IFlow draftFlow
    ) {
        // The request description and the published flow's description are only used when
        // non-empty. When neither is set the result is "", never null.
        if (!Strings.isNullOrEmpty(flowDraftPublishParams.getDescription())) {
            return flowDraftPublishParams.getDescription();
        }
        else if (draftFlow != null && !Strings.isNullOrEmpty(draftFlow.getDescription())) {
            return draftFlow.getDescription();
        }
        // empty string if no description
        return "";
    }

    /**
     * Carries the draft's extract, encryption key id and extract encryption state into the
     * publish, so the published flow keeps the draft's encryption settings.
     */
    FlowEncryptionProperties getFlowEncryptionProperties(final FlowDraftEntity flowDraftEntity) {
        return new FlowEncryptionProperties(
            flowDraftEntity.getDataEngineExtracts(),
            flowDraftEntity.getEncryptionKeyId(),
            flowDraftEntity.getExtractEncryptionState()
        );
    }

    /**
     * Determines if the flow credentials should be embedded.
     * This can be explicitly defined or implicitly inferred relative to the user attempting the publish.
     * @param user The user attempting the publish
     * @param params The Flow Draft publish params to use
     * @param flow The Flow to use
     * @return True if we should embed, false otherwise
     */
    boolean getCredentialsEmbeddingSelection(final IAuthenticatedUser user, final FlowDraftPublishParams params, final IFlow flow) {
        // Checked up front because the implicit path reads both the request connections and the
        // user id.
        Preconditions.checkNotNull(params, "Publish Params should not be null");
        Preconditions.checkNotNull(user, "Publishing user should not be null");

        // The constants are on the left of equals, so a null mode is not Implicit and not Embedded
        // and yields false, the same as any mode other than Embedded.
        if (FlowDraftPublishParams.PublishDraftCredentialsEmbeddingMode.Implicit.equals(params.shouldEmbedCredentials())) {
            return convertImplicitEmbeddingChoice(user, flow, params);
        }

        return FlowDraftPublishParams.PublishDraftCredentialsEmbeddingMode.Embedded.equals(params.shouldEmbedCredentials());
    }

    /**
     * Resolves Implicit mode. Returns false when the request has no connections or there is no
     * published flow. Throws InvalidParameterException when the publisher is not the flow owner or
     * a connection lacks embeddable credentials. Otherwise returns the saved embedding setting
     * read for this user and flow.
     */
    private boolean convertImplicitEmbeddingChoice(final IAuthenticatedUser user, final IFlow flow, final FlowDraftPublishParams params) {
        boolean implicitShouldEmbedCreds = false;

        // Implicit embedding only applies when the request carries connections.
        if (params.getConnections() != null && params.getConnections().size() != 0) {
            if (flow == null) {
                // No existing flow, so credentials are not embedded.
                return false;
            }

            // Only the flow owner may implicitly embed credentials.
            if (flow.getOwnerId() != user.getUserId()) {
                LOGGER.error("Flow Publisher [{}] is not the same as Flow Owner [{}], " +
                        " Cannot do Implicit Credentials Embedding",
                    user.getUserId(), flow.getOwnerId());
                throw new InvalidParameterException(
                    FlowDraftErrorCode.FLOW_DRAFT_PUBLISH_INVALID_IMPLICIT_EMBEDDING_ARGUMENT, "Flow Publisher user is not the same as Flow Owner user, cannot implicitly embed credentials");
            }

            // Every connection in the request must already exist on the flow with embeddable credentials.
            final String luid = flow.getLuid();
            // All checks run before the saved setting is read, so a single unrecognized connection
            // rejects the whole publish. Matching is by the connection's doc connection luid.
            final List<String> existingConnectionsWithCreds = m_flowService.getEmbeddableDataConnectionsForFlow(user, luid);
            for (final FlowConnection connection : params.getConnections()) {
                if (!existingConnectionsWithCreds.contains(connection.getDocConnectionLuid())) {
                    LOGGER.error("Attempting to implicitly embed credentials of an unrecognized connection : [{}]", connection.getDocConnectionLuid());
                    throw new InvalidParameterException(
                        FlowDraftErrorCode.FLOW_DRAFT_PUBLISH_INVALID_IMPLICIT_EMBEDDING_ARGUMENT, "Attempting to implicitly embed credentials of an unrecognized connection");
                }
            }

            // Follow the owner's saved choice on whether to embed credentials.
            implicitShouldEmbedCreds = m_flowService.getFlowUserSetting(user, luid).getShouldEmbedCredentials();
        }
        return implicitShouldEmbedCreds;
    }
}
