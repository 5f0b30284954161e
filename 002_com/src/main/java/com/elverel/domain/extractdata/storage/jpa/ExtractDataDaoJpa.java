/*
 * Reads pages of extract_service_results with a native SQL query and maps the rows to ResultEntity
 * objects. Each getAllResultsPaged call passes through two layers in a fixed order. TrackedClosure
 * hands control from the transaction logger aspect to getAllResultsPagedTransactional. That method
 * runs Spring's transaction aspect around TransactionalClosure, which calls
 * getAllResultsPagedBody. The logging therefore wraps the whole read-only transaction.
 */
package com.elverel.domain.extractdata.storage.jpa;

import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.extractdata.storage.dao.IExtractDataDao;
import com.elverel.domain.extractdata.storage.entity.ResultEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Query;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Repository
public class ExtractDataDaoJpa
        extends BaseDaoJpa<ResultEntity>
        implements IExtractDataDao {
    /**
     * Columns come back as id, site_id, sos_data_id, the order that toResults relies on; ids are
     * strictly greater than startId, so passing a page's last id yields the next page.
     */
    static String s_getAllResultsPaged =
            "SELECT e.id, e.site_id, e.sos_data_id " +
                    "FROM extract_service_results e " +
                    "WHERE e.id > :startId order by e.id";

    /**
     * Static description of this method's execution, built once when the class loads and shared by
     * the logger and transaction join points.
     */
    private static JoinPoint.StaticPart s_getAllResultsPagedExecution;

    static {
        initJoinPoints();
    }

    public ExtractDataDaoJpa() {
        super(ResultEntity.class);
    }

    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<ResultEntity> getAllResultsPaged(long id, int pageSize) {
        // Runs the query through the long running transaction logger, then the transaction aspect.
        JoinPoint joinPoint = Factory.makeJP(s_getAllResultsPagedExecution, this, this,
                Conversions.longObject(id), Conversions.intObject(pageSize));
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // Element order must match TrackedClosure.run: DAO, id, page size, join point.
        Object[] state = new Object[] {
                this, Conversions.longObject(id), Conversions.intObject(pageSize), joinPoint };
        return (List<ResultEntity>) aspect.trackLongRunningTransaction(
                new ExtractDataDaoJpa$TrackedClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Maps native query rows of (id, site_id, sos_data_id) to result entities.
     */
    static List<ResultEntity> toResults(List<Object[]> rows) {
        List<ResultEntity> results = new ArrayList<>(rows.size());
        for (Object[] row : rows) {
            // The id is read through Number because native queries can return different numeric
            // types for it; site_id must come back as an Integer for the int cast. No rows give an
            // empty list.
            results.add(
                    new ResultEntity(
                            ((Number) row[0]).longValue(),
                            (int) row[1],
                            (String) row[2])
            );
        }

        return results;
    }

    static final List<ResultEntity> getAllResultsPagedBody(ExtractDataDaoJpa dao, long id, int pageSize,
            JoinPoint joinPoint) {
        Query query = dao.m_entityManager
                .createNativeQuery(s_getAllResultsPaged);

        query.setParameter("startId", id);
        // Caps the page at pageSize rows; with ascending ids, startId 10 and page size 2 over ids
        // 11, 12 and 15 return 11 and 12.
        query.setMaxResults(pageSize);

        List<Object[]> results = query.getResultList();
        return toResults(results);
    }

    static final List<ResultEntity> getAllResultsPagedTransactional(ExtractDataDaoJpa dao, long id, int pageSize,
            JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        // Element order must match TransactionalClosure.run, which reads the id, page size and
        // join point from indexes 1 to 3.
        Object[] state = new Object[] {
                dao, Conversions.longObject(id), Conversions.intObject(pageSize), joinPoint };
        // The advice applies the @Transactional attributes declared on getAllResultsPaged around
        // the closure.
        return (List<ResultEntity>) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(dao,
                new ExtractDataDaoJpa$TransactionalClosure(state), s_getAllResultsPagedExecution);
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ExtractDataDaoJpa.java", ExtractDataDaoJpa.class);
        s_getAllResultsPagedExecution = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "getAllResultsPaged",
                "com.elverel.domain.extractdata.storage.jpa.ExtractDataDaoJpa", "long:int", "startId:pageSize",
                "", "java.util.List"), 41);
    }
}
