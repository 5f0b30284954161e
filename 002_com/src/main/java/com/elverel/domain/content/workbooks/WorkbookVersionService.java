package com.elverel.domain.content.workbooks;

import com.elverel.domain.backgroundjobs.BackgroundJobParams;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.IResourceVersion;
import com.elverel.domain.content.workbooks.dao.IWorkbookVersionDao;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service over the workbook version DAO. Reads run in read-only transactions, and deletions run in
 * transactions that roll back on any exception.
 */
@Service
public class WorkbookVersionService implements IWorkbookVersionService {

  private final IWorkbookVersionDao m_workbookVersionDao;
  private final IBackgroundJobService m_backgroundJobService;

  private static final Logger LOGGER = LoggerFactory.getLogger(WorkbookVersionService.class);

  @Autowired
  public WorkbookVersionService(final IWorkbookVersionDao workbookVersionDao,
      final IBackgroundJobService backgroundJobService)
  {
    m_workbookVersionDao = workbookVersionDao;
    m_backgroundJobService = backgroundJobService;
  }

  /**
   * Get a content version belonging to a workbook given an identifier specifying
   * the content version.
   *
   * @param siteId The id of the site where the workbook exists
   * @param workbookId The id of the workbook
   * @param version The version of the workbook
   * @return The workbook version that was found on the specified workbook with the specified version.
   */
  @Override
  @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public IWorkbookVersion findVersionByResourceIdAndVersionNumber(final Integer siteId, final int workbookId, final int version) {
    return m_workbookVersionDao.findVersionByResourceIdAndVersionNumber(siteId, workbookId, version);
  }

  /**
   * Get the content keys for the specified versioned content type for all of the versions on a site.
   *
   * @param siteId The id of the site that the versions exist on
   * @param sosType The type of the version the content resides on
   * @return List of all the content keys for the specified type on the site's versions
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public List<String> getAllVersionContentKeysBySiteAndTypeForWorkbook(final int siteId, final String sosType) {
    return m_workbookVersionDao.getAllVersionContentKeysBySiteAndType(siteId, sosType);
  }

  /**
   * Deletes the versions beyond the limit from all workbooks on a site
   * @param serviceProcessUser The service process calling this
   * @param siteId The site to delete versions from
   * @param limit the number of versions to keep
   */
  @Transactional(rollbackFor = Exception.class, noRollbackFor = PermissionDeniedException.class, propagation = Propagation.REQUIRED)
  public void deleteExcessVersionsFromWorkbooks(final IAuthenticatedUser serviceProcessUser, final int siteId, final int limit) {
    // The caller check runs before any delete, and a PermissionDeniedException is excluded from
    // rollback.
    if(!serviceProcessUser.isServiceProcessUser()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Only a service process user can delete excess versions");
    }

    // Make sure that we always leave the head revision around.  The size of the
    // workbook to retain includes the head revision.
    final int revisionsToKeep = limit - 1;
    // With a limit of 5, 4 is passed here, and the head revision is kept on top of those.
    m_workbookVersionDao.deleteExcessVersionsFromResources(siteId, revisionsToKeep);
  }

  /**
   * Queues a background job that deletes the content of all versions of a workbook.
   * @param siteId ID of the site of the workbook
   * @param workbookId ID of the workbook whose versions are to be cleaned up
   */
  @Override
  public void deleteVersionsInBackground(int siteId, int workbookId) {
    final List<String> versionContentKeys = getAllVersionContentKeysForWorkbook(siteId, workbookId);

    // A workbook with no keyed versions queues no job.
    if (!versionContentKeys.isEmpty()) {
      LOGGER.info(String.format("Creating background job to delete %d versions of workbook %d.",
          versionContentKeys.size(), workbookId));
      // Every key goes into the arguments of this one job, however many versions the workbook has.
      final BackgroundJobParams deleteVersionsJobParams = BackgroundJobParams.builder(BackgroundJobType.DeleteWorkbookVersionsBatch)
          .withTitle("DeleteWorkbookVersionContentJob-" + workbookId)
          .withSiteId(siteId)
          .withArgs(versionContentKeys)
          .build();
      m_backgroundJobService.queueJob(deleteVersionsJobParams);
    }
  }

  /**
   * Collects content keys page by page, 1000 versions per call, skipping versions whose key is
   * null. The loop stops on the first page shorter than the batch size. So 2500 versions take
   * three calls (offsets 0, 1000, 2000), and exactly 2000 also take three, the last one returning
   * empty.
   */
  private List<String> getAllVersionContentKeysForWorkbook(int siteId, int workbookId) {
    final List<String> versionContentKeys = new ArrayList<>();
    int startIndex = 0;
    final int versionsBatchSize = 1000;
    List<? extends IResourceVersion> versions;
    do {
      LOGGER.debug(String.format("Getting batch of %d versions for workbook %d", versionsBatchSize, workbookId));
      versions = m_workbookVersionDao.findVersionsByResourceId(siteId, workbookId,
          startIndex, versionsBatchSize, true);
      LOGGER.debug(String.format("Got %d versions for workbook %d", versions.size(), workbookId));
      // The offset advances before the size check so that the next call asks for the following
      // page.
      startIndex += versionsBatchSize;
      if(!versions.isEmpty()) {
        for (IResourceVersion iResourceVersion : versions) {
          final String contentKey = iResourceVersion.getContentKey();
          if (contentKey != null) {
            versionContentKeys.add(contentKey);
          }
        }
      }
    } while(versions.size() >= versionsBatchSize);
    return versionContentKeys;
  }

  /**
   * Deletes all workbook versions on a site
   * @param user system or site admin user
   */
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void removeAllWorkbookVersionsOnSite(IAuthenticatedUser user) {
    // The site comes from the user, so this deletes versions only on the caller's own site.
    if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Only a system administrator can remove all content on a site");
    }
    LOGGER.info(String.format("User [%d] removing all workbook versions on site [%d].",
        user.getUserId(), user.getSiteId()));
    m_workbookVersionDao.deleteAllVersionsOnSite(user.getSiteId());
  }

  /**
   * Counts the versions over the limit on the caller's own site; only system or site admins may
   * ask. A count beyond int range makes toIntExact throw ArithmeticException rather than wrap.
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public int getNumExcessRevisionsForLimit(IAuthenticatedUser user, int limit) {
    if (!user.isSystemAdmin() && !user.isSiteAdmin()) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Only a system/site administrator can getNumExcessRevisions");
    }
    // The limit includes the head revision, so pass one less to exclude it.
    return Math.toIntExact(
        m_workbookVersionDao.getNumVersionsOverLimitOnSite(user.getSiteId(), limit - 1));
  }
}
