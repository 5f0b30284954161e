/*
 * Manages shared-view records and the big-text bodies attached to them, through a shared-view DAO
 * and a big-text DAO. findSharedViewByGuid is the common lookup: it turns a missing row into
 * MissingDataException, and the access-time, image-flag and response methods all go through it.
 * Reaping runs in two phases, unused views first and then ancient ones. Each phase fetches a
 * batch, deletes those views with their big texts, and repeats until a batch comes back smaller
 * than the batch size. The no-argument reap reads its limits from app config, while the
 * role-checked deletes verify the caller before touching any data.
 */
package com.elverel.domain.publicservice.sharedview;

import com.vallalor.core.config.IAppConfig;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.views.ISharedViewContentService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.publicservice.sharedview.entity.SharedView;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SharedViewServiceImpl implements ISharedViewService, ISharedViewContentService {

  private Logger m_logger = LoggerFactory.getLogger(SharedViewServiceImpl.class);
  private final IBigTextDao m_bigTextDao;
  private final ISharedViewDao m_sharedViewDao;
  private final IBackgroundJobService m_backgroundJobService;
  private final IAppConfig m_app;

  @Autowired
  public SharedViewServiceImpl(IBigTextDao bigTextDao, ISharedViewDao sharedViewDao, IBackgroundJobService backgroundJobService,
                               IAppConfig app) {
    this.m_bigTextDao = bigTextDao;
    this.m_sharedViewDao = sharedViewDao;
    this.m_backgroundJobService = backgroundJobService;
    this.m_app = app;
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void saveSharedView(SharedView sharedView) {
    m_sharedViewDao.persist(sharedView);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void updateAccessedAt(String guid) throws MissingDataException {
    // The lookup runs first, so an unknown guid throws MissingDataException before any write;
    // merge then stores the new access timestamp.
    SharedView sv = findSharedViewByGuid(guid);
    sv.setAccessedAt(new Date());
    m_sharedViewDao.merge(sv);
  }

  @Override
  @Transactional(readOnly = true, noRollbackFor = {Exception.class})
  public GetSharedViewResponse getSharedViewResponse(String guid) throws MissingDataException {
    SharedView sv = findSharedViewByGuid(guid);
    // The response pairs the entity with its big-text body, which is read here inside the
    // read-only transaction.
    return new GetSharedViewResponse(sv, sv.getBigText().getTxt());
  }

  @Override
  public Integer reapSharedViews(Integer reapUnusedDays, Integer reapAncientDays, Integer reapBatchSize) {
    // Both phases add into this one total, which is the value returned.
    int totalReaped = 0;
    while (true) {
      List<SharedView> viewsToDelete = m_sharedViewDao.getUnusedSharedViews(reapUnusedDays, reapBatchSize);
      int reapedCount = deleteSharedViews(viewsToDelete);
      totalReaped += reapedCount;
      m_logger.info(String.format("Reaped %d unused shared views", reapedCount));
      // The loop stops on the first batch that is not full. With a batch size of 100 and 250
      // unused views, it deletes 100, 100 and then 50, and the 50 ends it. With exactly 200 views,
      // a third query returns 0, which ends the loop after logging a zero count.
      if (viewsToDelete.size() != reapBatchSize) {
        break;
      }
    }
    // The ancient phase always runs after the unused phase has finished, using the same batch
    // rule.
    while (true) {
      List<SharedView> viewsToDelete = m_sharedViewDao.getAncientSharedViews(reapAncientDays, reapBatchSize);
      int reapedCount = deleteSharedViews(viewsToDelete);
      totalReaped += reapedCount;
      m_logger.info(String.format("Reaped %d ancient shared views", reapedCount));
      if (viewsToDelete.size() != reapBatchSize) {
        break;
      }
    }

    return totalReaped;
  }

  @Override
  public void reapSharedViews() {
    // When public access is disabled, the method returns before reading any shared_view reap
    // settings.
    if (m_app.getBool("public.enabled") == false) {
      return;
    }

    Integer reapUnusedDays = m_app.getInt("shared_view.reap_unused_days");
    Integer reapAncientDays = m_app.getInt("shared_view.reap_ancient_days");
    Integer reapBatchSize = m_app.getInt("shared_view.reap_batch_size");

    // The reaped total is discarded here.
    reapSharedViews(reapUnusedDays, reapAncientDays, reapBatchSize);
  }

  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  private int deleteSharedViews(List<SharedView> sharedViewsToDelete) {
    // An empty batch makes no DAO calls and counts as zero.
    if (sharedViewsToDelete == null || sharedViewsToDelete.isEmpty()) {
      return 0;
    }
    // Each shared view has one big text, so both id lists end up the same length and in the same
    // order.
    List<Integer> sharedViewIds = new ArrayList<>(sharedViewsToDelete.size());
    List<Integer> bigTextIds = new ArrayList<>(sharedViewsToDelete.size());
    for (SharedView sharedView : sharedViewsToDelete) {
      sharedViewIds.add(sharedView.getId());
      bigTextIds.add(sharedView.getBigText().getId());
    }
    m_sharedViewDao.deleteBySharedViewId(sharedViewIds);
    m_bigTextDao.deleteByBigTextId(bigTextIds);
    // The reported count is the size of the input list, not a row count from either DAO.
    return sharedViewsToDelete.size();
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void setStaticImageGenerated(String guid) throws MissingDataException {
    SharedView sv = findSharedViewByGuid(guid);
    // The entity is loaded by guid, so a missing view throws before the flag is set and merged.
    sv.setImageGenerated(true);
    m_sharedViewDao.merge(sv);
  }

  @Override
  public SharedView findSharedViewByGuid(String guid) throws MissingDataException {
    SharedView sv = m_sharedViewDao.findSharedViewByGuid(guid);
    if (sv == null) {
      // The exception message includes the requested guid.
      throw new MissingDataException("Could not find shared view with guid: " + guid,
          new ServerStatusInfo(new TableauErrorCode(300615834), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }
    return sv;
  }

  @Override
  public List<SharedView> findByView(int viewId) {
    return m_sharedViewDao.findByView(viewId);
  }

  @Override
  public SharedView findById(int sharedViewId) {
    return m_sharedViewDao.findById(sharedViewId);
  }

  @Override
  public void deleteByUser(Integer userId) {
    // This variant performs no caller check, whereas deleteSharedViewsByUser makes the same DAO
    // call only for a system administrator.
    m_sharedViewDao.deleteByUser(userId);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void deleteByBaseViewId(IAuthenticatedUser serviceUser, int baseViewId) {
    // The role check comes first, so a caller who is not a service process user changes nothing.
    if (serviceUser.isServiceProcessUser() == false) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Only a service process user can delete shared views");
    }

    // Delete big text first
    m_bigTextDao.deleteByBaseView(baseViewId);
    // The shared views for the base view are removed after their big texts, within the same
    // transaction.
    m_sharedViewDao.deleteByBaseViewId(baseViewId);
  }

  @Override
  @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
  public void deleteSharedViewsByUser(IAuthenticatedUser adminUser, int userId) {
    // The administrator check precedes the delete, so a denied caller leaves the user's shared
    // views in place.
    if (adminUser.isSystemAdmin() == false) {
      throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
          "Only a system administrator can delete shared views by user");
    }
    m_sharedViewDao.deleteByUser(userId);
  }
}
