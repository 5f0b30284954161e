package com.elverel.domain.postgres.workers;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Background job that logs every non-idle row of pg_stat_activity and every row of pg_locks from
 * other backends, giving a snapshot of activity and locks at each run. On Online or Public it
 * deletes its own schedule instead and collects nothing.
 */
@Component
public class GetPostgresBackendInfoWorker extends AbstractWorker {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(GetPostgresBackendInfoWorker.class);
    private final IAppConfig m_app;
    private ISchedulingService m_schedulingService;
    private IAuthorizationService m_authorizationService;

    @PersistenceContext(unitName = "workgroup")
    protected EntityManager m_entityManager;


    @Autowired
    public GetPostgresBackendInfoWorker(IBackgroundJobService backgroundJobService, IInternationalizationService i18nService, IAppConfig app,
            ISchedulingService schedulingService, IAuthorizationService authorizationService) {
        super(backgroundJobService, i18nService);
        m_app = app;
        m_schedulingService = schedulingService;
        m_authorizationService = authorizationService;
    }

    @Override
    public boolean runIfSiteSuspended(Object... args) {
        // This job has no site, so the site-suspended path is never a valid entry and always
        // throws.
        throw new TableauRuntimeException(
                "Bad method call. GetPostgresBackendInfoWorker job should have no site associated with it.", new ServerStatusInfo(
                        new TableauErrorCode(-1406274975), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // Only the matching task type may queue this job; any other type throws
        // IllegalArgumentException before anything is queued.
        Preconditions.checkArgument(task.getType() == ITask.TaskType.GetPostgresBackendInfoTask, "Task type mismatch");
        m_backgroundJobService.queueJob(BackgroundJobType.GetPostgresBackendInfo);
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.GetPostgresBackendInfo;
    }

    @Override
    @Instrumented("worker.getPostgresBackendInfo.execute")
    @Trace(dispatcher = true, metricName = "worker.getPostgresBackendInfo.execute")
    public void execute(Object... args) throws Exception {
        // Both flags are read on every run, so a config change takes effect at the next execution.
        boolean isOnline = m_app.getBool("saas.enabled");
        boolean isPublic = m_app.getBool("public.enabled");
        String scheduleName = "Get Postgres Backend Info";

        // For Online and Public, this job should not run
        if (isOnline || isPublic) {
            S_LOGGER.info("Deleting schedule '" + scheduleName + "' for Online/Public");
            // The schedule is looked up by this exact name, so it must match the name the schedule
            // was registered under.
            deleteSchedule(scheduleName);
            return;
        }

        S_LOGGER.info("Database Monitor Logging: Started job to log pg_stat_activity and pg_locks");
        getActivityInfo();
        getLockInfo();

        S_LOGGER.info("Database Monitor Logging: Completed job to log pg_stat_activity and pg_locks");
    }

    /**
     * Deletion runs as the service process user because a background job has no calling user of
     * its own.
     */
    private void deleteSchedule(String scheduleName) {
        ISchedule schedule = m_schedulingService.findScheduleByName(scheduleName);
        m_schedulingService.deleteSchedule(m_authorizationService.getAuthenticatedServiceProcessUser(), schedule.getId());
    }

    void getActivityInfo() {
        // This initial value is always overwritten by the query result below.
        boolean isPosgres95OrBelow = true;
        // The query below checks to see if the column 'waiting' exists, and if it does, we know this is somewhat of an old version.
        String versionTestingQuery = "SELECT count(*) FROM information_schema.columns" +
                " WHERE table_catalog = 'workgroup' AND table_name = 'pg_stat_activity' AND column_name = 'waiting'";
        // count(*) comes back as a numeric type whose Java class depends on the driver, so it is
        // read through Number. A count of 1 means the 'waiting' column exists; 0 selects the newer
        // field list.
        isPosgres95OrBelow = ((Number) m_entityManager.createNativeQuery(versionTestingQuery).getSingleResult()).intValue() == 1;

        // The order of this list must match the selected column order, because queryAndLogInfo
        // labels the i-th result column with fields.get(i).
        List<String> fields = new ArrayList<>();
        // Older servers have a boolean 'waiting' column, and newer ones have wait_event_type and
        // wait_event in its place. Selecting a column the server lacks fails the whole query.
        if (isPosgres95OrBelow) {
            fields.add("datname");
            fields.add("pid");
            fields.add("usename");
            fields.add("application_name");
            fields.add("client_addr");
            fields.add("client_port");
            fields.add("backend_start");
            fields.add("xact_start");
            fields.add("query_start");
            fields.add("state_change");
            fields.add("waiting");
            fields.add("state");
            fields.add("query");
        } else {
            fields.add("datname");         //Name of the database this backend is connected to
            fields.add("pid");             //Process ID of this backend
            fields.add("usename");          //Name of the user logged into this backend
            fields.add("application_name"); //Name of the application connected to this backend
            fields.add("client_addr");      //IP address of the client connected to this backend
            fields.add("client_port");      //TCP port number that the client is using for communication
            fields.add("backend_start");    //Time when this process was started
            fields.add("xact_start");       //Time when this process' current transaction was started, or null if no transaction is active
            fields.add("query_start");      //Time when the currently active query was started, or if state is not active, when the last query was started
            fields.add("state_change");     //Time when the state was last changed
            fields.add("wait_event_type");  //The type of event for which the backend is waiting, if any; otherwise NULL.
            fields.add("wait_event");       //Wait event name if backend is currently waiting
            fields.add("state");            //Current overall state of this backend, e.g. active, idle in transaction
            fields.add("query");            //Text of this backend's most recent query
        }

        // build up the fields string
        StringBuilder select = new StringBuilder();
        // Commas go only between entries, e.g. [pid, state] becomes "CAST(pid AS text), CAST(state
        // AS text)".
        boolean first = true;
        for (String field: fields) {
            if (!first) {
                select.append(", ");
            }
            else {
                first = false;
            }

            // Casting every column to text gives one string form for addresses, timestamps and
            // numbers alike, so logging needs no per-type handling.
            select.append("CAST(").append(field).append(" AS text)");
        }

        // Idle backends are skipped, and this job's own backend is excluded so the monitoring
        // query does not show up in its own output.
        String query = "SELECT " + select.toString() +
                " FROM pg_stat_activity WHERE state <> 'idle' AND pid <> pg_backend_pid()";
        queryAndLogInfo(query, fields, "pg_stat_activity");
    }

    @Transactional
    private void queryAndLogInfo(String query, List<String> fields, String queryTableName)
    {
        S_LOGGER.info("Collecting metrics for table: " + queryTableName);
        @SuppressWarnings(value = "unchecked")
        List<Object[]> result = m_entityManager.createNativeQuery(query).getResultList();

        // One random id per call groups the rows of a single snapshot; pg_stat_activity and
        // pg_locks get different ids within one execution.
        UUID id = UUID.randomUUID();
        for(Object[] row : result) {
            // A failure while formatting one row is logged, and the loop goes on with the next
            // row.
            try {
                int i = 0;
                Map<String, Object> attributeMap = new HashMap<String, Object>();
                StringBuilder log = new StringBuilder();
                log.append("Log from ").append(queryTableName).append(" run_id:").append(id).append(" ");
                for (Object column : row) {
                    String field = fields.get(i);
                    // A null column is logged as an empty value, e.g. "xact_start : , ".
                    String value = "";
                    if (column != null) {
                        value = column.toString();
                    }

                    log.append(field).append(" : ").append(value).append(", ");
                    attributeMap.put(field, column);
                    i++;
                }

                S_LOGGER.info(log.toString());
            } catch (Exception e) {
                S_LOGGER.error("Failed to log metrics for query " + query, e);
            }
        }
    }

    /**
     * Logs all lock rows, both granted and awaited, except those of this job's own backend.
     */
    void getLockInfo() {
        List<String> fields = new ArrayList<String>();
        fields.add("locktype");     // Type of the lockable object: relation, extend, page, tuple, transactionid, virtualxid, object, userlock, or advisory
        fields.add("database");     // OID of the database in which the lock target exists, or 0 if the target is a shared object, or null if the target is a transaction ID
        fields.add("relation");     // OID of the relation targeted by the lock, or null if the target is not a relation or part of a relation
        fields.add("page");         // Page number targeted by the lock within the relation, or null if the target is not a relation page or tuple
        fields.add("tuple");        // Tuple number targeted by the lock within the page, or null if the target is not a tuple
        fields.add("virtualxid");   // the virtual ID of the transaction that is holding or awaiting this lock, or null if the target is not a virtual transaction ID
        fields.add("transactionid");// the ID of the transaction that is holding or awaiting this lock, or null if the target is not a transaction ID
        fields.add("classid");      // OID of the system catalog containing the lock target, or null if the target is not a general database object
        fields.add("objid");        // OID of the lock target within its system catalog, or null if the target is not a general database object
        fields.add("objsubid");     // column number for a column of a table, or 0 if the target is some other type of object, or null if the target is not a general database object
        fields.add("virtualtransaction");//Virtual ID of the transaction that is holding or waiting to acquire this lock
        fields.add("pid");          // Process ID of the server process holding or awaiting this lock, or null if the lock is held by a prepared transaction
        fields.add("mode");         // Name of the lock mode held or desired by this process
        fields.add("granted");      // True if lock is held, false if lock is awaited
        fields.add("fastpath");     // True if lock was taken via fast path, false if taken via main lock table

        // build up the fields string
        StringBuilder select = new StringBuilder();
        boolean first = true;
        for (String field: fields) {
            if (!first) {
                select.append(", ");
            }
            else {
                first = false;
            }

            select.append("CAST(").append(field).append(" AS text)");
        }

        // A row with a null pid makes the comparison null rather than true, so locks held by
        // prepared transactions are not returned.
        String query = "SELECT " + select.toString() +
                " FROM pg_locks WHERE pid <> pg_backend_pid()";
        queryAndLogInfo(query, fields, "pg_locks");
    }
}
