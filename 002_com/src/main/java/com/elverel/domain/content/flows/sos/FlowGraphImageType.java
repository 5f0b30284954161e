/*
 * Registers the "flow_graph_image" item type, whose ids are graph image ids stored on flows.
 * Listing reads them from the flow DAO and maps site-annotated rows into SosItemIdentifier values.
 * Export passes the id to the access object as a file and fails if nothing comes back. Import
 * stores the incoming file only when a flow references the incoming id, then writes the new id
 * onto that flow and merges it.
 */
package com.elverel.domain.content.flows.sos;

import com.google.common.base.Preconditions;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.sos.IAccess;
import com.elverel.sos.Type;
import com.elverel.sos.core.SosSiteContext;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;
import com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowGraphImageType extends Type implements ISupportsListAll, ISupportsSiteImportExportV2 {

	private final IFlowDao m_flowDao;

	@Autowired
	public FlowGraphImageType(IFlowDao flowDao) {
		super("flow_graph_image");
		m_flowDao = flowDao;
	}

	public List<String> list() {
		return m_flowDao.getAllGraphImageIds();
	}

	public Collection<SosItemIdentifier> listAll() {
		return m_flowDao.getAllGraphImageIdsWithSiteInfo().stream()
				.map(result -> new SosItemIdentifier(new SosSiteContext((Integer) result[1]), (String) result[0]))
				.collect(Collectors.toList());
	}

	public List<String> listSite(ISosSiteContext siteContext) {
		return m_flowDao.getAllGraphImageIds(siteContext.getSiteId().get());
	}

	public File exportWithSiteContext(ISosSiteContext siteContext, IAccess access, String id, boolean isVirtual) {
		Preconditions.checkArgument(access != null, "access is null");
		Preconditions.checkArgument(StringUtils.isNotBlank(id), "id is blank or null");
		// isVirtual is not read; graph images are always exported as single files.
		File file = access.exportItemWithSiteContext(siteContext, id, IAccess.ItemType.FILE);
		if (file == null) {
			throw new IllegalArgumentException("flow graph image with data id " + id + " doesn't exist");
		}
		return file;
	}

	public String importWithSiteContext(ISosSiteContext siteContext, IAccess access, String incomingId, File incomingFile,
			IAccess.ItemType itemType, boolean continueOnIgnorableErrors) {
		Preconditions.checkArgument(access != null, "access is null");
		Preconditions.checkArgument(StringUtils.isNotBlank(incomingId), "incomingId is blank or null");
		Preconditions.checkArgument(incomingFile != null, "incomingFile is null");
		Preconditions.checkArgument(incomingFile.isFile(), "incomingFile is not a file");
		Preconditions.checkArgument(incomingFile.exists(), "incomingFile does not exist");
		try {
			String newId = null;
			Flow flow = m_flowDao.findByGraphImageId(incomingId);

			// Without a matching flow, nothing is imported and newId stays null.
			if (flow != null) {
				newId = access.importItemWithSiteContext(siteContext, incomingFile, itemType);
				flow.setGraphImageId(newId);
				m_flowDao.merge(flow);
			}

			// A null id covers two cases: no matching flow, or an access object that returned
			// null. Either way the error is thrown inside the try, so the flag below decides
			// whether it surfaces.
			if (newId == null) {
				throw new IllegalArgumentException("flow graph image with data id '" + incomingId + "' doesn't exist");
			}

			return newId;
		} catch (final Throwable t) {
			// With the flag set, the failure is logged and null is returned, so the caller sees
			// the item as skipped.
			if (continueOnIgnorableErrors) {
				getLogger().warn("Continuing import, ignoring error. ", t);
				return null;
			}

			throw t;
		}
	}

}
