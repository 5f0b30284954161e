/*
 * Serves flow content to the SOS site import/export framework under the type name "flow", covering
 * both current flows and stored flow versions. Listing joins the data ids of current flows with
 * the content keys of versions of type "flow". Export and import resolve an id by first looking
 * for a current flow with that data id and only then for a flow version whose content key matches.
 * Export returns the file produced by the flow service as the site's service process user. Import
 * stores the incoming file and repoints the matching record at the new id.
 */
package com.elverel.domain.content.flows.sos;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.domain.FileData;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.dao.IFlowDao;
import com.elverel.domain.content.flows.dao.IFlowVersionDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowVersion;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.sos.IAccess;
import com.elverel.sos.Type;
import com.elverel.sos.interfaces.ISosSiteContext;
import com.elverel.sos.interfaces.SosItemIdentifier;
import com.elverel.sos.interfaces.type.ISupportsListAll;
import com.elverel.sos.interfaces.type.ISupportsSiteImportExportV2;
import com.elverel.utils.ListUtil;

import java.io.File;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * SOS type for importing/exporting flow files, both current flows and flow versions, looked up by their data id.
 */
@Component
public class FlowType extends Type implements ISupportsListAll, ISupportsSiteImportExportV2 {
    /**
     * Current flows are found by data id here; flow versions by content key through the version
     * DAO below.
     */
    private final IFlowDao m_flowDao;
    private final IFlowVersionDao m_flowVersionDao;
    private final IFlowService m_flowService;
    private final IAuthorizationService m_authorizationService;

    /**
     * Constructs the object with the specified type name and flow dao object.
     * @param flowDao required the {@link IFlowDao} object
     * @param flowVersionDao required the {@link IFlowVersionDao} object
     * @param flowService required the {@link IFlowService}
     * @param authorizationService required the {@link IAuthorizationService}
     */
    @Autowired
    public FlowType(
        IFlowDao flowDao,
        IFlowVersionDao flowVersionDao,
        IFlowService flowService,
        IAuthorizationService authorizationService) {

        // The name given to the base type is separate from the "flow" filter used in the version
        // DAO calls below, though both are the same string.
        super("flow");
        m_flowDao = flowDao;
        m_flowVersionDao = flowVersionDao;
        m_flowService = flowService;
        m_authorizationService = authorizationService;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public List<String> list() {
        // Result is both sets of ids in one list: current flow data ids plus version content keys
        // restricted to the "flow" version type.
        final List<String> flowIds = m_flowDao.getAllDataIds();
        final List<String> versionIds = m_flowVersionDao.getAllVersionContentKeysByType("flow");

        return ListUtil.join(flowIds, versionIds);
    }

    @Override
    public Collection<SosItemIdentifier> listAll() {
        // Same two sources as list(), but each id carries the site it belongs to.
        final List<SosItemIdentifier> flowIds = m_flowDao.getAllDataIdsWithSiteInfo();
        final List<SosItemIdentifier> versionIds = m_flowVersionDao.getAllVersionContentKeysByTypeWithSiteInfo("flow");

        return ListUtil.join(flowIds, versionIds);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public List<String> listSite(ISosSiteContext siteContext) {
        // Both queries are limited to the site id taken from the context.
        final List<String> flowIds = m_flowDao.getAllDataIds(siteContext.getSiteId().get());
        final List<String> versionIds = m_flowVersionDao.getAllVersionContentKeysBySiteAndType(siteContext.getSiteId().get(), "flow");

        return ListUtil.join(flowIds, versionIds);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public File exportWithSiteContext(ISosSiteContext siteContext, IAccess access, String dataId, boolean isVirtual) {

        // These checks throw IllegalArgumentException before any lookup is made.
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(dataId), "dataId is blank or null");

        // A current flow takes priority; the version table is consulted only when no flow has this
        // data id.
        Flow f = m_flowDao.findByDataId(dataId);

        if (f == null) {
            // check if the file was a versioned flow
            getLogger().debug("Flow with data id [{}] didnt exist. Checking flow versions.", dataId);
            FlowVersion flowVersion = m_flowVersionDao.findByVersionContentKeyAndType(dataId, "flow");
            if (flowVersion == null) {
                String m = String.format("Flow with dataId [%s] doesn't exist, cannot decrypt to export.", dataId);
                throw new IllegalArgumentException(m);
            }

            // The version number and the owning flow's luid together select the versioned file
            // from the flow service.
            Integer versionNumber = flowVersion.getVersionNumber();
            getLogger().debug("Flow version [{}] with dataid [{}] found. Getting file, decrypting if needed.", versionNumber, dataId);
            f = flowVersion.getFlow();

            // Files are read as the service process user of the flow's own site rather than any
            // caller identity.
            IAuthenticatedUser user = m_authorizationService.getAuthenticatedServiceProcessUser(f.getSiteId());
            FileData data = m_flowService.getFlowVersionFile(user, f.getLuid(), versionNumber);
            return data.getFile();
        }

        String flowLuid = f.getLuid();
        IAuthenticatedUser sysUser = m_authorizationService.getAuthenticatedServiceProcessUser(f.getSiteId());
        getLogger().debug("Getting flow [{}] for site export, decrypting if necessary.", flowLuid);
        // The current-flow path passes the data id along with the luid, unlike the version path,
        // which passes the version number.
        FileData fileData = m_flowService.decryptFlowFile(sysUser, flowLuid, dataId);
        getLogger().debug("Successfully retrieved flow [{}] for site export, decrypted if necessary.", flowLuid);

        return fileData.getFile();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String importWithSiteContext(ISosSiteContext siteContext, IAccess access, String incomingId, File incomingFile, IAccess.ItemType itemType,
        boolean continueOnIgnorableErrors) {

        // These checks sit outside the try block, so continueOnIgnorableErrors never suppresses
        // them.
        Preconditions.checkArgument(access != null, "access is null");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(incomingId), "incomingId is blank or null");
        Preconditions.checkArgument(incomingFile != null, "incomingFile is null");
        Preconditions.checkArgument(incomingFile.isFile(), "incomingFile is not a file");
        Preconditions.checkArgument(incomingFile.exists(), "incomingFile does not exist");

        try {
            Flow f = m_flowDao.findByDataId(incomingId);
            // Stays null whenever a current flow matched, so that flow is updated even if a
            // version shares the id.
            FlowVersion fv = null;
            if (f == null) {
                // check if the file was a versioned flow
                fv = m_flowVersionDao.findByVersionContentKeyAndType(incomingId, "flow");
            }

            if (f == null && fv == null) {
                throw new IllegalArgumentException("flow with dataId of '" + incomingId + "' doesn't exist");
            }

            // The new id exists only once the file is stored, so the record can be repointed only
            // after this call.
            String newDataId = access.putFile(incomingFile);

            // Exactly one of f and fv is non-null here: a flow gets its data id replaced, a
            // version its content key.
            if (f != null) {
                f.setDataId(newDataId);
                m_flowDao.merge(f);
            } else {
                fv.setContentKey(newDataId);
                m_flowVersionDao.merge(fv);
            }

            return newDataId;
        } catch (Throwable t) {
            // With the flag set, any error in the try block, including the not-found
            // IllegalArgumentException above, becomes a logged warning and a null return.
            if (continueOnIgnorableErrors) {
                getLogger().warn("Continuing import, ignoring error. ", t);
                return null;
            }

            throw t;
        }
    }
}
