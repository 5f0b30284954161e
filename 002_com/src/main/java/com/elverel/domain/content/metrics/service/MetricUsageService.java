package com.elverel.domain.content.metrics.service;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Finds metric usages of workbooks in the repository: a metric uses a workbook when it is made
 * from one of the workbook's views or from a customized view of one of them.
 */
@Service
public class MetricUsageService implements IMetricUsageService {

    @PersistenceContext
    private EntityManager m_entityManager;

    /**
     * Takes the site id first and the workbook id second, as its caller (ExtractsWorker) passes
     * them; IMetricUsageService names them the other way round.
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public boolean hasMetricsForWorkbook(int siteId, int workbookId) {
        final Long count = m_entityManager.createQuery(
                "SELECT COUNT(m) FROM Metric m WHERE m.siteId = :siteId AND ("
                        + "m.viewId IN (SELECT v.id FROM View v WHERE v.workbookId = :workbookId)"
                        + " OR m.customizedViewId IN (SELECT cv.id FROM CustomizedViewEntity cv, View v2"
                        + " WHERE cv.viewId = v2.id AND v2.workbookId = :workbookId))", Long.class)
                .setParameter("siteId", siteId)
                .setParameter("workbookId", workbookId)
                .getSingleResult();
        return count != null && count > 0;
    }
}
