/*
 * Registers the "flow_draft_packaged_files" item type. Its ids are packaged-files data ids on flow
 * draft entities, and items move as virtual folders rather than files. Listing maps site-annotated
 * DAO rows into SosItemIdentifier values. Export looks up the draft and, when its extracts are
 * encrypted, exports the decrypted packaged-files copy instead. Import requires a directory,
 * stores it under the draft's own site and records the returned id on the draft.
 */
package com.elverel.domain.content.flows.sos;

import com.google.common.base.Preconditions;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.flows.drafts.dao.IFlowDraftDao;
import com.elverel.domain.content.flows.drafts.entity.FlowDraftEntity;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.sos.IAccess;
import com.elverel.sos.Type;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;
import com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowDraftPackagedFilesType extends Type implements ISupportsListAll, ISupportsSiteImportExportV2 {

	private final IFlowDraftDao m_flowDraftDao;
	private final IFlowDraftService m_flowDraftService;
	private final IAuthorizationService m_authorizationService;

	@Autowired
	public FlowDraftPackagedFilesType(IFlowDraftDao flowDraftDao, IFlowDraftService flowDraftService,
			IAuthorizationService authorizationService) {
		super("flow_draft_packaged_files");
		m_flowDraftDao = flowDraftDao;
		m_flowDraftService = flowDraftService;
		m_authorizationService = authorizationService;
	}

	public List<String> list() {
		return m_flowDraftDao.getAllPackagedFilesDataIds();
	}

	public Collection<SosItemIdentifier> listAll() {
		// Row layout is the data id string at index 0 and the Integer site id at index 1.
		return m_flowDraftDao.getAllPackagedFilesDataIdsWithSiteInfo().stream()
				.map(result -> new SosItemIdentifier(new SosSiteContext((Integer) result[1]), (String) result[0]))
				.collect(Collectors.toList());
	}

	public List<String> listSite(ISosSiteContext siteContext) {
		// The single site id is wrapped in a one-element set because the DAO query takes a
		// collection of sites.
		return m_flowDraftDao.getPackagedFilesDataIdsForSites(Collections.singleton(siteContext.getSiteId().get()));
	}

	public File exportWithSiteContext(ISosSiteContext siteContext, IAccess access, String dataId, boolean isVirtual) {
		Preconditions.checkArgument(access != null, "Access is null.");
		Preconditions.checkArgument(StringUtils.isNotBlank(dataId), "Data ID is not a valid ID.");
		// Packaged files are exported only as virtual folders, so a non-virtual request is
		// rejected before any lookup.
		Preconditions.checkArgument(isVirtual, "File must be virtual.");

		FlowDraftEntity flowDraftEntity = m_flowDraftDao.findByPackagedFilesDataId(dataId);
		if (flowDraftEntity == null) {
			throw new IllegalArgumentException("Flow draft packaged files with data ID " + dataId + " were not found.");
		}

		File virtualFolder = null;

		// Flow drafts may have encrypted extract files, so we may need to decrypt them
		if (Boolean.TRUE.equals(flowDraftEntity.getDataEngineExtracts())
				&& ExtractEncryptionState.fromValue(flowDraftEntity.getExtractEncryptionState()).isEncrypted()) {
			getLogger()
					.debug("Flow draft packaged files were encrypted, decrypting for export. Current data ID: {}", dataId);

			final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(flowDraftEntity
					.getSiteId());

			// Fetch the unencrypted data IDs; the right one is the packaged files
			final Pair<String, String> dataIds = m_flowDraftService.getDecryptedFilesForExport(user,
					flowDraftEntity.getId());

			// The right element of the pair is the decrypted packaged-files id; the left one is
			// the document, which the document type uses.
			dataId = dataIds.getRight();
			getLogger().debug("Decrypted flow draft packaged files data ID: {}", dataId);
		}

		// export the file with the possibly updated dataId
		virtualFolder = access.exportItemWithSiteContext(siteContext, dataId, IAccess.ItemType.VIRTUAL_FOLDER);
		if (virtualFolder == null) {
			throw new IllegalArgumentException("Flow draft packaged files with data ID " + dataId + " were not found.");
		}

		return virtualFolder;
	}

	public String importWithSiteContext(ISosSiteContext siteContext, IAccess access, String incomingId, File incomingFile,
			IAccess.ItemType itemType, boolean continueOnIgnorableErrors) {
		Preconditions.checkArgument(access != null, "Access is null.");
		Preconditions.checkArgument(StringUtils.isNotBlank(incomingId), "Incoming ID is not a valid ID.");
		Preconditions.checkArgument(IAccess.ItemType.VIRTUAL_FOLDER == itemType, "Incoming file is not a virtual folder.");
		// Virtual folders arrive as directories on disk, so a regular file fails this check.
		Preconditions.checkArgument(incomingFile != null && incomingFile.exists() && incomingFile.isDirectory(),
				"Incoming file is not a valid virtual folder.");

		try {
			FlowDraftEntity flowDraft = m_flowDraftDao.findByPackagedFilesDataId(incomingId);
			if (flowDraft == null) {
				throw new IllegalArgumentException("Flow draft with packaged files data ID " + incomingId
						+ " were not found.");
			}

			// Import under the flow draft's own site ID, keeping the given site LUID
			ISosSiteContext updatedSite = new SosSiteContext(flowDraft.getSiteId(), siteContext.getSiteLuid().get());

			// For example, if the caller's context names site 5 but the draft belongs to site 7,
			// the folder is stored under site 7 with the caller's LUID, so the data stays with the
			// draft's site.
			String outgoingId = access.importItemWithSiteContext(updatedSite, incomingFile, itemType);
			// The new id is written and merged only after the import returns, so a failed import
			// leaves the draft pointing at its old id.
			flowDraft.setPackagedFilesDataId(outgoingId);
			m_flowDraftDao.merge(flowDraft);

			return outgoingId;
		} catch (final Throwable t) {
			// Any Throwable, including the not-found case above, becomes a logged warning and a
			// null result when the flag is set.
			if (continueOnIgnorableErrors) {
				getLogger().warn("Continuing import; ignoring error. ", t);
				return null;
			}

			throw t;
		}
	}
}
