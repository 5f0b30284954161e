/*
 * Repository for extract_sessions rows. It offers one lookup by guid, worker and type, one query
 * for workers with stale sessions, and several batched native DELETEs that return the ids they
 * removed. The two read methods go through a chain: the public method builds a join point,
 * TransactionLoggerAspect receives a Tx closure, the closure calls an aroundBody1 helper that runs
 * Spring's transaction advice, and that advice runs a Body closure whose aroundBody0 helper
 * executes the query. The batched deletes delete at most batchSize rows per call. They skip rows
 * locked by other transactions, so concurrent cleaners do not wait on each other.
 */
package com.elverel.domain.extracts.storage.extract.jpa;

import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.extracts.storage.IExtractSession;
import com.elverel.domain.extracts.storage.extract.dao.IExtractSessionDao;
import com.elverel.domain.extracts.storage.extract.entity.ExtractSessionEntity;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Query;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.hibernate.query.NativeQuery;
import org.joda.time.DateTime;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Repository
public class ExtractSessionDaoJpa extends BaseDaoJpa<ExtractSessionEntity> implements IExtractSessionDao {
    /**
     * Static join point descriptors for findBySession and getDatedHosts, filled once during class
     * initialization and passed to Factory.makeJP and to the transaction advice on every call.
     */
    private static JoinPoint.StaticPart findBySessionJoinPoint;
    private static JoinPoint.StaticPart getDatedHostsJoinPoint;

    protected ExtractSessionDaoJpa() {
        super(ExtractSessionEntity.class);
    }

