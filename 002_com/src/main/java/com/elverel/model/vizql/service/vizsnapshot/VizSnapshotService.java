/*
 * Saves and restores snapshots of a VizQL view's customized state. To create one, the service
 * checks the session, reads the base view's numeric id and ensures a layout exists. It refuses
 * user-specific layouts, serializes the customized view to XML, and renders a thumbnail and a PNG
 * export to temporary files. It then stores those three artifacts in SOS and persists an entity
 * that holds their ids. To apply one, it checks the session, loads the entity, confirms it belongs
 * to the same base view, reads the XML back from SOS and sends it to the worker as an
 * apply-customized-view request.
 */
package com.elverel.model.vizql.service.vizsnapshot;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerApplyCustomizedView;
import com.elverel.domain.exceptions.DomainException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.ServiceUnavailableException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.vizsnapshot.dao.IVizSnapshotDao;
import com.elverel.domain.vizsnapshot.entity.VizSnapshotEntity;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotErrorCode;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotPermissionException;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotSaveFailedException;
import com.elverel.domain.vizsnapshot.service.VizSnapshotDataService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.vizql.service.command.IInternalCommandService;
import com.elverel.model.vizql.service.dashboard.IDashboardService;
import com.elverel.model.vizql.service.session.SheetParams;
import com.elverel.model.vizql.service.vizexport.ExportParams;
import com.elverel.model.vizql.service.vizexport.ExportResponse;
import com.elverel.model.vizql.session.VizqlParams;
import com.elverel.model.vizql.util.WithSession;
import com.elverel.nativeapi.dll.VQLSessionPtr;
import com.elverel.nativeapi.session.VqlSessionId;
import com.elverel.nativeapi.transport.IVizqlWorker;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;
import com.elverel.web.utils.MimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class VizSnapshotService implements IVizSnapshotService {

    private static final Logger LOGGER = LoggerFactory.getLogger(VizSnapshotService.class);

    /**
     * Attribute key read from the base sheet in getBaseViewId; its value is the numeric view id
     * stored on and compared against snapshot entities.
     */
    @VisibleForTesting
    public static final String VIEW_ID_ATTRIBUTE_KEY = "VIEW_ID";

    /**
     * Collaborators set once by the constructor: the dashboard service renders the PNG export, and
     * the internal command service resolves layouts, attributes, thumbnails and XML.
     */
    private final IDashboardService m_dashboardService;
    private final IInternalCommandService m_internalCommandService;
    /**
     * Looked up once per SOS operation to obtain the IAccess for a storage type name such as
     * "viz_snapshot_data".
     */
    private final IRegistry m_registry;
    private final IVizqlWorker m_worker;

    /**
     * Holds snapshot entities; findById may return null, which applyVizSnapshot reports as not
     * found.
     */
    private final IVizSnapshotDao m_vizSnapshotDao;
    private final IVizSnapshotPermissionsService m_vizSnapshotPermissionsService;

    @Autowired
    public VizSnapshotService(
            final IDashboardService dashboardService,
            final IInternalCommandService internalCommandService,
            final IRegistry registry,
            final IVizSnapshotDao vizSnapshotDao,
            final IVizSnapshotPermissionsService vizSnapshotPermissionsService,
            final IVizqlWorker worker
    ) {
        m_dashboardService = dashboardService;
        m_internalCommandService = internalCommandService;
        m_registry = registry;
        m_vizSnapshotPermissionsService = vizSnapshotPermissionsService;
        m_vizSnapshotDao = vizSnapshotDao;
        m_worker = worker;
    }

    /**
     * @inheritDoc
     */
    @Override
    @WithSession
    public void applyVizSnapshot(
            final VizqlParams sessionParams,
            final int vizSnapshotId
    ) throws Exception {
        // The public entry point delegates to a private method so that the work runs under the
        // "service.vizSnapshot.applyVizSnapshot" instrumentation name.
        applyVizSnapshotWithInstrumentation(sessionParams, vizSnapshotId);
    }

    @Instrumented("service.vizSnapshot.applyVizSnapshot")
    private void applyVizSnapshotWithInstrumentation(
            final VizqlParams sessionParams,
            final int vizSnapshotId
    ) throws Exception {
        // The snapshot is applied to whichever sheet is active in the session at call time, not to
        // a caller-chosen view.
        applyVizSnapshot(
                sessionParams.session,
                sessionParams.getSessionIdString(),
                sessionParams.session.GetActiveSheetName(),
                vizSnapshotId);
    }

    /**
     * Applies a viz snapshot.
     *
     * @param session       VizQL Session
     * @param sessionId Session Id.
     * @param viewName      Unprefixed name of the view snapshot is to be applied to.
     * @param vizSnapshotId Id of the snapshot to apply
     * @throws Exception
     */
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    @VisibleForTesting
    public void applyVizSnapshot(
            final VQLSessionPtr session,
            final String sessionId,
            final String viewName,
            final int vizSnapshotId
    ) throws Exception {
        LOGGER.info(String.format(
                "Request to apply viz snapshot. session=\"%s\" | vizSnapshotId=\"%s\" | viewName=\"%s\"",
                sessionId, vizSnapshotId, viewName));

        // The session check runs before any lookup, so an invalid session fails with
        // ForbiddenOperationException before the DAO or SOS is touched.
        verifyVizSnapshotOperationAllowed(sessionId, viewName);

        // Throws NotFoundException if the view has no id attribute, so a missing view is reported
        // before the snapshot is loaded.
        final int viewId = getBaseViewId(session, sessionId, viewName);

        final VizSnapshotEntity vizSnapshot = m_vizSnapshotDao.findById(vizSnapshotId);
        // A snapshot that exists but was taken on another view is reported exactly like a missing
        // one; for example, snapshot viewId 7 applied while the base view id is 9 throws
        // VIZ_SNAPSHOT_NOT_FOUND.
        if (vizSnapshot == null || viewId != vizSnapshot.getViewId()) {
            throw new NotFoundException(VizSnapshotErrorCode.VIZ_SNAPSHOT_NOT_FOUND,
                String.format("Viz snapshot was not found. vizSnapshotId=%s", vizSnapshotId));
        }
        // Reads the XML from the same "viz_snapshot_data" SOS type that persistVizSnapshot writes
        // to; absent XML fails with VIZ_SNAPSHOT_XML_NOT_FOUND.
        final String vizSnapshotXml = getVizSnapshotDataXml(vizSnapshot.getDataId());
        LOGGER.debug(String.format(
                "Retrieved viz snapshot id and data id. vizSnapshotId=%s | vizSnapshotDataId=\"%s\"",
                vizSnapshotId, vizSnapshot.getDataId()));

        // The session id string is turned into a VqlSessionId only to fill the protobuf request's
        // session field.
        final VqlSessionId vqlSessionId = VqlSessionId.build(sessionId);

        final VizqlWorkerApplyCustomizedView.ApplyCustomizedViewParams.Builder apcvParams =
                VizqlWorkerApplyCustomizedView.ApplyCustomizedViewParams.newBuilder();
        apcvParams.setSessionId(vqlSessionId.toProto());
        apcvParams.setXmlString(vizSnapshotXml);

        // Nothing is returned from the worker here; any exception it throws propagates to the
        // caller.
        m_worker.applyCustomizedView(apcvParams.build());

        LOGGER.info(String.format(
                "Applied viz snapshot. vizSnapshotId=%s | session=\"%s\" | viewId=%s",
                vizSnapshotId, sessionId, viewId));
    }

    /**
     * Get Viz Snapshot data (serialized XML string) associated with a vizSnapshotDataId.
     *
     * @param vizSnapshotDataId vizSnapshotDataId associated with this viz snapshot data
     */
    @Instrumented("service.vizSnapshot.getVizSnapshotDataXml")
    private String getVizSnapshotDataXml(final String vizSnapshotDataId) {
        // Throws ServiceUnavailableException when the registry has no access for this type, before
        // any read is tried.
        final IAccess access = getSOSAccess("viz_snapshot_data");
        final String vizSnapshotXml = access.getString(vizSnapshotDataId);
        VizSnapshotDataService.checkVizSnapshotResourceNotNull(vizSnapshotXml,
                VizSnapshotErrorCode.VIZ_SNAPSHOT_XML_NOT_FOUND,
                "Viz snapshot XML for viz snapshot id " + vizSnapshotDataId + " not found");
        return vizSnapshotXml;
    }

    /**
     * @inheritDoc
     */
    @Override
    @WithSession
    @Instrumented("service.vizSnapshot.createVizSnapshot")
    public int createVizSnapshot(final SheetParams params) throws Exception {
        // The sheet id is passed as the view name, and the site id comes from the VizQL session so
        // it is stored on the new entity.
        return createVizSnapshot(
                params.session,
                params.getSessionIdString(),
                params.sheetId,
                params.getVizqlSession().getSite().getId());
    }

    /**
     * Creates a snapshot.
     *
     * @param session   VizQL Session who is creating the snapshot.
     * @param sessionId vqlSessionId corresponding to the session.
     * @param viewName  Unprefixed name of the view to be snapshotted.
     * @param siteId    Id of the site.
     * @return Viz snapshot id corresponding to persisted snapshot.
     * @throws Exception
     */
    @VisibleForTesting
    public int createVizSnapshot(
            final VQLSessionPtr session,
            final String sessionId,
            final String viewName,
            final Integer siteId
    ) throws Exception {
        LOGGER.info(String.format(
                "Request to save VizSnapshot. session=\"%s\" | viewName=\"%s\"",
                sessionId, viewName));

        // As in applyVizSnapshot, permission is checked first so no layout or rendering work
        // happens for an invalid session.
        verifyVizSnapshotOperationAllowed(sessionId, viewName);

        final int viewId = getBaseViewId(session, sessionId, viewName);

        // Returns the layout id for the view; null here means no layout could be found or created
        // and is reported as LAYOUT_NOT_FOUND.
        final String layoutId = m_internalCommandService.ensureLayoutExists(session, sessionId, viewName);

        if (layoutId == null) {
            throw new NotFoundException(VizSnapshotErrorCode.LAYOUT_NOT_FOUND, String.format(
                    "Layout cannot be found for view. viewName=\"%s\"",
                    viewName));
        }
        LOGGER.debug(String.format(
                "Need to save viz snapshot. viewId=%s | layoutId=\"%s\"",
                viewId, layoutId));

        // User-specific layouts are rejected before serialization, rendering or any SOS write, so
        // nothing needs cleaning up on this path.
        if (session.GetLayoutReference(layoutId).IsUserSpecific()) {
            throw new VizSnapshotPermissionException(VizSnapshotErrorCode.VIZ_SNAPSHOT_USER_SPECIFIC, String.format(
                    "Viz snapshot cannot be saved for user specific view %s.",
                    viewName));
        }

        // Serializes the layout's customized state to the XML string that applyVizSnapshot later
        // replays; null signals serialization failure.
        final String data = m_internalCommandService.saveCustomizedView(session, sessionId, layoutId);
        if (data == null) {
            throw new VizSnapshotSaveFailedException(VizSnapshotErrorCode.VIZ_SNAPSHOT_XML_SERIALIZATION_FAILED,
                    String.format(
                    "Data cannot be extracted for view. viewName=\"%s\"",
                    viewName));
        }
        return persistVizSnapshot(session, sessionId, layoutId, viewId, data, siteId);
    }

    @Instrumented("service.vizSnapshot.persistVizSnapshot")
    private int persistVizSnapshot(
            final VQLSessionPtr session,
            final String sessionId,
            final String layoutId,
            final int viewId,
            final String vizSnapshotXml,
            final Integer siteId
    ) throws Exception {
        // If any part of generating and saving the viz snapshot fails, the SOS files created so far
        // are deleted; temporary files are always deleted.
        List<Pair<String, String>> sosFiles = new ArrayList<Pair<String, String>>(); // sosId, sosType
        // Local file and SOS id lists record what has been created so far, so the catch and
        // finally blocks can undo exactly that.
        List<File> tempFiles = new ArrayList<File>();
        try {
            // Each temp file is added to the list only after its method returns it; a method that
            // fails cleans up or reports its own partial output.
            final File thumbnailFile = generateThumbnail(session, sessionId, layoutId);
            tempFiles.add(thumbnailFile);

            final File imageFile = exportImageToFile(session, sessionId, layoutId);
            tempFiles.add(imageFile);

            // SOS writes start only after both renders succeed, so a rendering failure leaves
            // nothing in SOS. Each id is added right after its put, so cleanup covers exactly the
            // stored artifacts.
            final String thumbnailId = saveToSOS(thumbnailFile, "viz_snapshot_thumbnail");
            sosFiles.add(Pair.of(thumbnailId, "viz_snapshot_thumbnail"));
            final String imageId = saveToSOS(imageFile, "viz_snapshot_image");
            sosFiles.add(Pair.of(imageId, "viz_snapshot_image"));
            final String dataId = saveToSOS(vizSnapshotXml, "viz_snapshot_data");
            sosFiles.add(Pair.of(dataId, "viz_snapshot_data"));
            LOGGER.info(String.format(
                    "VizSnapshot files saved to SOS. dataId=\"%s\" | thumbnailId=\"%s\" | imageId=\"%s\"",
                    dataId, thumbnailId, imageId));

            // The entity only references the three SOS ids; the XML and images themselves live in
            // SOS.
            final VizSnapshotEntity vizSnapshotEntity =
                    new VizSnapshotEntity(viewId, dataId, thumbnailId, imageId, siteId);
            persistToDB(vizSnapshotEntity);
            LOGGER.info(String.format(
                    "VizSnapshot has been saved. session=\"%s\" | layoutId=\"%s\" | vizSnapshotId=%s",
                    sessionId, layoutId, vizSnapshotEntity.getId()));

            // The id is read from the entity after persisting and is the value callers later pass
            // to applyVizSnapshot.
            return vizSnapshotEntity.getId();
        } catch (DomainException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.error(String.format(
                    "Save VizSnapshot failed! Delete any SOS files created thus far: %s.",
                    sosFiles));
            // Deletion is best-effort: deleteFromSOSQuietly logs failures instead of throwing, so
            // the original cause is always the one wrapped below.
            for (Pair<String, String> sosFile : sosFiles) {
                deleteFromSOSQuietly(sosFile.getKey(), sosFile.getValue());
            }
            throw new VizSnapshotSaveFailedException(VizSnapshotErrorCode.VIZ_SNAPSHOT_PERSISTENCE_FAILED,
                    "Save VizSnapshot failed", e);
        } finally {
            // Runs on success and failure alike, since the images are already in SOS or no longer
            // needed once this method ends.
            for (File tempFile : tempFiles) {
                FileUtils.deleteQuietly(tempFile);
            }
        }
    }

    /**
     * Call the vizql session code to validate the wg session.
     * @param sessionId vqlSessionId corresponding to the session that is applying or creating a viz snapshot
     * @throws ForbiddenOperationException
     */
    private void verifyVizSnapshotOperationAllowed(final String sessionId, final String viewName) throws ForbiddenOperationException {
        // A null id or view name fails fast with NullPointerException carrying the given message;
        // viewName is otherwise unused here.
        Preconditions.checkNotNull(sessionId, "vqlSessionId");
        Preconditions.checkNotNull(viewName, "viewName");

        LOGGER.debug(String.format(
                "Validate Session for viz snapshots. session=\"%s\"",
                sessionId));
        try {
            // Any exception from the validation, checked or runtime, becomes a
            // ForbiddenOperationException with INVALID_SESSION and keeps the cause.
            m_vizSnapshotPermissionsService.validateUserWgSession();
        } catch (Exception e) {
            throw new ForbiddenOperationException(CommonErrorCode.INVALID_SESSION,
                    String.format("Invalid Session. session=\"%s\"", sessionId), e);
        }
    }

    private int getBaseViewId(final VQLSessionPtr session, final String sessionId, final String viewName) throws NotFoundException {
        String viewId;
        try {
            viewId = m_internalCommandService.getBaseSheetAttribute(
                    session, sessionId, viewName, VIEW_ID_ATTRIBUTE_KEY);
        } catch (NullPointerException e) {
            throw new NotFoundException(
                    CommonErrorCode.VIEW_NOT_FOUND,
                    String.format("View not found. viewName=\"%s\" | session=\"%s\"", viewName, sessionId)
            );
        }
        // A null or empty attribute value is also treated as a missing view, with the same error
        // code and message.
        if (Strings.isNullOrEmpty(viewId)) {
            throw new NotFoundException(
                    CommonErrorCode.VIEW_NOT_FOUND,
                    String.format("View not found. viewName=\"%s\" | session=\"%s\"", viewName, sessionId)
            );
        }
        // The attribute must be a decimal integer: "42" yields 42, while a non-numeric value
        // throws NumberFormatException, which is not mapped to NotFoundException.
        return Integer.parseInt(viewId);
    }

    @Instrumented("service.vizSnapshot.generateThumbnail")
    private File generateThumbnail(final VQLSessionPtr session, final String sessionId, final String layoutId) {
        File thumbnail = null;
        try {
            // A temp file is created first because writeThumbnail writes to a path; the caller
            // only tracks files it receives, so failures delete it here.
            thumbnail = File.createTempFile("thumbnail", "png");
            m_internalCommandService.writeThumbnail(session, sessionId, thumbnail.getAbsolutePath(), "image/png", layoutId);
            LOGGER.info(String.format(
                    "Generated thumbnail for viz snapshot. session=\"%s\" | layoutId=\"%s\"",
                    sessionId, layoutId));
            return thumbnail;
        } catch (Exception e) {
            // deleteQuietly accepts null, which covers the case where createTempFile itself threw
            // before thumbnail was assigned.
            FileUtils.deleteQuietly(thumbnail);
            throw new VizSnapshotSaveFailedException(VizSnapshotErrorCode.VIZ_SNAPSHOT_THUMBNAIL_GENERATION_FAILED,
                    String.format("Error generating thumbnail. session=\"%s\" | layoutId=\"%s\"", sessionId, layoutId),
                    e);
        }
    }

    @Instrumented("service.vizSnapshot.exportImageToFile")
    private File exportImageToFile(final VQLSessionPtr session, final String sessionId, final String layoutId)
            throws Exception {
        ExportParams exportParams;
        try {
            // The export targets the given layout as PNG with an empty point map, using the same
            // session that produced the thumbnail.
            exportParams = new ExportParams(sessionId, layoutId);
            exportParams.session = session;
            exportParams.mimeType = MimeType.IMAGE_PNG;
            exportParams.pointMap = Maps.newHashMap();
            final ExportResponse exportResponse = m_dashboardService.exportWithSession(exportParams);
            LOGGER.info(String.format(
                    "Generated image for viz snapshot. session=\"%s\" | layoutId=\"%s\"",
                    sessionId, layoutId));
            // A response without a file counts as a failure and is wrapped below like any other
            // export error.
            return Preconditions.checkNotNull(exportResponse.file, "exportResponse.file");
        } catch (Exception e) {
            throw new VizSnapshotSaveFailedException(VizSnapshotErrorCode.VIZ_SNAPSHOT_IMAGE_EXPORT_FAILED,
                    String.format("Error generating image. session=\"%s\" | layoutId=\"%s\"", sessionId, layoutId),
                    e);
        }
    }

    private IAccess getSOSAccess(final String accessType) {
        // Access is resolved per type on each call; a null result becomes
        // ServiceUnavailableException with VIZ_SNAPSHOT_SOS_UNAVAILABLE.
        final IAccess access = m_registry.getAccess(accessType);
        if (access == null) {
            throw new ServiceUnavailableException(
                    VizSnapshotErrorCode.VIZ_SNAPSHOT_SOS_UNAVAILABLE, String.format(
                    "SOS is not accessible for type. type=\"%s\"",
                    accessType));
        }
        return access;
    }

    private String saveToSOS(final File file, final String type) {
        final IAccess access = getSOSAccess(type);
        // The file is stored under its absolute path, and the returned id is what the entity and
        // the cleanup list record.
        final String fileId = access.putFile(file.getAbsoluteFile());
        LOGGER.debug(String.format("File has been saved to disk. file=\"%s\" | type=\"%s\" | fileId=\"%s\"",
                file, type, fileId));
        return fileId;
    }

    private String saveToSOS(final String s, final String type) {
        final IAccess access = getSOSAccess(type);
        // Stores the string contents directly, with no temp file; used for the snapshot XML.
        final String fileId = access.putString(s);
        LOGGER.debug(String.format("String has been saved to disk. text=\"%s\" | fileId=\"%s\"",
                s, fileId));
        return fileId;
    }

    /**
     * Database write of the entity; the annotation asks for a rollback on any exception and joins
     * an existing transaction if one is active.
     */
    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    void persistToDB(final VizSnapshotEntity vizSnapshotEntity) {
        m_vizSnapshotDao.persist(vizSnapshotEntity);
    }

    private void deleteFromSOSQuietly(final String key, final String type) {
        // A null id means nothing can be deleted, so only a warning is logged; lookup or delete
        // failures are also only logged.
        if (key != null) {
            try {
                final IAccess access = getSOSAccess(type);
                access.delete(key);
                LOGGER.info("File has been deleted. fileId=\"{}\" | type=\"{}\"", key, type);
            } catch (Exception e) {
                LOGGER.warn("Failed to delete file. fileId=\"{}\" | type=\"{}\", {}", key, type, e.getMessage());
            }
        } else {
            LOGGER.warn("SOS is no longer accessible to delete file. Provided fileId=null | type=\"{}\"", type);
        }
    }
}
