/*
 * Looks up and bulk-deletes desktop reports through the entity manager inherited from BaseDaoJpa.
 */
package com.elverel.domain.licensing;

import com.elverel.core.basedao.BaseDaoJpa;

import java.util.Date;
import java.util.List;

import javax.persistence.TypedQuery;

import org.springframework.stereotype.Repository;

@Repository
public class DesktopReportDaoJpa extends BaseDaoJpa<DesktopReport> implements IDesktopReportDao {

    public DesktopReportDaoJpa() {
        super(DesktopReport.class);
    }

    /**
     * A null key part matches a stored null, so a report without an action is found again by a
     * report without an action.
     */
    @Override
    public DesktopReport findByKey(String productKeys, String uniqueMachineNumber, String action) {
        // Each key part becomes either IS NULL or a parameter, because "= :param" with a null
        // value never matches in SQL. For example, null product keys, machine "M1" and action "a"
        // give: r.productKeys IS NULL AND r.uniqueMachineNumber = :umn AND r.action = :action.
        String jpql = "SELECT r FROM DesktopReport r WHERE "
                + (productKeys == null ? "r.productKeys IS NULL" : "r.productKeys = :productKeys") + " AND "
                + (uniqueMachineNumber == null ? "r.uniqueMachineNumber IS NULL" : "r.uniqueMachineNumber = :umn") + " AND "
                + (action == null ? "r.action IS NULL" : "r.action = :action") + " ORDER BY r.id";
        TypedQuery<DesktopReport> query = m_entityManager.createQuery(jpql, DesktopReport.class);
        // Only the parameters that appear in the query text are bound; JPA throws
        // IllegalArgumentException when a parameter that is not in the query is set.
        if (productKeys != null) {
            query.setParameter("productKeys", productKeys);
        }
        if (uniqueMachineNumber != null) {
            query.setParameter("umn", uniqueMachineNumber);
        }
        if (action != null) {
            query.setParameter("action", action);
        }
        // If several rows share the key, ORDER BY r.id makes the lowest id the match.
        List<DesktopReport> reports = query.setMaxResults(1).getResultList();
        return reports.isEmpty() ? null : reports.get(0);
    }

    @Override
    public int purge(Date minReportTime) {
        // A bulk JPQL delete bypasses the persistence context: reports already loaded stay in
        // memory. It needs an active transaction.
        return m_entityManager.createQuery("DELETE FROM DesktopReport r WHERE r.lastReportDate < :minReportTime")
                .setParameter("minReportTime", minReportTime)
                .executeUpdate();
    }
}
