/*
 * Validates flow draft save and publish requests, and throttles repeated saves. The parameter
 * checks (verifySaveParams, verifyPublishParams) look only at request fields. The verifyCanPerform
 * methods then take the flow, project and draft entity that were looked up for those IDs and throw
 * NotFoundException or InvalidParameterException when they are missing or inconsistent.
 * verifyContentVersion adds an optimistic-lock check. checkIfSaveIsThrottled may also record the
 * force-save time on the draft entity it is given.
 */
package com.elverel.domain.content.flows.drafts;

import com.google.common.base.Strings;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.content.flows.drafts.exceptions.errorcodes.FlowDraftErrorCode;
import com.elverel.domain.content.projects.IProject;
import com.elverel.domain.content.util.ContentHelper;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.ThrottledApiException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.time.Duration;
import java.util.Date;
import java.util.Objects;

import javax.persistence.OptimisticLockException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
class FlowDraftParamValidator {
    /**
     * Limit passed to ContentHelper.checkNameLength; it applies to the name after
     * getValidatedDraftName trims it.
     */
    private static final int FLOW_DRAFT_MAX_NAME_LENGTH = 250;
    private final FlowDraftLockManager m_flowDraftLockManager;

    @Autowired
    FlowDraftParamValidator(FlowDraftLockManager flowDraftLockManager) {
        m_flowDraftLockManager = flowDraftLockManager;
    }

    /**
     * Checks only the request itself, before any lookup; the existence of the referenced draft,
     * flow or project is checked later in verifyCanPerformSave.
     */
    void verifySaveParams(FlowDraftSaveParams flowDraftSaveParams) {
        Integer draftId = flowDraftSaveParams.getDraftId();
        Integer flowId = flowDraftSaveParams.getFlowId();
        Integer projectId = flowDraftSaveParams.getProjectId();
        boolean shouldDeletePackagedFilesDataId = flowDraftSaveParams.getShouldDeletePackagedFilesDataId();
        String packagedFilesDataId = flowDraftSaveParams.getPackagedFilesDataId();

        if (draftId == null && flowId == null && projectId == null) {
            throw new InvalidParameterException(FlowDraftErrorCode.FLOW_DRAFT_SAVE_INSUFFICIENT_ARGS,
                    "One of Draft ID, Flow ID, and Project ID must be specified to save a flow draft.");
        }
        // Setting the delete flag and supplying a non-empty new ID together is contradictory; a
        // delete flag with a null or empty ID passes.
        if (shouldDeletePackagedFilesDataId && !Strings.isNullOrEmpty(packagedFilesDataId)) {
            throw new InvalidParameterException(FlowDraftErrorCode.FLOW_DRAFT_SAVE_UPDATE_DELETE_SAME_REQUEST,
                    "Unable to delete and update packaged files data ID in the same save request.");
        }
    }

