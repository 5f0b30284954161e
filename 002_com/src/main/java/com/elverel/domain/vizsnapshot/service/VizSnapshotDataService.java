/*
 * Serves viz snapshot images and thumbnails to users and keeps a reference count on each snapshot.
 * Each read loads the snapshot row, confirms the user can fetch the snapshot's view through the
 * workbook service, then reads bytes or a file from an object-storage access looked up in the
 * registry by name. Missing rows, a NotFoundException from the view lookup and missing blobs all
 * surface as VizSnapshotNotFoundException. Counter changes work on a row fetched through the DAO's
 * lock lookup, and a cleanup asks the DAO to delete zero-count snapshots against a cutoff one day
 * before now.
 */
package com.elverel.domain.vizsnapshot.service;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.StorageUnavailableException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vizsnapshot.dao.IVizSnapshotDao;
import com.elverel.domain.vizsnapshot.entity.VizSnapshotEntity;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotErrorCode;
import com.elverel.domain.vizsnapshot.exceptions.VizSnapshotNotFoundException;
import com.elverel.instrumentation.Instrumented;
import com.elverel.sos.IAccess;
import com.elverel.sos.IRegistry;

import java.io.File;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public final class VizSnapshotDataService implements IVizSnapshotDataService {

  private static final Logger LOGGER = LoggerFactory.getLogger(VizSnapshotDataService.class);
  /**
   * Step by which both counter methods raise or lower a snapshot's reference count.
   */
  private static final int REFERENCE_COUNT_NUM = 1;

  private final IVizSnapshotDao m_vizSnapshotDao;
  private final IWorkbookService m_workbookService;
  private final IRegistry m_registry;

  @Autowired
  public VizSnapshotDataService(
      IVizSnapshotDao vizSnapshotDao,
      IWorkbookService workbookService,
      IRegistry registry
  ) {
    m_vizSnapshotDao = vizSnapshotDao;
    m_workbookService = workbookService;
    m_registry = registry;
  }

  @Instrumented("service.vizSnapshot.getVizSnapshotImage")
  public byte[] getVizSnapshotImage(IAuthenticatedUser authenticatedUser, int vizSnapshotId) {
    // The snapshot is loaded and the view permission checked before storage is touched, so a user
    // without access gets not-found and no blob is read.
    final VizSnapshotEntity vizSnapshot = verifyPermissionsAndGetVizSnapshot(authenticatedUser, vizSnapshotId);
    // The access is looked up on every call. A null result means image storage is not available
    // and is reported as StorageUnavailableException rather than not-found.
    final IAccess access = m_registry.getAccess("viz_snapshot_image");

    if (access == null) {
      throw new StorageUnavailableException(
          CommonErrorCode.SIMPLE_OBJECT_STORAGE_UNAVAILABLE,
          "Simple Object Storage is unavailable for viz snapshots images." +
              " vizSnapshotId=" + vizSnapshotId
      );
    }

    // The blob is keyed by the entity's image id. A null result becomes
    // VIZ_SNAPSHOT_IMAGE_NOT_FOUND below.
    final byte[] png = access.getBytes(vizSnapshot.getImageId());

    return checkVizSnapshotResourceNotNull(
        png,
        VizSnapshotErrorCode.VIZ_SNAPSHOT_IMAGE_NOT_FOUND,
        "Viz snapshot image not found. vizSnapshotId=" + vizSnapshotId
    );
  }

  @Instrumented("service.vizSnapshot.getVizSnapshotImageFile")
  public File getVizSnapshotImageFile(IAuthenticatedUser authenticatedUser, int vizSnapshotId) {
    final VizSnapshotEntity vizSnapshot = verifyPermissionsAndGetVizSnapshot(authenticatedUser, vizSnapshotId);
    final IAccess access = m_registry.getAccess("viz_snapshot_image");

    if (access == null) {
      throw new StorageUnavailableException(
          CommonErrorCode.SIMPLE_OBJECT_STORAGE_UNAVAILABLE,
          "Simple Object Storage is unavailable for viz snapshots images." +
              " vizSnapshotId=" + vizSnapshotId
      );
    }

    // Same checks as the byte variant, but the stored image comes back as a File.
    final File imageFile = access.getFile(vizSnapshot.getImageId());

    return checkVizSnapshotResourceNotNull(
        imageFile,
        VizSnapshotErrorCode.VIZ_SNAPSHOT_IMAGE_NOT_FOUND,
        "Viz snapshot image not found. vizSnapshotId=" + vizSnapshotId
    );
  }

  @Instrumented("service.vizSnapshot.getVizSnapshotThumbnail")
  public byte[] getVizSnapshotThumbnail(IAuthenticatedUser authenticatedUser, int vizSnapshotId) {
    final VizSnapshotEntity vizSnapshot = verifyPermissionsAndGetVizSnapshot(authenticatedUser, vizSnapshotId);
    // Thumbnails live under their own access name and are keyed by the thumbnail id, not the image
    // id.
    final IAccess access = m_registry.getAccess("viz_snapshot_thumbnail");

    if (access == null) {
      throw new StorageUnavailableException(
          CommonErrorCode.SIMPLE_OBJECT_STORAGE_UNAVAILABLE,
          "Simple Object Storage is unavailable for viz snapshots thumbnails." +
              " vizSnapshotId=" + vizSnapshotId
      );
    }

    byte[] png = access.getBytes(vizSnapshot.getThumbnailId());

    return checkVizSnapshotResourceNotNull(
        png,
        VizSnapshotErrorCode.VIZ_SNAPSHOT_THUMBNAIL_NOT_FOUND,
        "Viz snapshot thumbnail not found. vizSnapshotId=" + vizSnapshotId
    );
  }

  @Instrumented("service.vizSnapshot.getVizSnapshot")
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  private VizSnapshotEntity getVizSnapshot(int vizSnapshotId) {
    // A null from the DAO means no row, which becomes the generic snapshot not-found error.
    final VizSnapshotEntity vizSnapshotEntity = m_vizSnapshotDao.findById(vizSnapshotId);

    if (vizSnapshotEntity == null) {
      throw newVizSnapshotNotFoundException(vizSnapshotId);
    }

    return vizSnapshotEntity;
  }

  @Instrumented("service.vizSnapshot.getVizSnapshotByLock")
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  private VizSnapshotEntity getVizSnapshotByLock(int vizSnapshotId) {
    // The counter methods read the count and then write a new value on this entity, so it comes
    // from the DAO's lock lookup rather than findById.
    final VizSnapshotEntity vizSnapshotEntity = m_vizSnapshotDao.getVizSnapshotEntityByLock(vizSnapshotId);

    if (vizSnapshotEntity == null) {
      throw newVizSnapshotNotFoundException(vizSnapshotId);
    }

    return vizSnapshotEntity;
  }

  @Instrumented("service.vizSnapshot.incrementReferenceCount")
  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  public void incrementReferenceCount(int vizSnapshotId) {
    final VizSnapshotEntity vizSnapshotEntity = getVizSnapshotByLock(vizSnapshotId);
    // No save call follows. The new value is only set on the entity the DAO returned.
    vizSnapshotEntity.setReferenceCount(vizSnapshotEntity.getReferenceCount() + REFERENCE_COUNT_NUM);
  }

  @Instrumented("service.vizSnapshot.decrementReferenceCount")
  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  public void decrementReferenceCount(int vizSnapshotId) {
    final VizSnapshotEntity vizSnapshotEntity = getVizSnapshotByLock(vizSnapshotId);

    // The reference count never goes below zero
    if (vizSnapshotEntity.getReferenceCount() == 0) {
      return;
    }

    // For example, a count of 1 becomes 0. A later decrement then takes the early return above and
    // leaves it at 0.
    vizSnapshotEntity.setReferenceCount(vizSnapshotEntity.getReferenceCount() - REFERENCE_COUNT_NUM);
  }

  @Override
  @Instrumented("service.vizSnapshot.cleanupOrphanVizSnapshots")
  @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
  public void cleanupOrphanVizSnapshots() {
    final long currentTimeMillis = System.currentTimeMillis();
    // The cutoff is computed from one clock reading so the logged run and the delete use the same
    // instant.
    final Date orphanVizSnapshotDeleteBeforeDate = getOrphanVizSnapshotDeleteBeforeDate(currentTimeMillis);
    // The DAO returns how many rows it removed, and that number is logged.
    final int numDeletedSnapshots = m_vizSnapshotDao.deleteVizSnapshotsWithRefCountEqualToZero(orphanVizSnapshotDeleteBeforeDate);
    LOGGER.info(String.format("Orphaned viz snapshots deleted. numberDeletedSnapshots=%d", numDeletedSnapshots));
  }

  @VisibleForTesting
  Date getOrphanVizSnapshotDeleteBeforeDate(long currentTimeMillis) {
    // One day is 86,400,000 ms, so an input of 172,800,000 gives a Date at 86,400,000.
    return new Date(currentTimeMillis - TimeUnit.DAYS.toMillis(1));
  }

  private void verifyUserHasPermissionsForView(IAuthenticatedUser authenticatedUser, VizSnapshotEntity vizSnapshot) {
    final int viewId = vizSnapshot.getViewId();
    LOGGER.debug(String.format(
        "Verifying if user has permissions on view. userId=%s | viewId=%s | vizSnapshotId=%s",
        authenticatedUser.getUserId(),
        viewId,
        vizSnapshot.getId()
    ));

    try {
      // The returned view is discarded; the call matters only for what it throws. Exceptions other
      // than NotFoundException propagate unchanged.
      m_workbookService.getView(authenticatedUser, viewId);
    } catch (NotFoundException ex){
      // Reported as a snapshot not-found carrying the snapshot id, so the caller cannot tell a
      // missing view from a missing snapshot.
      throw newVizSnapshotNotFoundException(vizSnapshot.getId());
    }

    LOGGER.info(String.format(
        "User has permissions on view. userId=%s | viewId=%s | vizSnapshotId=%s",
        authenticatedUser.getUserId(),
        viewId,
        vizSnapshot.getId()
    ));
  }

  private VizSnapshotEntity verifyPermissionsAndGetVizSnapshot(IAuthenticatedUser authUser, int vizSnapshotId) {
    // A missing snapshot throws here, before any permission logging or view lookup happens.
    final VizSnapshotEntity vizSnapshot = getVizSnapshot(vizSnapshotId);
    verifyUserHasPermissionsForView(authUser, vizSnapshot);
    return vizSnapshot;
  }

  /**
   * Shared by the lookups and the permission check so all report the same error code and message
   * format.
   */
  private static VizSnapshotNotFoundException newVizSnapshotNotFoundException(int vizSnapshotId) {
    return new VizSnapshotNotFoundException(
        VizSnapshotErrorCode.VIZ_SNAPSHOT_NOT_FOUND,
        "Viz snapshot was not found. vizSnapshotId=" + vizSnapshotId
    );
  }

  /**
   * Returns the resource unchanged when non-null, which lets callers check and return it in one
   * expression. The error code and message are supplied per resource kind.
   */
  public static <T> T checkVizSnapshotResourceNotNull(T resource, VizSnapshotErrorCode errorCode, String errorMessage) {
    if (resource == null) {
      throw new VizSnapshotNotFoundException(errorCode, errorMessage);
    }

    return resource;
  }

}
