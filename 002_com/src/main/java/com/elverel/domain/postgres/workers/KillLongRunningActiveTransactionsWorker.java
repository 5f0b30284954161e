/*
 * Ends Postgres sessions whose open transaction has run longer than a configured number of minutes
 * in one named database, and logs each session it ends. The background job service calls execute
 * with the task's arguments, which are unpacked into a database name. In Online or Public mode the
 * worker deletes its own schedule and does nothing else. Otherwise it opens its own JDBC
 * connection with admin credentials from config and runs one query that both ends the matching
 * backends and returns their rows, so each logged row is a session that was already ended.
 */
package com.elverel.domain.postgres.workers;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedule;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class KillLongRunningActiveTransactionsWorker extends AbstractWorker {
    private static final Logger S_LOGGER = LoggerFactory.getLogger(KillLongRunningActiveTransactionsWorker.class);
    private final IAppConfig m_app;
    private ISchedulingService m_schedulingService;
    private IAuthorizationService m_authorizationService;

    public KillLongRunningActiveTransactionsWorker(  IBackgroundJobService backgroundJobService,
                                                     IInternationalizationService i18nService,
                                                     IAppConfig app,
                                                     ISchedulingService schedulingService,
                                                     IAuthorizationService authorizationService ) {
        super(backgroundJobService, i18nService);
        m_app = app;
        m_schedulingService = schedulingService;
        m_authorizationService = authorizationService;
    }

    @Override
    public boolean runIfSiteSuspended(Object... args)
    {
        // The job is never tied to a site, so this path always throws instead of returning a
        // result.
        throw new TableauRuntimeException(
                "Bad method call. KillLongRunningActiveTransactionsWorker job should have no site associated with it.",
                new ServerStatusInfo(new TableauErrorCode(1198217642), TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task)
    {
        Preconditions.checkArgument(task.getType() == ITask.TaskType.KillLongRunningActiveTransactionsTask,
                "Task type mismatch");

        // The task's arguments are passed on unchanged and come back later as the args that getArg
        // unpacks.
        m_backgroundJobService.enqueue(BackgroundJobType.KillLongRunningActiveTransactions,
                "Kill Long Running Active Transactions", task.getArgs());
    }

    @Override
    public BackgroundJobType getImplementedJobType()
    {
        return BackgroundJobType.KillLongRunningActiveTransactions;
    }

    @Override
    public void execute(Object... args) throws Exception {
        String dbName = getArg(args);

        killLongRunningActiveTransactions( dbName );
        S_LOGGER.info("Completed job to kill long running active transactions in " + dbName + " DB.");
        addNote( "Database: " + dbName );
    }

    /**
     * Expects varargs holding exactly one element, a List with one non-blank String. For example,
     * args = [["workgroup"]] yields "workgroup". A wrong count, a null or a blank value fails with
     * Guava's IllegalArgumentException, and a non-String element fails the cast.
     */
    private String getArg(Object... args) {
        Preconditions.checkArgument(args != null, "args is null");
        Preconditions.checkArgument(args.length == 1, "wrong number of args; expected 1 got " + args.length);

        @SuppressWarnings("unchecked")
        List<Object> actualArgs = (List<Object>) args[0];
        Preconditions.checkArgument(actualArgs != null, "args[0] is null");
        Preconditions.checkArgument(actualArgs.size() == 1, "wrong number of args; expected 1 got " + actualArgs.size());

        String dbName = (String)actualArgs.get(0);
        Preconditions.checkArgument(StringUtils.isNotBlank(dbName), "dbName argument is null or blank");

        return dbName;
    }

    private void killLongRunningActiveTransactions( String dbName ) {
        boolean isOnline = m_app.getBool("saas.enabled");
        boolean isPublic = m_app.getBool("public.enabled");
        // The name is built from dbName, so for "workgroup" it is "Kill Long Running Active
        // Transactions In workgroup Database Schedule". deleteSchedule can only find the schedule
        // when this matches its stored name.
        String scheduleName = String.format("Kill Long Running Active Transactions In %s Database Schedule", dbName);

        // For Online and Public, this job should not run
        if(isOnline || isPublic) {
            S_LOGGER.info("Deleting schedule '" + scheduleName + "' for Online");
            deleteSchedule(scheduleName);
            return;
        }

        S_LOGGER.info("Started job '" + scheduleName + "'");
        // SQL errors are logged and not rethrown, so execute still logs completion and adds its
        // note when termination fails.
        try {
            terminateConnection( dbName );
        }
        catch(SQLException sqle){
            S_LOGGER.error("SQL error:", sqle);
        }
    }

    private void deleteSchedule(String scheduleName) {
        // Looks up the schedule by name, then deletes it by id as the service process user.
        ISchedule schedule = m_schedulingService.findScheduleByName(scheduleName);
        m_schedulingService.deleteSchedule(m_authorizationService.getAuthenticatedServiceProcessUser(), schedule.getId());
    }

    private void terminateConnection( String dbName ) throws SQLException {
        // The timeout is read per database. For example, the key
        // longRunningActiveTransactions.workgroup.sessionTimeoutInMins with value "30" is later
        // bound as "30 minute".
        String sessionTimeout = m_app.getString(String.format("longRunningActiveTransactions.%s.sessionTimeoutInMins", dbName));
        S_LOGGER.info("Terminating long running active transactions greater than " + sessionTimeout + " minutes.");

        // pg_terminate_backend sits in the select list, so it runs for every row that passes the
        // filter. The filter keeps sessions that are not idle, belong to the given database and
        // are not the excluded admin user, and the rows come back oldest transaction first.
        String query = "SELECT pg_terminate_backend(pid), NOW() - xact_start AS duration, *" +
                       "FROM pg_stat_activity WHERE NOW() - xact_start > CAST(? AS interval) " +
                       "AND state <> 'idle' AND datname = ? AND usename <> 'tblwgadmin' ORDER BY xact_start";

        // try-with-resources closes the statement and the connection, which also closes the result
        // set under JDBC rules.
        try (Connection conn = getPgConnection();
             PreparedStatement stmt = conn.prepareStatement(query)) {
            // Both values are bound as parameters. The first is turned into an interval by the
            // CAST in the query.
            stmt.setString(1, sessionTimeout + " minute");
            stmt.setString(2, dbName);

            ResultSet resultSet = stmt.executeQuery();
            while (resultSet.next()) {
                S_LOGGER.info("Terminated active transaction:");

                String row = pgStatActivityRowToString(resultSet);
                S_LOGGER.info(row);
            }
        }
    }

    /**
     * A fresh connection is opened on each call through DriverManager, always to the "workgroup"
     * database. This still works for other dbName values because pg_stat_activity lists backends
     * of all databases.
     */
    private Connection getPgConnection() throws SQLException {
        Properties props = new Properties();

        props.setProperty("user", m_app.getString("pgsql.adminusername"));
        props.setProperty("password", m_app.getString("pgsql.adminpassword"));

        String sslEnabled = m_app.getString("pgsql.ssl.enabled");
        props.setProperty("ssl", sslEnabled);
        // contentEquals is case-sensitive, so sslmode and the factory are set only when the config
        // value is exactly "true".
        if ("true".contentEquals(sslEnabled)) {
            props.setProperty("sslmode", m_app.getString("pgsql.ssl.sslmode"));
            props.setProperty("sslfactory", "org.postgresql.ssl.DefaultJavaSSLFactory");
        }

        String host = m_app.getString("pgsql.host");
        String port = m_app.getString("pgsql.port");
        String url = String.format("%s:%s/%s", host, port, "workgroup");

        return DriverManager.getConnection("jdbc:postgresql://" + url, props);
    }

    private String pgStatActivityRowToString(ResultSet row) throws SQLException {
        StringBuilder rowAsString = new StringBuilder();
        // Columns are read by label; "duration" is the alias computed in the query.
        rowAsString.append("duration: " + row.getString("duration"));
        rowAsString.append("\tpid: " + row.getString("pid"));
        rowAsString.append("\tusename: " + row.getString("usename"));
        rowAsString.append("\tapplication_name: " + row.getString("application_name"));
        rowAsString.append("\tquery: " + row.getString("query"));

        return rowAsString.toString();
    }
}
