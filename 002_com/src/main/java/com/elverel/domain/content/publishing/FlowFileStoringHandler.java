/*
 * Stores flow files and their images in a registry of storage accesses keyed by content type,
 * reads them back, and records version rows when a flow is published. Each save method turns a
 * local path into a File and puts it into the access for "flow", "flow_graph_image" or
 * "flow_thumbnail", returning the id that putFile gives back. Each read method fetches by id and
 * throws NotFoundException when nothing comes back. createRevisionMetadata builds and persists a
 * FlowVersion, then calls enforceVersionLimit and updateEncryptionStateBasedOnVersions in that
 * order, and the last of these needs a transaction to be active already.
 */
package com.elverel.domain.content.publishing;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.ImageData;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.dao.IFlowVersionDao;
import com.elverel.domain.content.flows.entity.Flow;
import com.elverel.domain.content.flows.entity.FlowVersion;
import com.elverel.domain.content.flows.exceptions.errorcodes.FlowErrorCode;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.SosLocation;
import com.elverel.sos.IAccess;

import java.io.File;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class FlowFileStoringHandler extends PublishedResourceFileStoringHandler {

    final Logger m_logger = LoggerFactory.getLogger(FlowFileStoringHandler.class);
    private static final String RESOURCE_NAME = "Flow";
    /**
     * Kept in addition to being passed to the superclass, so that this class can call persist and
     * findVersionsByResourceId on the flow-specific DAO.
     */
    private final IFlowVersionDao m_flowVersionDao;

    /**
     * Autowired constructor necessary to create a spring bean.
     *
     * @param flowVersionDao  The flow version dao to use.
     * @param authorizationService The authorization service.
     * @param siteService        The site service.
     * @param appConfig          The application configuration.
     */
    @Autowired
    public FlowFileStoringHandler(IFlowVersionDao flowVersionDao, IAuthorizationService authorizationService,
                                  ISiteService siteService, IAppConfig appConfig) {
        super(flowVersionDao, authorizationService, siteService, appConfig);
        m_flowVersionDao = flowVersionDao;
    }

    @Instrumented("handler.publishing.flowFileStoring.saveFlowFile")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public String saveFlowFile(final String tflPath) {
        final File tflFile = new File(tflPath);
        // The string returned is whatever id the "flow" access assigns in putFile.
        final IAccess access = m_registry.getAccess("flow");
        return access.putFile(tflFile);
    }

    @Instrumented("handler.publishing.flowFileStoring.deleteFlowFile")
    public void deleteTempFlowFile(final String dataId) {
        // Any exception, including one from a missing access, is logged and swallowed, so a failed
        // cleanup never reaches the caller.
        try {
            m_registry.getAccess("flow").delete(dataId);
        } catch (final Exception ex) {
            m_logger.error("Error attempting to delete temp flow file: ", ex);
        }
    }

    @Instrumented("handler.publishing.flowFileStoring.saveFlowGraphImage")
    public String saveFlowGraphImage(final String path) {
        return saveImage(path, "flow_graph_image");
    }

    @Instrumented("handler.publishing.flowFileStoring.saveThumbnail")
    public String saveThumbnail(final String path) {
        return saveImage(path, "flow_thumbnail");
    }

    /**
     * Shared by both image savers; only the content type differs, and it selects which access
     * stores the file.
     */
    private String saveImage(String path, String contentType) {
        File file = new File(path);
        IAccess access = m_registry.getAccess(contentType);
        return access.putFile(file);
    }

    public File getFlowFile(final String sosId) {
        final IAccess access = m_registry.getAccess("flow");
        final File file = access.copyFile(sosId);

        // copyFile returning null is the only not-found signal here, and it is turned into a
        // NotFoundException that carries the flow repository error code.
        if (file == null) {
            throw new NotFoundException(FlowErrorCode.FLOW_REPOSITORY_FILE_NOT_FOUND,
                    "The repository file for flow with data ID " + sosId + " could not be found.");
        }

        return file;
    }

    public ImageData getFlowGraphImage(Flow flow) {
        return extractImageFromFlowFile(flow, "flow_graph_image", flow.getGraphImageId());
    }

    /**
     * Gets the image data for the thumbnail for the given Flow.
     *
     * @param flow An existing Flow in the database.
     * @param flowThumbnails Whether flow thumbnails are enabled.
     * @return Image data with the raw bytes of the thumbnail.
     * @throws NotFoundException if the thumbnail can't be read or doesn't exist.
     * @throws UnsupportedOperationException if flow thumbnails are disabled.
     */
    public ImageData getThumbnail(final Flow flow, final boolean flowThumbnails) {
        // Checked before any storage lookup, so a disabled feature fails fast even when a
        // thumbnail id exists.
        if (!flowThumbnails) {
            throw new UnsupportedOperationException("Not implemented");
        }
        return extractImageFromFlowFile(flow, "flow_thumbnail", flow.getThumbnailId());
    }

    /**
     * A missing access, a blank id, and null bytes all end in the same NotFoundException. For
     * example, a thumbnail id of "" skips the read, imageData stays null, and the message becomes
     * "flow_thumbnail for flow with id 7 could not be found." The flow's updatedAt is stored in
     * the returned ImageData.
     */
    private ImageData extractImageFromFlowFile(Flow flow, String sosType, String sosId) {
        ImageData imageData = null;
        IAccess access = m_registry.getAccess(sosType);
        if (access != null && StringUtils.isNotBlank(sosId)) {
            byte[] rawImage = access.getBytes(sosId);
            if (rawImage != null) {
                imageData = new ImageData(flow.getUpdatedAt(), rawImage, sosId);
            }
        }

        if (imageData == null) {
            throw new NotFoundException(CommonErrorCode.FLOW_NOT_FOUND,
                sosType + " for flow with id " + flow.getId() + " could not be found.");
        }
        return imageData;
    }

    @Override
    String getResourceName() {
        return RESOURCE_NAME;
    }

    @Instrumented("handler.publishing.flowFileStoring.createRevisionMetadata")
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    public void createRevisionMetadata(final Flow flow) {
        // The site is looked up as the authenticated service process user rather than as the
        // caller.
        final ISite site = m_siteService.getSite(m_authorizationService.getAuthenticatedServiceProcessUser(),
                flow.getSiteId().intValue());
        // Versions are only recorded on sites with version history turned on.
        if (!site.isVersionHistoryEnabled()) {
            return;
        }
        final SosLocation workbookSos = SosLocation.forResourceOrElseThrow(flow);
        // A flow with no content version is recorded as revision 1.
        Integer revisionNumber = flow.getContentVersion();
        if (revisionNumber == null) {
            revisionNumber = 1;
        }
        final long fileSize = getSosFileSize(workbookSos);
        final FlowVersion version = new FlowVersion(flow, revisionNumber.intValue(), workbookSos.getId(), fileSize);
        version.setSosType(workbookSos.getType());
        // Boolean.TRUE.equals treats a null flag as false.
        final boolean hasDataEngineExtracts = Boolean.TRUE.equals(flow.getDataEngineExtracts());
        version.setDataEngineExtracts(hasDataEngineExtracts);
        version.setEncryptionKeyId(flow.getEncryptionKeyId());
        // The key copied just above is kept only when extracts exist. Otherwise the key is cleared
        // and the state is forced to Unencrypted, so the version never records encryption for
        // extracts it lacks.
        if (hasDataEngineExtracts) {
            version.setExtractEncryptionState(flow.getExtractEncryptionState());
        } else {
            version.setEncryptionKeyId(null);
            version.setExtractEncryptionState(ExtractEncryptionState.Unencrypted.value());
        }
        // The new version is persisted before the limit and encryption checks run, so both of them
        // see it among the stored versions.
        m_flowVersionDao.persist(version);
        enforceVersionLimit(flow);
        updateEncryptionStateBasedOnVersions(flow);
    }

    /**
     * MANDATORY makes Spring throw if no transaction is active. Here it joins the REQUIRED
     * transaction opened by createRevisionMetadata.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.MANDATORY)
    public void updateEncryptionStateBasedOnVersions(final Flow flow) {
        final ExtractEncryptionState encryptionState = ExtractEncryptionState.fromValue(flow.getExtractEncryptionState());
        // Flows that are not encrypted return before any version query is made.
        if (!encryptionState.isEncrypted()) {
            return;
        }
        final List<FlowVersion> versions = m_flowVersionDao.findVersionsByResourceId(flow.getSiteId().intValue(),
                flow.getId().intValue(), false);
        // Once no stored version holds extracts, encryption that follows jobs is dropped.
        final boolean noVersionsHasDataEngineExtracts = !versions.stream().anyMatch(FlowVersion::getDataEngineExtracts);
        // Only the encrypted-after-jobs state is dropped. For example, if the flow is encrypted
        // after jobs and every stored version has extracts set to false, then the state becomes
        // Unencrypted and the key becomes null. Any other encrypted state is left as it is. Only
        // fields on the given flow object are set here.
        if (noVersionsHasDataEngineExtracts && encryptionState.isEncryptedAfterJobs()) {
            flow.setExtractEncryptionState(ExtractEncryptionState.Unencrypted.value());
            flow.setEncryptionKeyId(null);
        }
    }
}
