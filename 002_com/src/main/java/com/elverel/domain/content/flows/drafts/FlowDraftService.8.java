package com.elverel.domain.content.flows.drafts;

import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IContentProvider;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.content.permissions.IContentPermissionProvider;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class FlowDraftService implements IFlowDraftService, IContentProvider, IContentPermissionProvider {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(FlowDraftService.class);

	private final IFlowService m_flowService;
	private final FlowDraftManager m_flowDraftManager;
	private final IAuthorizationService m_authorizationService;

	private final FlowDraftEncryptionHelper m_flowDraftEncryptionHelper;
	private final FlowDraftLockManager m_flowDraftLockManager;

	@Override
	@Transactional(readOnly = true)
	public List<IFlowDraft> findSubsetOfFlowDraftsWithPendingEncryptionState(int limit, int offsetId, List<Integer> excluding) {
		// With any required feature off, no drafts are reported as pending.
		if (!isMaestroFlowEditingV1Enabled() || !isFlowDraftsEAREnabled() || !isExtractEncryptionEnabled()) {
			return Collections.emptyList();
		}

		List<FlowDraftEntity> flowDraftEntities = m_flowDraftEncryptionHelper.findSubsetOfFlowDraftsWithPendingEncryptionState(
				limit,
				offsetId,
				excluding);

		// Null flow ids are dropped before the lookup, since drafts without a flow need none.
		Collection<Integer> flowIds = flowDraftEntities.stream()
				.map(FlowDraftEntity::getFlowId)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
		// Collectors.toMap throws on duplicate keys, so each flow id must appear once in the
		// returned flows.
		Map<Integer, IFlow> flowLookupMap =
				m_flowService.getFlowsForIds(m_authorizationService.getAuthenticatedServiceProcessUser(), flowIds).stream()
				.collect(Collectors.toMap(IFlow::getId, Function.identity()));

		// Output keeps the entity order; a draft gets a null flow if it has no flow id or its flow
		// was not returned.
		return flowDraftEntities.stream()
				.map(flowDraftEntity -> new FlowDraftImpl(
						flowDraftEntity,
						flowDraftEntity.getFlowId() == null
								? null
								: flowLookupMap.get(flowDraftEntity.getFlowId())))
				.collect(Collectors.toList());
	}

	@Override
	@Transactional
	public boolean unsetPendingExtractEncryptionStateForFlowDraft(int flowDraftId, ExtractEncryptionState pendingEncryptionState) {
		// With a feature off, the pending state is left unchanged and false is returned.
		if (!isMaestroFlowEditingV1Enabled() || !isFlowDraftsEAREnabled() || !isExtractEncryptionEnabled()) {
			return false;
		}

		return m_flowDraftEncryptionHelper.unsetPendingEncryptionStateForFlowDraft(flowDraftId, pendingEncryptionState);
	}

	@Override
	@Transactional
	public boolean canPerformEncryptionAction(IAuthenticatedUser user, int flowDraftId) {
		verifyWebEditingEnabled(user);

		if (!isFlowDraftsEAREnabled() || !isExtractEncryptionEnabled()) {
			return false;
		}

		try {
			// If the flow draft is missing or the user may not access it, an exception is raised. Return false in this case.
			FlowDraftEntity flowDraft =
					m_flowDraftManager.tryGetFlowDraft(user, flowDraftId, FlowDraftAction.ENCRYPTION_AT_REST);

			// Only drafts not linked to a flow qualify for an encryption action.
			return flowDraft.getFlowId() == null;
		} catch (NotFoundException | PermissionDeniedException ignore) {
			return false;
		}
	}

	@Override
	@Transactional
	public boolean runEncryptionAction(
			IAuthenticatedUser user, int flowDraftId, ExtractEncryptionState pendingEncryptionState) {
		FlowDraftEntity initialFlowDraftEntity = m_flowDraftManager.tryGetFlowDraft(user, flowDraftId, FlowDraftAction.ENCRYPTION_AT_REST);
		int siteId = initialFlowDraftEntity.getSiteId();
		// The site id comes from this first read, so the lock can only be taken after it; any
		// check that matters must use the copy read after the lock.
		m_flowDraftLockManager.lockFlowDraftForEncryption(siteId, flowDraftId);

		// Re-read the flow draft after taking the lock, since the earlier copy may be stale
		FlowDraftEntity flowDraftEntity = m_flowDraftManager.tryGetFlowDraft(user, flowDraftId, FlowDraftAction.ENCRYPTION_AT_REST);

		// Returning false here leaves the draft untouched; nothing is encrypted or updated.
		if (!m_flowDraftEncryptionHelper.canRunEncryptionAction(user, flowDraftEntity, pendingEncryptionState)) {
			LOGGER.info("Cannot run encryption action on flow draft {}. It is already in that state or in an editing session.", flowDraftId);
			return false;
		}

		FlowDraftEncryptionData flowDraftEncryptionData = m_flowDraftEncryptionHelper
				.runFlowDraftEncryptionAction(user, flowDraftEntity, pendingEncryptionState);
		String extractKeyId = flowDraftEncryptionData.getKeyId();
		String flowBlobId = flowDraftEncryptionData.getDocumentDataId();
		String packagedFilesDataId = flowDraftEncryptionData.getPackagedFilesDataId();
		// The draft is updated with the ids and key produced by the encryption run just above.
		m_flowDraftEncryptionHelper.updateFlowDraftAfterEncryption
				(flowDraftEntity, flowBlobId, packagedFilesDataId, pendingEncryptionState, extractKeyId);
		return true;
	}
}
