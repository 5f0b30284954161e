/*
 * Drives a local database-maintenance Thrift service through multi-step jobs. Each step calls a
 * start method that returns a TFuture, then a matching complete method that blocks on that future.
 * runInitDbAndMigrations builds a temporary database, sets it up and makes it the default
 * instance. reRunMigrations lists and applies missing migrations for the configured service
 * identity. Both run their steps inside withDatabaseClient, which opens one socket, runs the steps
 * on a worker thread under a ten-minute cap and then closes everything.
 */
package com.elverel.service.helpers;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.elverel.db.maintenance.endpoint.DatabaseMaintenance;
import com.elverel.db.maintenance.endpoint.TFuture;
import com.elverel.db.maintenance.endpoint.TOperationInProgressException;
import com.elverel.db.maintenance.endpoint.TSchemaSignatureMismatchException;
import com.elverel.db.maintenance.endpoint.TSignatureFileNotFoundException;
import com.elverel.service.thrift.TSocketWithRetry;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseManagementHelper {
    private static Logger s_logger = LoggerFactory.getLogger(DatabaseManagementHelper.class);
    /**
     * Shared by both retry policies; with Failsafe a limit of 10 means at most 11 attempts, the
     * first plus ten retries.
     */
    private static int s_maxRetries = 10;

    private final int m_databaseMaintenancePort;
    private final String m_pgsqlServiceIdentity;
    /**
     * Used for the start half of each step. Only TOperationInProgressException triggers a retry,
     * so a busy service is waited out while any other failure ends the step at once. Delays start
     * at 250 ms and double through 500 and 1000 ms, then hold at 2000 ms.
     */
    private final RetryPolicy m_startRetryPolicy =
            new RetryPolicy()
                    .retryOn(ImmutableList.of(TOperationInProgressException.class))
                    .withBackoff(250, 2000, TimeUnit.MILLISECONDS)
                    .withMaxRetries(s_maxRetries);

    /**
     * Used for the complete half of each step. Only IOException and TTransportException are
     * retried, with the same delays and limit as the start policy; any other exception from a
     * complete call propagates without a retry.
     */
    private final RetryPolicy m_retryPolicy =
            new RetryPolicy()
                    .retryOn(ImmutableList.of(IOException.class, TTransportException.class))
                    .withBackoff(250, 2000, TimeUnit.MILLISECONDS)
                    .withMaxRetries(s_maxRetries);

    public DatabaseManagementHelper(int databaseMaintenancePort, String pgsqlServiceIdentity) {
        m_databaseMaintenancePort = databaseMaintenancePort;
        m_pgsqlServiceIdentity = pgsqlServiceIdentity;
    }

    /**
     * Runs seven steps in a fixed order against one temporary database path: initdb, start, create
     * roles and databases, apply migrations, localize projects, stop, and make it the default
     * instance. Each step waits up to five minutes for its own completion, and all of them share
     * the ten-minute cap of withDatabaseClient. The first failure ends the sequence and is
     * rethrown from this method inside the executor's ExecutionException.
     */
    public void runInitDbAndMigrations() throws Exception {
        withDatabaseClient(client -> {
            try {
                // Lambdas passed to Failsafe can only capture effectively final locals, so each
                // start call's TFuture reaches its complete call through this reference, which is
                // overwritten step by step.
                AtomicReference<TFuture> future = new AtomicReference<>();
                s_logger.info("Running initdb");
                future.set(Failsafe.with(m_startRetryPolicy)
                        .get(() -> client.initializeTemporaryDatabase()));
                // The initdb completion returns the path of the new database, and every later step
                // is addressed by that path.
                String dbpath = Failsafe.with(m_retryPolicy)
                        .get(() -> client.completeInitializeTemporaryDatabase(future.get(),
                                TimeUnit.MINUTES.toMillis(5)));

                s_logger.info("Starting temporary database at {}", dbpath);
                future.set(Failsafe.with(m_startRetryPolicy).get(() -> client.startDatabase(dbpath)));
                Failsafe.with(m_retryPolicy).run(() -> client.completeStartDatabase(
                        future.get(),
                        TimeUnit.MINUTES.toMillis(5)));

                s_logger.info("Creating roles and databases at {}", dbpath);
                future.set(Failsafe.with(m_startRetryPolicy).get(() -> client.createRolesAndDatabases(dbpath)));
                Failsafe.with(m_retryPolicy).run(() -> client.completeCreateRolesAndDatabases(future.get(),
                        TimeUnit.MINUTES.toMillis(5)));

                s_logger.info("Applying migrations at {}", dbpath);
                future.set(Failsafe.with(m_startRetryPolicy).get(() -> client.applyMigrations(dbpath)));
                // Signature exceptions are caught inside the retried block, so this step counts as
                // a success and later steps still run; other failures still propagate.
                Failsafe.with(m_retryPolicy).run(() -> {
                    try {
                        client.completeApplyMigrations(future.get(),
                                TimeUnit.MINUTES.toMillis(5));
                    } catch (TSignatureFileNotFoundException | TSchemaSignatureMismatchException e) {
                        // Ignore this. We don't care about invalid signatures.
                        s_logger.warn("Ignoring signature problem {}", e.getMessage());
                    }
                });

                s_logger.info("Localizing default projects at {}", dbpath);
                future.set(Failsafe.with(m_startRetryPolicy).get(() ->
                        client.localizeProjects(dbpath)));
                Failsafe.with(m_retryPolicy).run(() ->
                        client.completeLocalizeProjects(future.get(),
                                TimeUnit.MINUTES.toMillis(5)));

                s_logger.info("Stopping temporary database at {}", dbpath);
                future.set(Failsafe.with(m_startRetryPolicy).get(() -> client.stopDatabase(dbpath)));
                Failsafe.with(m_retryPolicy).run(() -> client.completeStopDatabase(
                        future.get(),
                        TimeUnit.MINUTES.toMillis(5)));

                s_logger.info("Making temporary database at {} the default database", dbpath);
                // This is the only step in the sequence that also takes m_pgsqlServiceIdentity
                // along with the path.
                future.set(Failsafe.with(m_startRetryPolicy)
                        .get(() -> client.makeDefaultDatabaseInstance(dbpath, m_pgsqlServiceIdentity)));
                Failsafe.with(m_retryPolicy).run(() ->
                        client.completeMakeDefaultDatabaseInstance(
                                future.get(),
                                TimeUnit.MINUTES.toMillis(5)));
                return null;
            } catch (Exception ex) {
                // A Function cannot throw checked exceptions, so those are wrapped in
                // RuntimeException while unchecked ones pass through unchanged; the caller of
                // withDatabaseClient then receives either inside an ExecutionException.
                Throwables.throwIfUnchecked(ex);
                throw new RuntimeException(ex);
            }
        });
    }

    /**
     * Targets the database named by m_pgsqlServiceIdentity rather than a temporary path. It first
     * prints the missing migrations to standard output, then applies them with the same
     * signature-tolerant handling as runInitDbAndMigrations.
     */
    public void reRunMigrations() throws Exception {
        withDatabaseClient(client -> {
            try {
                AtomicReference<TFuture> future = new AtomicReference<>();
                s_logger.info("Getting list of missing migrations {}", m_pgsqlServiceIdentity);
                future.set(Failsafe.with(m_startRetryPolicy).get(() ->
                        client.getMissingMigrations(m_pgsqlServiceIdentity)));

                // The message is printed only after the completion call returns. An empty set
                // prints the no-unapplied message, but the apply step below still runs.
                Failsafe.with(m_retryPolicy).run(() -> {
                    Set<Long> missing = client.completeGetMissingMigrations(future.get(),
                            TimeUnit.MINUTES.toMillis(5));
                    s_logger.info("Set of missing migrations: {}", missing);

                    // Print out list of missing migrations, or that no pending migrations were found
                    if (missing.isEmpty()) {
                        System.out.println("No unapplied migrations");
                    } else {
                        System.out.println("List of migrations to be applied: " + missing);
                    }
                });

                s_logger.info("Re-running migrations for {}", m_pgsqlServiceIdentity);
                future.set(Failsafe.with(m_startRetryPolicy).get(() -> client.applyMigrations(m_pgsqlServiceIdentity)));
                Failsafe.with(m_retryPolicy).run(() -> {
                    try {
                        client.completeApplyMigrations(future.get(),
                                TimeUnit.MINUTES.toMillis(5));
                    } catch (TSignatureFileNotFoundException | TSchemaSignatureMismatchException e) {
                        // Ignore this. We don't care about invalid signatures.
                        s_logger.warn("Ignoring signature problem {}", e.getMessage());
                    }
                });
                return null;
            } catch (Exception ex) {
                Throwables.throwIfUnchecked(ex);
                throw new RuntimeException(ex);
            }
        });
    }

    <R> R withDatabaseClient(Function<DatabaseMaintenance.Client, R> action) throws Exception {
        // The client and its socket belong to this call alone and are closed on every exit path,
        // so an action must not keep the client after it returns.
        s_logger.info("Connecting to databasemaintenance service at localhost:{}", m_databaseMaintenancePort);
        TSocketWithRetry transport = new TSocketWithRetry("localhost", m_databaseMaintenancePort);
        try {
            // If the socket cannot be opened, it is closed and the failure is rethrown as a
            // RuntimeException naming the port, before any executor is created.
            transport.open();
        } catch (TTransportException ex) {
            StringBuilder message = new StringBuilder("Failed to open connection to databasemaintenance service at localhost:" + m_databaseMaintenancePort + ". ");
            transport.close();
            throw new RuntimeException(message.toString(), ex);
        }
        s_logger.debug("Connected to databasemaintenance service at localhost:{}", m_databaseMaintenancePort);

        // The action runs on its own thread so the whole action can be bounded to 10 minutes. A
        // timeout throws TimeoutException, and shutdownNow() interrupts a task that is still
        // running.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            DatabaseMaintenance.Client client = new DatabaseMaintenance.Client(new TBinaryProtocol(transport));
            // The timed get blocks the caller. A failure inside the action arrives as
            // ExecutionException and a timeout as TimeoutException, and both leave through the
            // throws Exception clause.
            return executor.submit(() -> action.apply(client)).get(10, TimeUnit.MINUTES);
        } finally {
            // shutdownNow runs before the transport is closed, so a task still running after a
            // timeout is interrupted first; the finally block also runs on success, so each call
            // releases its own executor.
            executor.shutdownNow();
            transport.close();
        }
    }

}
