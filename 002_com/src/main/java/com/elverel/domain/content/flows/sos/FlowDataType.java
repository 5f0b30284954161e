/*
 * Registers the "flow_data" item type, whose item ids are the reduced data ids stored on flows.
 * Listing queries the flow DAO for all sites, for all sites with site info, or for one site.
 * Export hands the id straight to the access object as a folder. Import brings a file in through
 * the access object and stores the id it returns on the matching flow. Argument checks run before
 * the try block, so their failures are thrown even when ignorable errors may be skipped.
 */
package com.elverel.domain.content.flows.sos;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.sos.IAccess;
import com.elverel.sos.Type;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;
import com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowDataType extends Type implements ISupportsListAll, ISupportsSiteImportExportV2 {

	private final IFlowDao m_flowDao;

	@Autowired
	public FlowDataType(IFlowDao flowDao) {
		super("flow_data");
		m_flowDao = flowDao;
	}

	public List<String> list() {
		return m_flowDao.getAllReducedDataIds();
	}

	public Collection<SosItemIdentifier> listAll() {
		return m_flowDao.getAllReducedDataIdsWithSiteInfo();
	}

	public List<String> listSite(ISosSiteContext siteContext) {
		// Calls get() on the context's site id and passes that value to the per-site query.
		return m_flowDao.getAllReducedDataIds(siteContext.getSiteId().get());
	}

	public File exportWithSiteContext(ISosSiteContext siteContext, IAccess access, String dataId, boolean isVirtual) {
		Preconditions.checkArgument(access != null, "access is null");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(dataId), "dataId is blank or null");
		// No flow lookup happens here and isVirtual is not read; the item is exported as a folder
		// whatever its flag.
		return access.exportItemWithSiteContext(siteContext, dataId, IAccess.ItemType.FOLDER);
	}

	public String importWithSiteContext(ISosSiteContext siteContext, IAccess access, String incomingId, File incomingFile,
			IAccess.ItemType itemType, boolean continueOnIgnorableErrors) {
		Preconditions.checkArgument(access != null, "access is null");
		Preconditions.checkArgument(!Strings.isNullOrEmpty(incomingId), "incomingId is blank or null");
		Preconditions.checkArgument(incomingFile != null, "incomingFile is null");
		Preconditions.checkArgument(incomingFile.exists(), "incomingFile does not exist");
		try {
			Flow flow = (Flow) m_flowDao.findByReducedDataId(incomingId);

			// An id with no owning flow is an error. It is raised inside the try, so the flag
			// below can still turn it into a null result.
			if (flow == null) {
				throw new TableauRuntimeException("no flow found for " + incomingId, new ServerStatusInfo(new TableauErrorCode(
						-509372072), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
			} else {
				String newDataId = access.importItemWithSiteContext(siteContext, incomingFile, itemType);
				flow.setReducedDataId(newDataId);
				return newDataId;
			}
		} catch (RuntimeException t) {
			// Only runtime exceptions are caught. With the flag set, the item is skipped and null
			// is returned, so callers must treat null as not imported.
			if (continueOnIgnorableErrors) {
				getLogger().warn("Continuing import, ignoring error. ", t);
				return null;
			}
			throw t;
		}
	}
}