    /**
     * The draft ID takes priority: when it is given, the flow and project IDs are not checked for
     * existence here. Otherwise the flow ID is checked, then the project ID. If all three IDs are
     * null nothing is thrown here; verifySaveParams rejects that case.
     */
    void verifyCanPerformSave(IFlow flow, IProject project, FlowDraftEntity flowDraftEntity,
                              FlowDraftSaveParams flowDraftSaveParams) {
        Integer draftId = flowDraftSaveParams.getDraftId();
        Integer flowId = flowDraftSaveParams.getFlowId();
        Integer projectId = flowDraftSaveParams.getProjectId();

        if (draftId == null) {
            if (flowId == null) {
                // A null project ID with a null project is accepted, so a save with none of the
                // IDs found is not reported here.
                if (projectId != null && project == null) {
                    throw new NotFoundException(CommonErrorCode.PROJECT_NOT_FOUND,
                            "Project with project ID " + projectId + " could not be found.");
                }
            } else if (flow == null) {
                throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                        "Flow with flow ID " + flowId + " could not be found.");
            }
        } else {
            if (flowDraftEntity == null) {
                throw new NotFoundException(CommonErrorCode.FLOW_DRAFT_NOT_FOUND,
                        "Flow draft with given draft ID " + draftId + " could not be found.");
            }
            // A loaded flow must be the one the draft is bound to; e.g. a draft whose flow ID is
            // 7, saved with a request that resolved flow 9, fails. With no flow loaded the check
            // is skipped.
            if (flow != null && !Objects.equals(flowDraftEntity.getFlowId(), flow.getId())) {
                throw new InvalidParameterException(FlowDraftErrorCode.FLOW_DRAFT_SAVE_FLOW_MISMATCH,
                        "Flow draft with given draft ID " + draftId + " and flow ID " + flowId +
                                " does not correspond to flow with flow ID " + flow.getId());
            }
        }
    }

    /**
     * Skipped when there is no entity, no expected version, or the entity has no ID (not yet
     * persisted), so only saves to existing drafts that send a version are checked.
     */
    void verifyContentVersion(FlowDraftEntity flowDraftEntity, Integer expectedContentVersion) {
        if (flowDraftEntity == null || expectedContentVersion == null || flowDraftEntity.getId() == null) {
            return;
        }
        int contentVersion = flowDraftEntity.getContentVersion();
        // Any difference fails, whether the caller's version is older or newer; e.g. expected 3
        // against stored 4 throws OptimisticLockException.
        if (expectedContentVersion != flowDraftEntity.getContentVersion()) {
            throw new OptimisticLockException("Expected content version " + expectedContentVersion +
                    " for flow draft with draft ID " + flowDraftEntity.getId() +
                    ", but actual content version is " + contentVersion);
        }
    }

    void verifyPublishParams(FlowDraftPublishParams flowDraftPublishParams) {
        if (flowDraftPublishParams.getDraftId() == null) {
            throw new InvalidParameterException(FlowDraftErrorCode.FLOW_DRAFT_PUBLISH_NO_DRAFT_ID,
                    "Unable to publish flow draft without a specified flow draft ID");
        }
    }

    /**
     * A draft with no existing flow publishes as a new flow. That needs a project and a name, each
     * taken either from the request or from the draft itself.
     */
    void verifyCanPerformPublish(FlowDraftEntity flowDraftEntity, FlowDraftPublishParams flowDraftPublishParams,
                                 IFlow draftFlow) {
        if (flowDraftEntity == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_DRAFT_NOT_FOUND,
                    "Flow draft with given draft ID " + flowDraftPublishParams.getDraftId() + " could not be found.");
        }
        // When draftFlow exists, neither the project nor the name is required here.
        if (flowDraftPublishParams.getProjectId() == null &&
                flowDraftEntity.getProjectId() == null &&
                draftFlow == null) {
            throw new InvalidParameterException(FlowDraftErrorCode.FLOW_DRAFT_PUBLISH_MISSING_PROJECT_ID,
                    "Unable to publish a new flow without a specified or existing project ID.");
        }
        if (flowDraftPublishParams.getName() == null &&
                flowDraftEntity.getName() == null &&
                draftFlow == null) {
            throw new InvalidParameterException(FlowDraftErrorCode.FLOW_DRAFT_PUBLISH_MISSING_NAME,
                    "Unable to publish a new flow without a specified or existing name.");
        }
    }

    /**
     * INTERNAL saves and drafts with content version 0 or less are never throttled. AUTOSAVE is
     * measured from the draft's last update time; MANUAL is measured from the last force save.
     */
    void checkIfSaveIsThrottled(FlowDraftEntity flowDraftEntity,
                                Date saveTime,
                                FlowDraftSaveMode saveMode,
                                long timeoutMs) {
        if (saveMode == FlowDraftSaveMode.INTERNAL) {
            return;
        }

        Date lastForceUpdatedAt = flowDraftEntity.getLastForceUpdatedAt();
        Date lastUpdatedAt = flowDraftEntity.getUpdatedAt();

        // If the flow draft is just being created (i.e. has a content version <= 0), do not throttle the save
        if (flowDraftEntity.getContentVersion() <= 0) {
            return;
        }

        if (saveMode == FlowDraftSaveMode.AUTOSAVE) {
            // Example: last update at 1,000,000 ms, save at 1,003,000 ms, timeout 5000 ms; the gap
            // of 3000 is under 5000, so the save is rejected with a retry hint of 5000 ms.
            if (saveTime.getTime() - lastUpdatedAt.getTime() < timeoutMs) {
                throw ThrottledApiException.forMetricAndRetry("flow draft save", Duration.ofMillis(timeoutMs));
            }
        } else if (saveMode == FlowDraftSaveMode.MANUAL) {
            if (saveTime.getTime() - lastForceUpdatedAt.getTime() < timeoutMs) {
                throw ThrottledApiException.forMetricAndRetry("flow draft force save", Duration.ofMillis(timeoutMs));
            }
            // Recorded only when the manual save is allowed, so a rejected force save does not
            // push back the next allowed one. This mutates the passed entity; persisting it is
            // left to the caller.
            flowDraftEntity.setLastForceUpdatedAt(saveTime);
        }
    }

    /**
     * Draft actions are only served for drafts not yet tied to a flow.
     */
    void verifyCanGetFlowDraftActions(FlowDraftEntity flowDraftEntity) {
        if (flowDraftEntity.getFlowId() != null) {
            throw new InvalidParameterException(FlowDraftErrorCode.FLOW_DRAFT_CANNOT_GET_ACTIONS,
                    "Unable to get actions on a flow draft that is associated with a flow.");
        }
    }

    /**
     * Trims before measuring, so surrounding whitespace counts neither toward the limit nor in the
     * returned name.
     */
    String getValidatedDraftName(String inputName) {
        if (inputName != null) {
            inputName = inputName.trim();
        }
        ContentHelper.checkNameLength(inputName, FLOW_DRAFT_MAX_NAME_LENGTH, FlowDraftErrorCode.FLOW_DRAFT_NAME_TOO_LONG);
        return inputName;
    }
}