    /**
     * Given a sessionGuid, a workerName and a sessionType, it will return the extractSession with the matching values, or null if not found.
     * @param sessionGuid String value to match for sessionGuid
     * @param workerName String value to match for workerName
     * @param sessionType SessionType Enum value to match for the sessionType property
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public ExtractSessionEntity findBySession(String sessionGuid, String workerName, IExtractSession.SessionType sessionType) {
        // Packs the call's target and arguments into a join point. The TransactionLoggerAspect
        // closure below carries that join point together with the same arguments.
        JoinPoint joinPoint = Factory.makeJP(findBySessionJoinPoint, this, this, new Object[]{sessionGuid, workerName, sessionType});
        // woven: transaction logging wraps the transactional body
        return (ExtractSessionEntity) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new ExtractSessionDaoJpa$FindBySessionTxClosure(new Object[]{this, sessionGuid, workerName, sessionType, joinPoint})
                        .linkClosureAndJoinPoint(69648));
    }

    @Override
    public List<Integer> deleteBySessionGuidSuffix(String sessionGuidSuffix, String workerName, IExtractSession.SessionType sessionType, int batchSize) {
        // Flushes pending entity changes first, because the native DELETE runs directly in the
        // database and would not see unflushed inserts or updates.
        m_entityManager.flush();
        // SUBSTRING with the POSIX pattern '-.*' returns the guid from its first hyphen to the
        // end: "a1b2-node7" yields "-node7", so sessionGuidSuffix must include the leading hyphen.
        // A guid without a hyphen yields NULL and never matches. The inner SELECT orders by id,
        // skips rows another transaction has locked and caps the batch, and RETURNING id gives the
        // caller the removed ids.
        final Query query =
                m_entityManager.createNativeQuery("DELETE FROM extract_sessions WHERE id IN (" +
                        "SELECT id FROM extract_sessions WHERE " +
                        "   session_type = :sessionType AND " +
                        "   worker_name = :workerName AND " +
                        "   SUBSTRING(session_guid FROM '-.*') = :sessionGuidSuffix " +
                        "ORDER BY id FOR UPDATE SKIP LOCKED LIMIT :batchSize " +
                        ") RETURNING id");

        // session_type holds the enum name, so the type is bound as text rather than as the enum
        // object.
        query.setParameter("sessionType", sessionType.toString());
        query.setParameter("workerName", workerName);
        query.setParameter("sessionGuidSuffix", sessionGuidSuffix);
        query.setParameter("batchSize", batchSize);

        return query.getResultList();
    }

    @Override
    public List<Integer> deleteBySessionGuidSuffixExceptionList(List<String> sessionGuids, String sessionGuidSuffix, String workerName, IExtractSession.SessionType sessionType, int batchSize) {
        // A null or empty exclusion list exempts no session, so every matching session is deleted.
        if (sessionGuids == null || sessionGuids.isEmpty()) {
            return deleteBySessionGuidSuffix(sessionGuidSuffix, workerName, sessionType, batchSize);
        }

        m_entityManager.flush();
        // Same selection as deleteBySessionGuidSuffix, plus a NOT EXISTS over the unnested guid
        // array that spares any session whose full guid is in the list.
        final Query query = m_entityManager.createNativeQuery("DELETE FROM extract_sessions WHERE id IN ( " +
                "SELECT id FROM extract_sessions ex WHERE " +
                "   ex.session_type = :sessionType AND " +
                "   ex.worker_name = :workerName AND " +
                "   SUBSTRING(ex.session_guid FROM '-.*') = :sessionGuidSuffix AND " +
                "   NOT EXISTS (SELECT 1 FROM unnest(ARRAY[CAST(:sessionGuids AS text[])]) as sessionGuid " +
                "               WHERE sessionGuid = ex.session_guid) " +
                "ORDER BY id FOR UPDATE SKIP LOCKED LIMIT :batchSize " +
                ") RETURNING id");

        query.setParameter("sessionType", sessionType.toString());
        query.setParameter("workerName", workerName);
        query.setParameter("sessionGuidSuffix", sessionGuidSuffix);
        // Builds a PostgreSQL array literal for the text[] cast: ["a-x", "b-x"] becomes
        // "{a-x,b-x}".
        String sessionGuidsStr = sessionGuids.stream().collect(Collectors.joining(",", "{", "}"));
        query.setParameter("sessionGuids", sessionGuidsStr);
        query.setParameter("batchSize", batchSize);

        return query.getResultList();
    }

    @Override
    public int deleteAllCreatedBeforeDBStart() {
        m_entityManager.flush();
        // pg_postmaster_start_time() is a timestamptz; AT TIME ZONE 'UTC' turns it into a plain
        // UTC timestamp to compare with created_at. The query removes every session created before
        // the database server last started, with no batch limit.
        final Query query = m_entityManager.createNativeQuery("DELETE FROM extract_sessions " +
                "WHERE created_at < pg_postmaster_start_time() AT TIME ZONE 'UTC' ");
        // Registers ExtractSessionEntity on the Hibernate native query before it runs;
        // executeUpdate returns the number of rows deleted.
        NativeQuery nativeQuery = query.unwrap(NativeQuery.class);
        nativeQuery.addEntity(ExtractSessionEntity.class);
        return query.executeUpdate();
    }

    /**
     * @param intervalInDays int value representing the days to look into the past
     * @return all hosts with extract sessions older than intervalInDays
     */
    @Override
    @Transactional(readOnly = true, noRollbackFor = Exception.class)
    public List<String> getDatedHosts(int intervalInDays, IExtractSession.SessionType sessionType) {
        // The int argument is boxed with Conversions.intObject so it can travel in the Object[]
        // join point and closure state.
        JoinPoint joinPoint = Factory.makeJP(getDatedHostsJoinPoint, this, this, Conversions.intObject(intervalInDays), sessionType);
        return (List) TransactionLoggerAspect.aspectOf().trackLongRunningTransaction(
                new ExtractSessionDaoJpa$GetDatedHostsTxClosure(new Object[]{this, Conversions.intObject(intervalInDays), sessionType, joinPoint})
                        .linkClosureAndJoinPoint(69648));
    }


    /**
     * Deletes extract sessions whose worker is in the given list of hosts, up to batchSize.
     */
    @Override
    public List<Integer> deleteExtractSessionWithHosts(List<String> hosts, int batchSize) {
        // The hosts list is bound to one named parameter and expanded into the IN list; there is
        // no flush here, unlike the suffix deletes.
        final Query query = m_entityManager.createNativeQuery("DELETE FROM extract_sessions WHERE id IN " +
                        "(SELECT id FROM extract_sessions WHERE " +
                        "   worker_name IN (:hosts) " +
                        "ORDER BY id FOR UPDATE SKIP LOCKED LIMIT :batchSize )" +
                        "RETURNING id");
        query.setParameter("hosts", hosts);
        query.setParameter("batchSize", batchSize);
        return query.getResultList();
    }

