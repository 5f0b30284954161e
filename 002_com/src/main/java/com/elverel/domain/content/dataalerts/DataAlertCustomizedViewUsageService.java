/*
 * Reports whether a set of customized views is free of data alerts by asking the DAO which of them
 * are orphaned and comparing counts. The public method runs in a read-only transaction, and the
 * private helper issues the single DAO query.
 */
package com.elverel.domain.content.dataalerts;

import com.elverel.domain.content.dataalerts.dao.IDataAlertDao;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DataAlertCustomizedViewUsageService implements
    IDataAlertCustomizedViewUsageService {

  private final IDataAlertDao m_dataAlertDao;

  @Autowired
  public DataAlertCustomizedViewUsageService(IDataAlertDao dataAlertDao) {
    m_dataAlertDao = dataAlertDao;
  }

  /**
   * @return true if all of the provided customized views are not being used by any data alerts,
   *         false otherwise
   */
  @Transactional(readOnly = true, noRollbackFor = Exception.class)
  public boolean areCustomizedViewsUnusedByDataAlerts(int siteId, List<Integer> customizedViewIds) {
    // The work is kept in a private helper so it runs inside this method's transaction.
    return queryUnusedCustomizedViews(siteId, customizedViewIds);
  }

  private boolean queryUnusedCustomizedViews(int siteId, List<Integer> customizedViewIds) {
    List<Integer> orphanedCustomizedViewIds = m_dataAlertDao.getOrphanedCustomizedViews(siteId, customizedViewIds);
    // Only the sizes are compared, not the ids: asking for 3 views and getting 3 orphaned ones
    // gives true, and getting 2 gives false. An empty request gives true when the DAO returns an
    // empty list.
    return (customizedViewIds.size() == orphanedCustomizedViewIds.size());
  }
}
