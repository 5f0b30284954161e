package com.elverel.model.workgroup.jpa;

import com.vallalor.core.config.IAppConfig;
import com.vallalor.siteisolation.NotSiteIsolated;
import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.dao.IHttpRequestModifyDao;
import com.elverel.model.workgroup.HttpRequest;
import com.elverel.model.workgroup.dao.IHttpRequestDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TemporalType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Description:
 * <p>
 * HttpRequestDaoJpa implements persisting http requests for server.  It does it
 * in a threaded/async way by batching and draining from a queue (BlockingQueue) to
 * persist.  So to the requests coming in to vizql-server nothing about the blocking
 * queue should delay the processing coming from vizql-server.
 * <p>
 */
@Repository
public class HttpRequestDaoJpa
        extends
            BaseDaoJpa<HttpRequest>
        implements
            IHttpRequestDao,
            IHttpRequestModifyDao {
    /**
     * Key used to find out if and how many threads should be used to log http_requests data
     */
    private static final String LOGGING_THREADS_CONFIG_KEY = "vizqlserver.httprequests.logging.threads";

    private static final String GET_QUERY_STRING = "SELECT id FROM http_requests WHERE created_at < ?1";
    private static final String DELETE_QUERY_STRING = "DELETE FROM http_requests WHERE created_at < ?1";

    private static final int HTTP_REQ_FIELD_LENGTH = 255;
    private static final int HTTP_REQ_QUEUE_LENGTH = 1000;
    /**
     * Must equal the number of columns listed in buildInsertStatement and the number of values
     * added in formatInsertValues, which is 19. Parameter ordinals are counted in steps of this
     * size.
     */
    private static final int HTTP_REQ_COL_SIZE = 19;

    private Logger m_logger = LoggerFactory.getLogger(HttpRequestDaoJpa.class);
    private final BlockingQueue<List<Object>> m_queue = new LinkedBlockingQueue<List<Object>>(
            HTTP_REQ_QUEUE_LENGTH);
    /**
     * Stays null while logging is disabled. persist and shutDown both test it.
     */
    private ExecutorService m_executor = null;
    private final IAppConfig m_app;
    private static final String SHUTDOWN_REQUEST = new String("shutdown");

    private static boolean isShutdownRequest(List<Object> lst) {
        return !lst.isEmpty() && lst.get(0) == SHUTDOWN_REQUEST;
    }

    @Autowired
    public HttpRequestDaoJpa(IAppConfig app) {
        super(HttpRequest.class);
        m_app = app;
    }

    /**
     * This method will check configuration and set-up the thread that will handle http requests
     * incoming.  It uses a thread pool of one (1) and executes a thread that will block until
     * something is coming.  The thread when taking/draining from the blocking queue will perform
     * the insert to the DB.
     */
    @PostConstruct
    protected void postInjectionInitialization() {
        // Only zero versus non-zero matters here. Any other value, including one above 1 or below
        // 0, starts exactly one thread.
        int threads = m_app.getInt(LOGGING_THREADS_CONFIG_KEY);
        if (0 == threads) {
            m_logger.info("http_request logging is disabled; " + LOGGING_THREADS_CONFIG_KEY
                    + "= 0, or is not present in the yml file.");
        } else {
            m_executor = Executors.newFixedThreadPool(1);
            // Executes thread forever to pull from a queue data to be persisted into the DB
            // aynchronously.
            m_executor.execute(new InsertHttpRequestsRunner(m_entityManager));
            m_logger.info("http_request logging is enabled");
        }
    }

    /**
     * This method will take care of the thread shutting down, basically the object
     * will invoke this when the app is shutting down, this is called by Spring lifecycle.
     */
    @PreDestroy
    protected void shutDown() {
        if (null == m_executor) {
            return;
        }

        // send a shutdown message to the httpRequest persist thread
        final List<Object> listToPersist = new ArrayList<>();
        listToPersist.add(SHUTDOWN_REQUEST);
        // offer does not block. If the queue already holds 1000 lists, the stop message is dropped
        // and the thread is ended only by the interrupt from shutdownNow below.
        m_queue.offer(listToPersist);
        m_executor.shutdown();
        try {
            // Gives the thread up to one second to insert what it has drained and exit before it
            // is interrupted. Rows still queued after the second wait are not written.
            if (!m_executor.awaitTermination(1, TimeUnit.SECONDS)) {
                // shutdown now for tasks that is capable of responding to being cancelled
                m_executor.shutdownNow();
                m_executor.awaitTermination(1, TimeUnit.SECONDS);
            }
            m_logger.info("Executor service shutdown successfully.");
        } catch (InterruptedException iex) {
            // Restores the caller's interrupted status after the wait was cut short, then forces
            // the pool down.
            Thread.currentThread().interrupt();
            m_executor.shutdownNow();
            m_logger.error("Executor service did not shutdown in a timely fashion.");
        }
    }

    /**
     * This method will queue http request data to be persisted into the DB.  A separate
     * thread collects the queued values and as it gets them it will build the inserts
     * to data base in a multi-line insert, this thread will lock on a wait to the mediator queue.
     * In subsequent loops of data coming in, this thread will drain the queue including as many
     * elements in the queue and buffer it to persist to database.  Thus it will do multi-line
     * or size-defined bulk-like inserts to the database.
     */
    @Override
    public void persist(HttpRequest httpRequest) {
        // With logging disabled, requests are ignored without any message.
        if (null == m_executor) {
            return;
        }

        // Any exception while formatting the request is logged and swallowed, so persist never
        // throws to the caller.
        try {
            List<Object> listToPersist = formatInsertValues(httpRequest);
            // Never blocks the request thread. When 1000 lists are already waiting, this request
            // is dropped and only an error is logged.
            if (!m_queue.offer(listToPersist)) {
                m_logger.error("failed to log http_request to database.");
            }
        } catch (Exception e) {
            m_logger.error("failed to log http_request to database.", e);
        }
    }


    /*
     * The order of these parameters must stay consistent with the order of the columns in
     * buildInsertStatement below.
     */
    private static List<Object> formatInsertValues(HttpRequest httpReq) {
        List<Object> listToPersist = new ArrayList<Object>(HTTP_REQ_COL_SIZE);

        listToPersist.add(returnDbValue(httpReq.getController()));
        listToPersist.add(returnDbValue(httpReq.getAction()));
        listToPersist.add(returnDbValue(httpReq.getHttpReferer()));
        listToPersist.add(returnDbValue(httpReq.getHttpUserAgent()));
        listToPersist.add(returnDbValue(httpReq.getHttpRequestUri()));
        listToPersist.add(returnDbValue(httpReq.getRemoteIp()));
        // A missing timestamp is stored as the time of queuing, not left null. The same applies to
        // completed_at below.
        listToPersist.add(returnDbValue(httpReq.getCreatedAt(), new Date()));
        listToPersist.add(returnDbValue(httpReq.getSessionId()));
        listToPersist.add(returnDbValue(httpReq.getCompletedAt(), new Date()));
        // Missing numbers are stored as 0. Missing strings and other objects are stored as null.
        listToPersist.add(returnDbValue(httpReq.getPort(), 0));
        listToPersist.add(returnDbValue(httpReq.getUserId(), 0));
        listToPersist.add(returnDbValue(httpReq.getWorker()));
        listToPersist.add(returnDbValue(httpReq.getUserIp()));
        listToPersist.add(returnDbValue(httpReq.getVizqlSession()));
        listToPersist.add(returnDbValue(httpReq.getSiteId(), 0));
        listToPersist.add(returnDbValue(httpReq.getCurrentSheet()));
        listToPersist.add(returnDbValue(httpReq.getUserCookie()));
        listToPersist.add(returnDbValue(httpReq.getStatus(), 0));
        listToPersist.add(returnDbValue(httpReq.getFlagsUsed(), 0));

        return listToPersist;
    }

    /**
     * This method will build up a pre-formated string for the pattern on the INSERT
     * into the DB.  It will be a multiple of the HTTP_REQ_COL_SIZE
     *
     * @param numberOfRows - are the number of rows that are going in the same string
     * @return String which is the values pattern for multi-line insert - so to send to DB for setting
     * each value - again it is dependent on static variable HTTP_REQ_COL_SIZE
     */
    private static String buildInsertStatement(int numberOfRows) {

        StringBuilder queryStr = new StringBuilder(
                "INSERT INTO http_requests ("
                + "controller, action, http_referer, http_user_agent, http_request_uri, remote_ip, created_at, session_id, completed_at, port, user_id, worker, "
                + "user_ip, vizql_session, site_id, currentsheet, user_cookie, status, flags_used" + ") VALUES ");
        // Ordinals start at 1, as JPA positional parameters do.
        int index = 1;
        // Every row but the last is followed by ", ". With 2 rows this gives "(?1, ..., ?19),
        // (?20, ..., ?38);". Callers pass at least 1. A value of 0 would still produce one row of
        // placeholders.
        for (int i = 0; i < numberOfRows -1; i++) {
            queryStr.append(buildInsertClause(index, HTTP_REQ_COL_SIZE));
            queryStr.append(", ");
            index += HTTP_REQ_COL_SIZE;
        }

        queryStr.append(buildInsertClause(index, HTTP_REQ_COL_SIZE));
        queryStr.append(";");

        return queryStr.toString();
    }

    /**
     * This method checks it value is not null, if this happens it is going to be inserting
     * a null in the db
     *
     * @param value - Object to return, may be <code>null</code>
     * @return Object - If it is <code>null</code> it will return <code>null</code>
     */
    private static Object returnDbValue(Object value) {
        return returnDbValue(value, null);
    }

    private static Object returnDbValue(Object value, Object defaultValue) {
        if (value == null) {
            return defaultValue;
        }

        // Strings longer than 255 characters are cut, so a 300-character URI is stored as its
        // first 255 characters. Shorter strings pass through unchanged.
        if (value instanceof String) { // limiting string fields length to 255 chars
             return value.toString().substring(0, Math.min(value.toString().length(), HTTP_REQ_FIELD_LENGTH));
        } else {
             return value;
        }
    }

    /*
     * buildInsertClause builds the numbered parameter placeholders for one row of the insert clause
     */
    private static String buildInsertClause(int index, int size) {
        StringBuilder insertClause = new StringBuilder();
        insertClause.append("(?");
        // Appends the ordinal then ", ?" for all but the last column, then closes with the last
        // ordinal. buildInsertClause(20, 19) gives "(?20, ?21, ..., ?38)".
        for (int i = 0; i < size - 1; i++) {
            insertClause.append(index + i);
            insertClause.append(", ?");
        }
        insertClause.append(index + size - 1);
        insertClause.append(")");

        return insertClause.toString();
    }

    /*
     * setParametersInsertClause needs to set all the field values in the insert clause
     */
    private static void setParametersInsertClause(
            int index,
            int size,
            List<Object> lst,
            Query insertQuery,
            Logger logger) {

        // The list must hold at least size values in column order, or the index runs past the end
        // of the array.
        Object[] objArray = lst.toArray(new Object[lst.size()]);
        for (int i = 0; i < size; i++) {
            insertQuery.setParameter(index + i, objArray[i]);
        }
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @NotSiteIsolated
    @SuppressWarnings("JpaQuerySignatureInspection") // ignore createNativeQuery reporting incorrectly
    public List<Integer> getIdsCreatedBefore(long createTime) {
        Query query = m_entityManager.createNativeQuery(GET_QUERY_STRING);
        // The cutoff is given in epoch milliseconds and bound as a timestamp. Rows created
        // strictly before it match.
        query.setParameter(1, new java.sql.Date(createTime), TemporalType.TIMESTAMP);
        @SuppressWarnings("unchecked")
        final List<Object> ids = (List<Object>) query.getResultList();
        final List<Integer> result = new ArrayList<Integer>();
        for (Object id : ids) {
            // The cast assumes the driver returns each id as an Integer. Any other type throws
            // ClassCastException.
            result.add((Integer) id);
        }
        return result;
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
    @NotSiteIsolated
    @SuppressWarnings("JpaQuerySignatureInspection") // ignore createNativeQuery reporting incorrectly
    public int deleteIfCreatedBefore(long createTime) {
        Query query = m_entityManager.createNativeQuery(DELETE_QUERY_STRING);
        query.setParameter(1, new java.sql.Date(createTime), TemporalType.TIMESTAMP);
        return query.executeUpdate();
    }

    /**
     * Description:
     * <p>
     * This method builds a list of sheets with the load times they experienced, split by whether
     * the load used materialized views.  A load 'uses' materialized views when its flags_used
     * value lies between the floor and the ceiling. Each sheet finds the overall time it took
     * it to load, from querying the database for time started and time finished load.
     * <p>
     * @param siteId - Not used by the query.
     * @param floor - A bit mask used to indicate what bits for the flags_used column to look
     *         at.
     * @param ceiling - A bit mask used to indicate what bits for the flags_used column to look
     *         at.
     * @param earliestCreatedAt - Earliest created at date to limit data processed
     * (i.e limit complete page load info by when it occured); null returns an empty list
     * @param maxResults - Optional max number of results to return
     * @return List<Object[]> - each term is (currentsheet, usedMaterializedViews, avgSheetLoad,
     * loadCount, siteName)
     */
    @Override
    public List computeMaterializedViewsBenefits(
            Integer siteId,
            Long floor,
            Long ceiling,
            Date earliestCreatedAt,
            Integer maxResults) {

        // With no start date, no query is run and the result is empty.
        if(earliestCreatedAt == null)
            return new ArrayList<Object[]>();

        //For each currentSheet involved in an http_request that affects materialized views,
        //we assign all show and bootstrapSession calls rank from earliest to latest
        //such that each sheet+vizql_session+(show or bootstrapSession?) pair is given a unique
        //rank identifying it. We then collect the created_at timestamps for the
        //rank 1 bootstrapSession and rank 1 action.
        final String innerQueryString = "SELECT site_id, currentsheet,   CASE WHEN flags_used > :floor AND flags_used < :ceiling then 1 else 0 END     AS usedMaterializedViews,   REGEXP_REPLACE(vizql_session, :vizqlSessionSuffix, :emptyString)     AS normalized_vizql_session,   action,   created_at,   completed_at,   ROW_NUMBER() OVER(     PARTITION BY       REGEXP_REPLACE(vizql_session, :vizqlSessionSuffix, :emptyString),       action   ORDER BY h.created_at ASC) AS rank FROM http_requests h WHERE currentsheet <> :emptyString   AND h.action in( :showActionString, :bootActionString )   AND h.created_at >= :earliestAt AND currentsheet IN   (select distinct currentsheet from http_requests    where flags_used > :floor AND flags_used < :ceiling) ";

        //For each groups (by sheet_id and used_mvs and normalized_vizql_session) with a
        //unique rank-1 bootstrap and rank 1 action we get the page_load_elapsed from the
        //rank 1 pair, we aggregage over it and return the results.
        final String queryString = String.format("SELECT currentsheet, " +
                "usedMaterializedViews, " +
                "AVG(page_load_elapsed), "+
                "COUNT(currentsheet), "+
                "sites.name "+
                "FROM (" +
                "   SELECT site_id, currentsheet, "+
                "    CASE WHEN MAX(usedMaterializedViews)=1 THEN TRUE ELSE FALSE END AS usedMaterializedViews, "+
                "    EXTRACT (EPOCH FROM age(MAX(completed_at), MIN(created_at))) AS page_load_elapsed"+
                "   FROM ( %s"+
                "   ) partioned_http_requests"+
                "   WHERE (action, rank) in ((:showActionString, 1), (:bootActionString, 1))"+
                "   GROUP BY normalized_vizql_session, currentsheet, site_id"+
                "   HAVING COUNT(*) FILTER (WHERE ACTION = :showActionString) = 1"+
                "     AND COUNT(*) FILTER (WHERE ACTION = :bootActionString) = 1 "+
                ") s INNER JOIN sites ON s.site_id = sites.id group by s.currentsheet, s.usedMaterializedViews, sites.name ",
                innerQueryString);

        // Strips the suffix from vizql_session values to normalize them
        final String vizqlSessionSuffix = "-[0-9]+:[0-9]+";
        // The match is strict: flags_used must be greater than floor and less than ceiling. The
        // session regex removes a trailing "-<digits>:<digits>", so "abc-12:3" and "abc-7:1" fall
        // into the same group "abc". Only groups with exactly one first show and one first
        // bootstrapSession are averaged.
        Query q = m_entityManager.createNativeQuery(queryString)
            .setParameter("earliestAt", earliestCreatedAt)
            .setParameter("floor", floor)
            .setParameter("ceiling", ceiling)
            .setParameter("vizqlSessionSuffix", vizqlSessionSuffix)
            .setParameter("emptyString", "")
            .setParameter("showActionString", "show")
            .setParameter("bootActionString", "bootstrapSession");

        // With no limit given, at most 10000 rows are returned.
        int maxResultsVal = maxResults == null ? 10000 : maxResults;
        q.setMaxResults(maxResultsVal);

        return (List<Object[]>) q.getResultList();
    }

    /**
     * Description:
     * <p>
     * This method builds a list of (viewId, usesMv, loadTimeSecs)
     * <p>
     * @param floor - A bit mask used to indicate what bits for the flags_used column to look
     *                at.
     * @param ceiling - A bit mask used to indicate what bits for the flags_used column to look
     *                at.
     * @param viewIds - List of viewIds to limit to
     * @param earliestCreatedAt - Optional earliest created at date to limit data processed.
     *  Null indicates no limit.
     * @return List<Object[]> - each term is (view_id, usedMaterializedViews (boolean), avgSheetLoad (seconds),
     *                         loadCount)
     */
    @Transactional(readOnly = true,noRollbackFor = Exception.class)
    @Override
    public List<Object[]> computeMaterializedViewsBenefitsForViews(
        Long floor,
        Long ceiling,
        List<Integer> viewIds,
        Date earliestCreatedAt
    ) {
        // Adding an empty string for the filters in case earliestCreatedAt is not specified.
        final String dateFilterClause = earliestCreatedAt == null ? "" : "AND h.created_at >= :earliestAt ";

        //For each view involved in an http_request that affects materialized views,
        //we assign all show and bootstrapSession calls rank from earliest to latest
        //such that each view_id+vizql_session+(show or bootstrapSession) triple is given a unique
        //rank identifying it.
        final String inneryQueryString  = String.format("SELECT v.id as view_id, h.site_id,   CASE WHEN h.flags_used > :floor AND h.flags_used < :ceiling then 1 else 0 END     AS usedMaterializedViews,   REGEXP_REPLACE(h.vizql_session, :vizqlSessionSuffix, :emptyString)     AS normalized_vizql_session,   h.action,   h.created_at,   h.completed_at,   ROW_NUMBER() OVER(PARTITION BY     REGEXP_REPLACE(h.vizql_session, :vizqlSessionSuffix, :emptyString),     h.action     ORDER BY h.created_at ASC) AS rank FROM http_requests h INNER JOIN (   SELECT id,     CONCAT(split_part(repository_url, '/', 1), '/',       split_part(repository_url, '/', 3)) sheet_url   FROM views   WHERE id in (:viewIds) ) v ON h.currentsheet = v.sheet_url WHERE h.action IN ( :showActionString, :bootActionString )   %s ",dateFilterClause);

        //For each group with a rank-1 bootstrap and rank-1 action we get the
        //page_load_elapsed from the rank-1 triplet
        //we aggregage over it and return the results.
        final String queryString = String.format("SELECT view_id, usedMaterializedViews, "+
                "AVG(page_load_elapsed), "+
                "count(view_id) "+
                "FROM ("+
                "   SELECT view_id, site_id, "+
                "    CASE WHEN MAX(usedMaterializedViews)=1 THEN TRUE ELSE FALSE END AS usedMaterializedViews, "+
                "    EXTRACT (EPOCH FROM age(MAX(completed_at), MIN(created_at))) AS page_load_elapsed"+
                "   FROM ( %s ) partioned_http_requests"+
                "   WHERE (action, rank) in ((:showActionString, 1), (:bootActionString, 1))"+
                "   GROUP BY normalized_vizql_session, site_id, view_id"+
                "   HAVING COUNT(*) FILTER (WHERE ACTION = :showActionString) = 1"+
                "     AND COUNT(*) FILTER (WHERE ACTION = :bootActionString) = 1 "+
                ") s group by s.view_id, s.usedMaterializedViews, s.site_id ",inneryQueryString);

        // Strips the suffix from vizql_session values to normalize them
        final String vizqlSessionSuffix = "-[0-9]+:[0-9]+";

        Query q = m_entityManager.createNativeQuery(queryString)
                .setParameter("floor", floor)
                .setParameter("ceiling", ceiling)
                .setParameter("vizqlSessionSuffix", vizqlSessionSuffix)
                .setParameter("emptyString", "")
                .setParameter("showActionString", "show")
                .setParameter("bootActionString", "bootstrapSession")
                .setParameter("viewIds", viewIds);

        // The parameter is bound only when the date clause was added to the query. Binding a name
        // that is absent from the query makes JPA throw.
        if(earliestCreatedAt != null)
            q.setParameter("earliestAt", earliestCreatedAt);

        return (List<Object[]>) q.getResultList();
    }

    final class InsertHttpRequestsRunner implements Runnable {
        // drain up to 100 entries per run
        private static final int HTTP_REQ_DRAIN_CAPACITY = 100;
        private EntityManager m_entityManager;
        private Logger m_logger = LoggerFactory.getLogger(HttpRequestDaoJpa.class);

        private InsertHttpRequestsRunner(EntityManager em) {
            this.m_entityManager = em;
        }

        @Override
        public void run() {
           boolean shutdown = false;
           List<List<Object>> listOfListsToPersist = new ArrayList<List<Object>>();
            do {
                listOfListsToPersist.clear();
                // Once shutdown is set, take() is skipped, because it would block on an empty
                // queue.
                if (!shutdown) { // we haven't got a shutdown message yet
                    // check if we have a new thing coming
                    try {
                        List<Object> listToPersist = m_queue.take();
                        // Only the list queued by shutDown counts as the stop message, so the
                        // thread ends here without draining or inserting what is still queued
                        // behind it.
                        if (isShutdownRequest(listToPersist)) {
                            break; // break out of the loop
                        }
                        listOfListsToPersist.add(listToPersist);
                    } catch (InterruptedException iex) {
                        // An interrupt, for example from shutdownNow, does not stop the loop at
                        // once. Later passes skip take() and only drain, and the loop breaks on
                        // the first pass that finds the queue empty.
                        shutdown = true;
                    }
                }
                try {
                    boolean performInsert = false;
                    // Takes at most 100 more lists without blocking, so one statement carries up
                    // to 101 rows, or 101 * 19 = 1919 parameters.
                    m_queue.drainTo(listOfListsToPersist, HTTP_REQ_DRAIN_CAPACITY);
                    if (!listOfListsToPersist.isEmpty()) {
                        for (List<Object> lst : listOfListsToPersist) {
                            if (isShutdownRequest(lst)) {
                                shutdown = true;
                            } else {
                            performInsert = true;
                        }
                        }
                        // Inserts only when the drained batch holds at least one real row. A batch
                        // made only of stop messages just sets shutdown.
                        if (performInsert) {
                            // shutdown messages carry no row values
                            listOfListsToPersist.removeIf(lst -> isShutdownRequest(lst));
                            // stamp the insert string with the number of elements drained form the BlockingQueue
                            int drainedElements = listOfListsToPersist.size();
                            // The row count must come after the stop messages are removed, or the
                            // statement would have more placeholders than values are set for.
                            String insertString = buildInsertStatement(drainedElements);
                            insert(insertString, listOfListsToPersist);
                        }
                    } else {
                        if (shutdown) {
                            break; // break out if we don't have any requests left
                        }
                    }
                } catch (Exception ex) {
                    // The failed batch is dropped and not retried. The thread keeps running unless
                    // a stop has already been seen.
                    m_logger.error(
                            "Error trying to insert into http_requests table.  Failing to record "
                                    + listOfListsToPersist.size() + " requests.",
                            ex);
                    if (shutdown) {
                        break; // break out if we don't have any requests left
                    }
                }
           } while(true);
            // We are out of the loop as we received a shutdown message
            m_logger.info("Shutting down http_request logging thread.");
            // reset the interrupted flag
            if(shutdown) {
            // Restores the interrupted status that was cleared when take() threw, so the pool
            // thread still sees it.
            Thread.currentThread().interrupt();
           }
        }

        @Transactional(rollbackFor = Exception.class, propagation = Propagation.REQUIRED)
        @NotSiteIsolated
        @SuppressWarnings("JpaQuerySignatureInspection") // ignore createNativeQuery reporting queryStr as incorrectly being a lower case class name
        private void insert(String queryStr, List<List<Object>> listOfListsToPersist) throws Exception {
            // Uses the EntityManager handed to the runner at construction, not a new one per
            // batch.
            Query insertQuery = this.m_entityManager.createNativeQuery(queryStr);
            int startParameterOrdinal = 1;
            // Each row takes the next block of 19 ordinals, matching the placeholders from
            // buildInsertStatement: row 1 uses 1..19, row 2 uses 20..38.
            for (List<Object> lst : listOfListsToPersist) {
                setParametersInsertClause(
                        startParameterOrdinal,
                        HTTP_REQ_COL_SIZE,
                        lst,
                        insertQuery,
                        this.m_logger);

                // increase the number of parameters by the number of columns per row
                startParameterOrdinal += HTTP_REQ_COL_SIZE;
            }
            insertQuery.executeUpdate();
        }
    }
}