    /**
     * Deletes old extract sessions up to batchSize
     *
     * @param intervalInHours how many hours ago counts as too old
     * @param sessionType     session type to delete
     * @param batchSize       the current amount of extract sessions to be deleted in a batch
     * @return the deleted session ids
     */
    @Override
    public List<Integer> deleteOldExtractSessions(int intervalInHours, IExtractSession.SessionType sessionType, int batchSize) {
        // The cutoff is computed in the JVM clock, not the database's: with intervalInHours = 24,
        // a call made at 10:00 deletes rows of that type whose created_at is earlier than 10:00
        // the previous day.
        return m_entityManager.createNativeQuery(
                "DELETE FROM extract_sessions WHERE id IN (" +
                    " SELECT id FROM extract_sessions WHERE" +
                    "    session_type = :sessionType AND" +
                    "    created_at < :createdBefore" +
                    " ORDER BY id FOR UPDATE SKIP LOCKED LIMIT :batchSize " +
                ")RETURNING id")
                .setParameter("sessionType", sessionType.toString())
                .setParameter("createdBefore", new DateTime().minusHours(intervalInHours).toDate())
                .setParameter("batchSize", batchSize)
                .getResultList();
    }

    /**
     * Innermost step of findBySession: the JPQL binds ?1 to the guid, ?2 to the session type and
     * ?3 to the worker name, so the arguments are passed in that order rather than the method's
     * parameter order.
     */
    static final ExtractSessionEntity findBySession_aroundBody0(ExtractSessionDaoJpa ajc$this, String sessionGuid, String workerName, IExtractSession.SessionType sessionType, JoinPoint joinPoint) {
        return ajc$this.queryForSingleResult("SELECT es FROM ExtractSessionEntity es WHERE " + "es.sessionGuid = ?1 AND es.sessionType = ?2 AND es.workerName = ?3", sessionGuid, sessionType, workerName);
    }

    /**
     * Runs Spring's AnnotationTransactionAspect around advice with a Body closure. The read-only
     * transaction therefore begins before the query runs and ends after it returns.
     */
    static final ExtractSessionEntity findBySession_aroundBody1(ExtractSessionDaoJpa ajc$this, String sessionGuid, String workerName, IExtractSession.SessionType sessionType, JoinPoint joinPoint) {
        return (ExtractSessionEntity) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new ExtractSessionDaoJpa$FindBySessionBodyClosure(new Object[]{ajc$this, sessionGuid, workerName, sessionType, joinPoint}), findBySessionJoinPoint);
    }

    static final List getDatedHosts_aroundBody0(ExtractSessionDaoJpa ajc$this, int intervalInDays, IExtractSession.SessionType sessionType, JoinPoint joinPoint) {
        // date_trunc cuts the cutoff back to midnight: with intervalInDays = 3 and a call made
        // partway through a day, only sessions created before the start of the day three days
        // earlier count. DISTINCT returns each worker name once.
        String queryString = "SELECT DISTINCT worker_name FROM extract_sessions WHERE created_at < " + "date_trunc('day', now() - interval '" + intervalInDays + " day')";

        // A null sessionType leaves out the type filter, so stale sessions of every type are
        // considered.
        if (sessionType != null) {
            queryString += " AND session_type = '" + sessionType + "'";
        }

        return ajc$this.m_entityManager.createNativeQuery(queryString).getResultList();
    }

    /**
     * Wraps the getDatedHosts query body in Spring's transaction advice; the day count is boxed
     * again for the Body closure's state array.
     */
    static final List getDatedHosts_aroundBody1(ExtractSessionDaoJpa ajc$this, int intervalInDays, IExtractSession.SessionType sessionType, JoinPoint joinPoint) {
        return (List) AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(ajc$this, new ExtractSessionDaoJpa$GetDatedHostsBodyClosure(new Object[]{ajc$this, Conversions.intObject(intervalInDays), sessionType, joinPoint}), getDatedHostsJoinPoint);
    }

    /**
     * Fills both static join point fields from method signatures; the static block below calls it
     * during class initialization, before either read method can run.
     */
    private static void ajc$preClinit() {
        Factory factory = new Factory("ExtractSessionDaoJpa.java", ExtractSessionDaoJpa.class);
        findBySessionJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "findBySession", "com.elverel.domain.extracts.storage.extract.jpa.ExtractSessionDaoJpa", "java.lang.String:java.lang.String:com.elverel.domain.extracts.storage.IExtractSession$SessionType", "sessionGuid:workerName:sessionType", "", "com.elverel.domain.extracts.storage.extract.entity.ExtractSessionEntity"), 35);
        getDatedHostsJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDatedHosts", "com.elverel.domain.extracts.storage.extract.jpa.ExtractSessionDaoJpa", "int:com.elverel.domain.extracts.storage.IExtractSession$SessionType", "intervalInDays:sessionType", "", "java.util.List"), 114);
    }

    static {
        ajc$preClinit();
    }
}
