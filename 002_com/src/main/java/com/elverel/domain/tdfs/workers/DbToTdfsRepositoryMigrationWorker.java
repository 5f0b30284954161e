/*
 * Runs the migration of repository data from the database to TDFS as a background job, moving one
 * batch per run. Each execute asks the migrator for up to the configured batch size. A non-empty
 * result only records a note with the count. An empty result is treated as completion: the worker
 * vacuums pg_largeobject and then disables every schedule for its task type, so no scheduled runs
 * follow. Queuing is gated by configuration, and the job has no site, so the suspended-site hook
 * always throws.
 */
package com.elverel.domain.tdfs.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ISchedulingService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.repository.RepositoryServiceSettings;
import com.elverel.model.repository.RepositoryServiceType;
import com.elverel.model.repository.service.impl.DbToTdfsMigrator;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Worker designed to migrate data from the DB repository to TDFS.
 */
@Component
public class DbToTdfsRepositoryMigrationWorker extends AbstractWorker {
    private static final Logger S_LOGGER = LoggerFactory
            .getLogger(DbToTdfsRepositoryMigrationWorker.class);
    private final DbToTdfsMigrator m_dbToTdfsMigrator;
    private final ISchedulingService m_schedulingService;
    /**
     * Built from the app config in the constructor; supplies both the batch size used by execute
     * and the repository type checked before queuing.
     */
    private final RepositoryServiceSettings m_settings;
    private final IAppConfig m_app;
    /**
     * Used only to obtain the service process user that the schedule change is made as.
     */
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public DbToTdfsRepositoryMigrationWorker(
            IBackgroundJobService backgroundJobService,
            ILocalizedStrings localizedStrings,
            DbToTdfsMigrator dbToTdfsMigrator,
            ISchedulingService schedulingService,
            IAppConfig app,
            IInternationalizationService i18nService,
            IAuthorizationService authService) {

        // The base class keeps the job service, which is used later as m_backgroundJobService when
        // queuing, and the localization services behind addLocalizedNote.
        super(backgroundJobService, localizedStrings, i18nService);
        m_dbToTdfsMigrator = dbToTdfsMigrator;
        m_schedulingService = schedulingService;
        m_settings = new RepositoryServiceSettings(app);
        m_app = app;
        m_authorizationService = authService;
    }

    @Override
    @Instrumented("worker.dbToTdfsRepositoryMigration.execute")
    @Trace(dispatcher = true, metricName = "worker.dbToTdfsRepositoryMigration.execute")
    public void execute(Object... args) throws Exception {
        // Read on every run, so a changed batch size takes effect on the next execution.
        int migrationSize = m_settings.getTdfsMigrationBatchSize();
        List<?> migrated = m_dbToTdfsMigrator.migrateAvailable(migrationSize);
        // An empty batch means nothing was available to migrate. The completion steps then run in
        // a fixed order: note, vacuum, disable schedule. If the vacuum throws, the schedule is
        // never disabled and the exception leaves execute.
        if (!migrated.isEmpty()) {
            S_LOGGER.info("DB to TDFS migration batch completed; {} entries migrated",
                    migrated.size());
            addLocalizedNote("backgrounder.messages.db_to_tdfs_repository_migration",
                    migrated.size());
        } else {
            addLocalizedNote("backgrounder.messages.db_to_tdfs_repository_migration_complete");
            vacuumDatabase();
            disableSchedule();
        }
    }

    /**
     * Vacuums the postgres pg_largeobject table once migration to TDFS is complete.
     *
     * @throws SQLException on error
     */
    private void vacuumDatabase() throws SQLException {
        S_LOGGER.info("DB to TDFS migration complete; vacuuming table");

        // Connects straight to the workgroup database using the pgsql host and port settings and
        // the admin account from config, not any shared connection.
        String url = String.format("jdbc:postgresql://%1s:%2s/workgroup",
                m_app.getString("pgsql.host"),
                m_app.getString("pgsql.port"));
        // try-with-resources closes the statement and then the connection, even when the VACUUM
        // fails.
        try (Connection conn = DriverManager.getConnection(url,
                m_app.getString("pgsql.adminusername"),
                m_app.getString("pgsql.adminpassword"));
                Statement statement = conn.createStatement()) {
            // VACUUM FULL rewrites the table to give disk space back to the system, and it holds
            // an exclusive lock on pg_largeobject while it runs.
            statement.execute("VACUUM FULL pg_largeobject");
        }
        // Reached only after the vacuum succeeds, so this note means the vacuum actually
        // completed.
        addLocalizedNote("backgrounder.messages.db_to_tdfs_repository_migration_vacuum");
    }

    /**
     * Disables all schedules for this worker's task.
     */
    private void disableSchedule() {
        S_LOGGER.info("DB to TDFS migration complete; turning off schedule");
        // Passing false turns off all schedules for this task type's name, not just the one that
        // triggered this run.
        m_schedulingService.setEnableStatusForAllSchedulesForTask(
                m_authorizationService.getAuthenticatedServiceProcessUser(),
                ITask.TaskType.DbToTdfsRepositoryMigrationTask.name(),
                false);
        addLocalizedNote("backgrounder.messages.db_to_tdfs_repository_migration_turn_off");
    }

    @Override
    public void addTaskToBackgroundJobQueue(ITask task) {
        // Checked only when JVM assertions are enabled; otherwise a task of any type continues
        // into the checks below.
        assert (task.getType() == ITask.TaskType.DbToTdfsRepositoryMigrationTask);

        // don't attempt migration on a config that doesn't even use TDFS
        if (m_app.getBool("ha2.enabled") &&
                m_app.getBool("ha2.filestore.enabled")) {

            // don't attempt migration unless the config is configured to migrate
            if (m_settings.getType() == RepositoryServiceType.TDFS) {
                // Queued only when ha2 and the ha2 filestore are both enabled and the repository
                // type is TDFS; in every other case the task is dropped without a log or note.
                m_backgroundJobService.queueJob(BackgroundJobType.DbToTdfsRepositoryMigration);
            }
        }
    }

    @Override
    public boolean runIfSiteSuspended(Object... args) {
        // Always throws, because this job is never tied to a site.
        throw new TableauRuntimeException(
                "Bad method call. DbToTdfsRepositoryMigration job should have no site associated with it.",
                new ServerStatusInfo(
                        new TableauErrorCode(1830349470),
                        TableauErrorSource.NeedsClassification,
                        TableauStatusCode.UNKNOWN));
    }

    @Override
    public BackgroundJobType getImplementedJobType() {
        return BackgroundJobType.DbToTdfsRepositoryMigration;
    }
}
