/*
 * Registers the "flow_draft_document" item type, whose ids are document data ids on flow draft
 * entities. Listing reads ids from the draft DAO and turns each site-annotated row into a
 * SosItemIdentifier. Export resolves the draft first; when its extracts are encrypted, it swaps in
 * the document id of a decrypted copy from the draft service before exporting a single file.
 * Import stores a file through the access object, writes the returned id onto the draft and merges
 * the entity.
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
public class FlowDraftDocumentType extends Type implements ISupportsListAll, ISupportsSiteImportExportV2 {

	private final IFlowDraftDao m_flowDraftDao;
	private final IFlowDraftService m_flowDraftService;
	private final IAuthorizationService m_authorizationService;

	@Autowired
	public FlowDraftDocumentType(final IFlowDraftDao flowDraftDao, final IFlowDraftService flowDraftService,
			final IAuthorizationService authorizationService) {
		super("flow_draft_document");
		m_flowDraftDao = flowDraftDao;
		m_flowDraftService = flowDraftService;
		m_authorizationService = authorizationService;
	}

	public List<String> list() {
		return m_flowDraftDao.getAllDocumentDataIds();
	}

	public Collection<SosItemIdentifier> listAll() {
		// Each row is an Object array with the data id string at index 0 and the Integer site id
		// at index 1.
		return m_flowDraftDao.getAllDocumentDataIdsWithSiteInfo().stream()
				.map(result -> new SosItemIdentifier(new SosSiteContext((Integer) result[1]), (String) result[0]))
				.collect(Collectors.toList());
	}

	public List<String> listSite(ISosSiteContext siteContext) {
		return m_flowDraftDao.getDocumentDataIdsForSites(Collections.singleton(siteContext.getSiteId().get()));
	}

	public File exportWithSiteContext(ISosSiteContext siteContext, IAccess access, String dataId, boolean isVirtual) {
		Preconditions.checkArgument(access != null, "Access is null.");
		Preconditions.checkArgument(StringUtils.isNotBlank(dataId), "Data ID is not a valid ID.");
		// Documents are plain files, so exports asking for a virtual item are rejected up front.
		Preconditions.checkArgument(!isVirtual, "File must not be virtual.");

		FlowDraftEntity flowDraftEntity = m_flowDraftDao.findByDocumentDataId(dataId);
		if (flowDraftEntity == null) {
			throw new IllegalArgumentException("Flow draft with data ID " + dataId + "was not found.");
		}

		File file = null;

		// Flow drafts may have encrypted extract files, so we may need to decrypt them
		if (Boolean.TRUE.equals(flowDraftEntity.getDataEngineExtracts())
				&& ExtractEncryptionState.fromValue(flowDraftEntity.getExtractEncryptionState()).isEncrypted()) {
			getLogger()
					.debug("Flow draft document file was encrypted, decrypting for export. Current data ID: {}", dataId);

			// Decryption runs as the service process user of the draft's own site, not of the
			// export context.
			final IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(flowDraftEntity
					.getSiteId());

			// Fetch the unencrypted data IDs; the left one is the document
			final Pair<String, String> dataIds = m_flowDraftService.getDecryptedFilesForExport(user,
					flowDraftEntity.getId());

			// From here on dataId names the decrypted copy, so the export and any not-found
			// message below use that id rather than the caller's.
			dataId = dataIds.getLeft();
			getLogger().debug("Decrypted flow draft document data ID: {}", dataId);
		}

		// export the file with the possibly updated dataId
		file = access.exportItemWithSiteContext(siteContext, dataId, IAccess.ItemType.FILE);
		if (file == null) {
			throw new IllegalArgumentException("Flow draft document with data ID " + dataId + " was not found.");
		}

		return file;
	}

	public String importWithSiteContext(ISosSiteContext siteContext, IAccess access, String incomingId, File incomingFile,
			IAccess.ItemType itemType, boolean continueOnIgnorableErrors) {
		Preconditions.checkArgument(access != null, "Access is null.");
		Preconditions.checkArgument(StringUtils.isNotBlank(incomingId), "Incoming ID is not a valid ID.");
		// Only single files are accepted, matching the FILE type used on export.
		Preconditions.checkArgument(IAccess.ItemType.FILE == itemType, "Incoming file is not a file.");
		Preconditions.checkArgument(incomingFile != null && incomingFile.exists() && incomingFile.isFile(),
				"Incoming file is not a valid file.");

		try {
			FlowDraftEntity flowDraft = m_flowDraftDao.findByDocumentDataId(incomingId);
			if (flowDraft == null) {
				throw new IllegalArgumentException("Flow draft with document data ID " + incomingId + " was not found.");
			}

			// The new id is written back only after the access object returns it; merge then saves
			// the entity with that id.
			String outgoingId = access.importItemWithSiteContext(siteContext, incomingFile, itemType);
			flowDraft.setDocumentDataId(outgoingId);
			m_flowDraftDao.merge(flowDraft);

			return outgoingId;
		} catch (final Throwable t) {
			if (continueOnIgnorableErrors) {
				getLogger().warn("Continuing import; ignoring error. ", t);
				return null;
			}

			throw t;
		}
	}
}
