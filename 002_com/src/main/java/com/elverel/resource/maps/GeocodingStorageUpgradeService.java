/*
 * Moves a workbook's custom geocoding data into new storage and rewrites the workbook's stored
 * reduced twbx to point at it. getDocumentsToUpgrade lists the candidate workbooks grouped by
 * site, and upgradeWorkbook handles one workbook at a time in a fixed order. That order is:
 * download the reduced twbx to a temp file, publish the geocoding database as a new entry, and
 * rewrite the twbx path through a native command in an open session. It then uploads the rewritten
 * twbx, links the new entry to the workbook and stores the adjusted workbook size. Temp files and
 * directories are deleted in finally blocks, so they are removed on failure too.
 */
package com.elverel.resource.maps;

import com.google.common.base.Preconditions;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vql.ITransientSessionFactory;
import com.elverel.domain.vql.ITransientSessionHandle;
import com.elverel.nativeapi.commands.IGeocodingCommands;
import com.elverel.nativeapi.session.IVqlSessionId;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.logging.StructuredLogMessage;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class GeocodingStorageUpgradeService implements IGeocodingStorageUpgradeService {
  private final Logger m_logger = LoggerFactory.getLogger(GeocodingStorageUpgradeService.class);

  private final IAuthorizationService m_authorizationService;
  private final IGeocodingCommands m_geocodingCommands;
  private final IWorkbookService m_workbookService;
  private final ITransientSessionFactory m_transientSessionFactory;
  private final IGeocodingInfoService m_geocodingInfoService;
  private final IGeocodingConfigurationService m_geocodingConfigurationService;
  private final GeocodingStorageUtil m_geocodingStorageUtil;

  /**
   * Injected by the JPA container rather than the constructor; it is used only for the native
   * query in getDocumentsToUpgrade.
   */
  @PersistenceContext
  private EntityManager m_entityManager;

  @Autowired
  public GeocodingStorageUpgradeService(
      IAuthorizationService authorizationService,
      IGeocodingCommands geocodingCommands,
      IWorkbookService workbookService,
      ITransientSessionFactory transientSessionFactory,
      IGeocodingInfoService geocodingInfoService,
      IGeocodingConfigurationService geocodingConfigurationService,
      GeocodingStorageUtil geocodingStorageUtil) {
    m_authorizationService = authorizationService;
    m_geocodingCommands = geocodingCommands;
    m_workbookService = workbookService;
    m_transientSessionFactory = transientSessionFactory;
    m_geocodingInfoService = geocodingInfoService;
    m_geocodingConfigurationService = geocodingConfigurationService;
    m_geocodingStorageUtil = geocodingStorageUtil;
  }

  @Override
  public Map<Integer, Collection<Integer>> getDocumentsToUpgrade() {
    // Selects one row per geocoding resource usage whose holder type is 3, giving the holder id
    // and the geocoding row's site id.
    final String selectQuery =
        "SELECT resource_usage.resource_holder_id, geocoding.site_id "
            + "FROM geocoding JOIN resource_usage "
            + "ON geocoding.id = resource_usage.resource_id "
            + "WHERE resource_usage.resource_holder_type = 3";

    final List<Object[]> workbookAndSiteIds = m_entityManager.createNativeQuery(selectQuery)
        .getResultList();
    // Keys are site ids and values are workbook ids. Rows (10,1), (11,1) and (12,2) give
    // {1:[10,11], 2:[12]}. Because the values are lists, a workbook listed by several rows appears
    // once per row.
    final Map<Integer, Collection<Integer>> result = new HashMap<>();
    workbookAndSiteIds.forEach(ids -> {
      final int workbookId = (int) ids[0];
      final int siteId = (int) ids[1];

      Collection<Integer> workbookIds =
          result.computeIfAbsent(siteId, k -> new ArrayList<>());
      workbookIds.add(workbookId);
    });
    return result;
  }

  @Override
  @StructuredLogging("GeocodingStorageUpgradeService.upgradeWorkbook")
  public void upgradeWorkbook(final int siteId, final int workbookId) {
    // The class comment's requirement of an enabled site is checked next. When new storage is
    // disabled for the site, checkState throws IllegalStateException before any session or file is
    // created.
    StructuredLogger.addData("siteId", siteId, "workbookId", workbookId);

    Preconditions
        .checkState(m_geocodingConfigurationService.isNewStorageForCustomGeocodingEnabled(siteId));

    // Declared outside the try so the finally block can delete every temp file created before a
    // failure.
    List<Path> tempFiles = new ArrayList<>();

    // try-with-resources closes the transient session on every exit, after the native path update
    // that needs it has run.
    try (ITransientSessionHandle session = createSession(siteId)) {
      final IAuthenticatedUser user = m_authorizationService
          .getAuthenticatedServiceProcessUser(siteId);
      session.createSession(null, true);
      // The temp path is registered in tempFiles right after creation, so it is deleted even if
      // the download or upgrade throws.
      Path reducedTwbx = m_geocodingStorageUtil.createTempPath("upgradeGeocoding", ".twbx");
      tempFiles.add(reducedTwbx);

      IWorkbook workbook = m_workbookService.getWorkbook(user, workbookId);
      retrieveReducedWorkbook(workbook, reducedTwbx);

      // measure how much the reduced twbx size changes so the total workbook size can be
      // adjusted by the same amount
      long twbxSizeInitial = m_geocodingStorageUtil.getSizeFromPath(reducedTwbx);
      // upgradeStorage rewrites reducedTwbx in place, so the file's size must be read before this
      // call and again after it.
      ICustomGeocodingDescriptor geocoding = upgradeStorage(session.getSessionId(), workbook,
          reducedTwbx);
      // For example, an initial size of 1000 bytes that grows to 1200 gives a delta of 200. That
      // delta is later added to the workbook's recorded size.
      long twbxSizeDelta = m_geocodingStorageUtil.getSizeFromPath(reducedTwbx) - twbxSizeInitial;
      StructuredLogger.addData("twbxSizeDelta", twbxSizeDelta);

      updateWorkbookWithResults(user, workbook, geocoding, reducedTwbx, twbxSizeDelta);
    } finally {
      for (Path tempFile : tempFiles) {
        m_geocodingStorageUtil.deleteAndLogFailure(tempFile);
      }
    }
  }

  /**
   * Each call returns a new handle from the factory. The caller owns it and must close it.
   */
  private ITransientSessionHandle createSession(int siteId) {
    return m_transientSessionFactory.create(siteId);
  }

  @StructuredLogging("GeocodingStorageUpgradeService.retrieveReducedWorkbook")
  private void retrieveReducedWorkbook(IWorkbook workbook, Path destTwbx) {
    StructuredLogger.addData("workbookId", workbook.getId());
    // Throws in both failure cases: when the workbook has no reduced data id, and when the
    // download for that id reports failure. Either way the upgrade stops before anything is
    // published.
    if (workbook.getReducedDataId() != null) {
      StructuredLogger.addData("reducedDataId", workbook.getReducedDataId());
      boolean ok = m_geocodingStorageUtil.downloadToPath(
          "workbook_reduced",
          workbook.getReducedDataId(),
          destTwbx
      );

      if (!ok) {
        m_logger.error("no reduced workbook found for {}", workbook.getReducedDataId());
        throw new TableauRuntimeException(
            "no reduced workbook found for " + workbook.getReducedDataId(),
            new ServerStatusInfo(
                new TableauErrorCode(585752209),
                TableauErrorSource.System,
                TableauStatusCode.INTERNAL
            )
        );
      }
    } else {
      m_logger.error("workbook id={} does not have a reduced twbx stored in repository",
          workbook.getId());
      throw new TableauRuntimeException(
          String.format("workbook id=%s does not have a reduced twbx stored in repository",
              workbook.getId()),
          new ServerStatusInfo(
              new TableauErrorCode(-1335726449),
              TableauErrorSource.System,
              TableauStatusCode.INTERNAL
          )
      );
    }
  }

  @StructuredLogging("GeocodingStorageUpgradeService.upgradeStorage")
  private ICustomGeocodingDescriptor upgradeStorage(
      IVqlSessionId sessionId,
      IWorkbook workbook,
      Path reducedFile
  ) {
    StructuredLogger.addData(
        "workbookId", workbook.getId(),
        "workbookName", workbook.getName(),
        "siteId", workbook.getSiteId()
    );

    // A workbook with no geocoding entry gives null here. The null is passed on to the database
    // download unchanged.
    String geocodingDescriptor = getGeocodingDescriptor(workbook);
    StructuredLogger.addData("inputDescriptor", geocodingDescriptor);
    ICustomGeocodingDescriptor geocoding = publishGeocodingForUpgrade(workbook, geocodingDescriptor);
    StructuredLogger.addData("publishedDescriptor", geocoding.getSosId());
    // Runs in the caller's session and rewrites the reduced twbx at its absolute path to reference
    // the newly published descriptor.
    m_geocodingCommands.updateGeocodingPath(
        sessionId,
        reducedFile.toAbsolutePath().toString(),
        geocoding.getSosId()
    );
    return geocoding;
  }

  private String getGeocodingDescriptor(IWorkbook workbook) {
    ICustomGeocodingDescriptor geocoding = m_geocodingInfoService.getWorkbookEntry(
        workbook.getId()
    );
    // Returns null instead of throwing when no entry is found.
    return geocoding != null ? geocoding.getSosId() : null;
  }

  private ICustomGeocodingDescriptor publishGeocodingForUpgrade(
      IWorkbook workbook,
      String geocodingDescriptor
  ) {
    // The working directory exists only for this call. The downloaded database must be published
    // before the finally block deletes it.
    Path workingDir = m_geocodingStorageUtil.createTempDirectory("geocoding");
    try {
      Path databasePath = m_geocodingStorageUtil.downloadDatabaseToFolder(
          "geocoding",
          geocodingDescriptor,
          workingDir,
          "hyper"
      );

      // A null path means no geocoding database was found for the descriptor. This is logged as an
      // event and turned into an INTERNAL error, so nothing is published.
      if (databasePath == null) {
        m_logger.error(
            StructuredLogMessage.event(
                "geocoding-bug-no-geocoding-to-upgrade",
                "geocodingDescriptor", geocodingDescriptor
            )
        );

        throw new TableauRuntimeException(
            String.format("custom geocoding with descriptor %s does not exist", geocodingDescriptor),
            new ServerStatusInfo(
                new TableauErrorCode(381471030),
                TableauErrorSource.System,
                TableauStatusCode.INTERNAL
            )
        );
      }

      // Publishes under the workbook's site and returns the descriptor whose id, resource type and
      // size are used later.
      return m_geocodingInfoService.publishCustomEntry(workbook.getSiteId(), databasePath);
    } finally {
      m_geocodingStorageUtil.deleteAndLogFailure(workingDir);
    }
  }

  @StructuredLogging("GeocodingStorageUpgradeService.updateWorkbookWithResults")
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  private void updateWorkbookWithResults(
      IAuthenticatedUser authUser,
      IWorkbook workbook,
      ICustomGeocodingDescriptor geocoding,
      Path reducedTwbx,
      long twbxSizeDelta) {
    // Locks the workbook and continues with the returned instance, so the size below is based on
    // the locked copy and not on the one loaded earlier.
    workbook = m_workbookService.obtainLockAndUpdateWorkbook(authUser, workbook);
    long workbookSize = workbook.getSize() + twbxSizeDelta;
    StructuredLogger.addData("workbookSize", workbookSize);

    // Uploads the rewritten twbx as a new reduced-data object. The returned id replaces the
    // workbook's previous reduced data id below.
    String reducedDataId = m_geocodingStorageUtil.uploadFromPath(
        "workbook_reduced",
        reducedTwbx
    );
    StructuredLogger.addData("reducedDataId", reducedDataId);

    // Links the published geocoding entry to this workbook, recording its resource type,
    // descriptor id and size.
    m_geocodingInfoService.associateEntryWithWorkbook(
        authUser,
        workbook.getId(),
        geocoding.getResourceType(),
        geocoding.getSosId(),
        geocoding.getSize()
    );

    // Stores the adjusted size, the new reduced data id and the current time as the workbook's
    // update.
    m_workbookService.updateWorkbookWithReducedData(
        workbook,
        workbookSize,
        reducedDataId,
        new Date()
    );
  }

}
