/*
 * Base for command-line entry points that run an ordered list of installer operations and turn
 * failures into process exit codes. A subclass's execute calls the protected execute with itself
 * and a log file name. That method builds the configuration from the arguments, points log4j at
 * the data directory's logs folder, and then calls run up to LOGIN_RETRIES times through
 * runInstance. run builds the dependencies, asks the subclass for its operations, and performs
 * them in list order. Along the way it uses a CheckpointHelper to skip work and, for revertable
 * installers, reverts completed work when an operation fails.
 */
package com.elverel.installer;

import com.google.common.base.Throwables;
import com.sun.jna.Platform;
import com.elverel.commandline.commons.LocalizedString;
import com.elverel.installer.checkpoint.CheckpointHelper;
import com.elverel.installer.configuration.Configuration;
import com.elverel.installer.configuration.InstallerConfiguration;
import com.elverel.tabadmin.agent.util.configuration.IConfiguration;
import com.elverel.tabadmin.installer.InstallerReporter;
import com.elverel.tabadmin.util.MemoizingSupplier;

import java.nio.file.Paths;
import java.util.List;
import java.util.ListIterator;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.logging.log4j.core.LoggerContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractOperationRunner {
    /**
     * Number of full attempts allowed while runs keep failing with a bad-credentials exit code:
     * three on Windows and one elsewhere, after which the process exits with BadCredentials.
     */
    private static final int LOGIN_RETRIES = Platform.isWindows() ? 3 : 1;

    /**
     * Static, and assigned in execute only after logging is reconfigured, so it is not yet set
     * during preExecutionSetup and afterwards reflects the class of the last instance executed.
     */
    protected static Logger s_logger;

    /**
     * Built by constructDependencies from the parsed arguments before getOperations is called;
     * subclasses pass it into their operations.
     */
    protected InstallerConfiguration m_installerConfiguration;

    protected final LocalizedString m_loc = LocalizedString.getInstance("tabadmin_cli_messages");

    /**
     * When true, a failing operation triggers rollbackInstallation instead of printing the
     * operation's failure message.
     */
    protected boolean m_isRevertableInstaller = false;

    public abstract void execute(final String[] args) throws Exception;

    /**
     * Hook that runs after the log path property is set but before log4j is reconfigured and
     * s_logger is assigned; the default does nothing.
     */
    protected void preExecutionSetup(final IConfiguration configurationFromArgs, final String logfileName) throws Exception { }

    protected void execute(final AbstractOperationRunner instance, final String logfileName, final String[] args) throws Exception {
        // we use the jna classes, without the system libraries.  this does not mean
        // the system libraries are not present on the system, but instead means they
        // don't have to be present.
        System.setProperty("jna.nosys", "true");

        final IConfiguration configuration = new Configuration(args);

        // For example, data.dir "/srv/data" with "app-install.log" gives
        // "/srv/data/logs/app-install.log".
        final String fullLogPath = Paths.get(configuration.getProperty("data.dir"), "logs", logfileName).toString();
        System.setProperty("logging.file", fullLogPath);

        preExecutionSetup(configuration, logfileName);

        // we must reconfigure the logging context here because we had to delay the
        // .properties initialization in log4j2 until we determine where to send our logs
        final LoggerContext context = LoggerContext.getContext(false);
        context.reconfigure();

        // Named after the concrete subclass so that log lines show which entry point ran.
        s_logger = LoggerFactory.getLogger(instance.getClass());

        // Each attempt reruns run from the start with the same configuration; only a false result,
        // which means a bad-credentials InstallerException, leads to another attempt.
        for (int i = 0; i < LOGIN_RETRIES; i++) {
            if (runInstance(instance, configuration)) {
                return;
            }
        }

        // Reached only when every attempt ended with bad credentials, because any other failure
        // has already exited inside runInstance.
        System.exit(InstallerExitCode.BadCredentials.getExitCode());
    }

    /**
     * Returns true when run completes and false for a bad-credentials InstallerException; for any
     * other failure it ends the process with System.exit and never returns.
     */
    private boolean runInstance(final AbstractOperationRunner instance, final IConfiguration configuration) {
        try {
            instance.run(configuration);
        } catch (final InstallerException ex) {
            s_logger.error("InstallerException raised during installation.", ex);
            // A user cancellation skips the generic error banner but still prints its specific
            // message below.
            if (!(ex instanceof CancelledByUserException)) {
                System.err.println(m_loc.getString("installer.error"));
            }
            InstallerReporter.saveErrorMessage(ex);
            // A localized message key takes precedence over the raw exception message; when there
            // is neither, nothing extra is printed.
            if (ex.getMessageKey().isPresent()) {
                System.err.println(m_loc.getString(ex.getMessageKey().get(), ex.getMessageArgs()));
            } else if (ex.getMessage() != null) {
                System.err.println(ex.getMessage());
            }

            // Collect and print the root cause exception message
            if (!ex.equals(Throwables.getRootCause(ex))) {
                System.err.println(Throwables.getRootCause(ex).getMessage());
            }

            // Upgrader runs also print the checkpoint hint and call the error-log reporting hook.
            if (instance instanceof UpgraderMain) {
                System.err.println(m_loc.getString("upgrader.error_to_use_checkpoint"));
                reportErrorLogsToTableau();
            }

            // If it was a bad credentials error, then catch and allow loop to restart
            // Else, pass it on
            if (ex.getExitCode() == InstallerExitCode.BadCredentials) {
                return false;
            } else {
                // Any exit code other than BadCredentials ends the process here with that code.
                System.exit(ex.getExitCode().getExitCode());
            }
        } catch (final Exception ex) {
            s_logger.error("Generic exception raised during installation.", ex);
            System.err.println(m_loc.getString("installer.error"));
            InstallerReporter.saveErrorMessage(ex);
            if (ex.getMessage() != null) {
                System.err.println(ex.getMessage());
            }

            if (instance instanceof UpgraderMain) {
                System.err.println(m_loc.getString("upgrader.error_to_use_checkpoint"));
                reportErrorLogsToTableau();
            }

            // Non-installer exceptions always end the process with InternalError and are never
            // retried.
            System.exit(InstallerExitCode.InternalError.getExitCode());
        }
        return true;
    }

    /**
     * Called once per run, after constructDependencies, so implementations may use the fields it
     * sets; list order is execution order.
     */
    protected abstract List<Operation<?>> getOperations();

    protected void constructDependencies(final IConfiguration configuration) {
        m_installerConfiguration = new InstallerConfiguration(configuration);
    }

    /**
     * Hook for reporting a failed operation; here it only logs that reporting is not available.
     *
     * @param failedOperation   The operation that failed
     * @param e                 Exception
     */
    protected void reportOperationFailure(final Operation<?> failedOperation,
                                          final Exception e) {
        s_logger.debug("Reporting failures to telemetry not implemented in this process.");
    }

    /**
     * Passed to CheckpointHelper in run; subclasses override it to choose their checkpoint file.
     */
    protected String getCheckpointFileName() {
        return "";
    }

    /**
     * Stops at the first failing operation and rethrows its exception to runInstance; the
     * checkpoint file is deleted only after every operation has been either skipped or performed.
     */
    protected void run(final IConfiguration configuration) {
        logConfiguration(configuration);

        constructDependencies(configuration);
        final List<Operation<?>> operations = getOperations();

        final ListIterator<Operation<?>> listIterator = operations.listIterator();
        final CheckpointHelper checkpointHelper = new CheckpointHelper(getCheckpointFileName(), configuration);
        while (listIterator.hasNext()) {
            final Operation<?> operation = listIterator.next();
            // Operations that decline to run are logged as skipped, while those skipped by the
            // checkpoint check below are not logged.
            if (!operation.shouldRun()) {
                s_logger.info("Skipping {}", operation.getClass().getSimpleName());
                continue;
            }

            if (!checkpointHelper.shouldRunOperation(operation)) {
                continue;    // should not run, no need to execute optional operations and log it's skipped
            }

            s_logger.info("Running operation {}", operation.getClass().getSimpleName());
            printBeforeMessage(operation);

            try {
                operation.perform();
                // Recorded only after perform returns, so an operation that failed is never marked
                // as done.
                checkpointHelper.addToSuccessfulOperationsIfUsingCheckpoints(operation);
            } catch (final Exception e) {
                reportOperationFailure(operation, e);

                if (m_isRevertableInstaller) {
                    // nextIndex is one past the failed operation, so the new iterator's first
                    // previous() returns the failed operation itself. For operations A, B, C with
                    // C failing at index 2, nextIndex is 3 and revert runs on C, then B, then A,
                    // including any of them that were skipped.
                    rollbackInstallation(operations.listIterator(listIterator.nextIndex()));
                } else if (!operation.wasCanceled()) {
                    // Canceled operations print no failure message.
                    printFailedMessage(operation);
                }

                throw e;
            }
        }

        checkpointHelper.deleteCheckpointFileAfterAllOperationsHaveRun();

        s_logger.info("Finished running all operations");
    }

    protected void reportErrorLogsToTableau() {
        s_logger.debug("Reporting error logs to tableau not implemented in this process.");
    }

    /**
     * Walks backwards from the iterator's position; a revert that throws is swallowed so earlier
     * operations are still reverted, and the failure is printed and logged only when the operation
     * has a before-perform message key.
     */
    private void rollbackInstallation(final ListIterator<Operation<?>> listIterator) {
        System.out.println(m_loc.getString("installer.rollback_started"));

        while (listIterator.hasPrevious()) {
            final Operation<?> operation = listIterator.previous();
            final Optional<String> beforePerformMessageKey = operation.getBeforePerformMessageKey();
            try {
                if (beforePerformMessageKey.isPresent()) {
                    System.out.println(String.format("%s: '%s'", m_loc.getString("installer.reverting"), m_loc.getString(beforePerformMessageKey.get())));
                }

                operation.revert();
            } catch (final Exception ex) {
                if (beforePerformMessageKey.isPresent()) {
                    System.out.println(String.format("%s: '%s'", m_loc.getString("installer.reverting_failed"), m_loc.getString(beforePerformMessageKey.get())));
                    s_logger.error("Failed to revert Operation: '{}'", m_loc.getString(beforePerformMessageKey.get()), ex);
                }
            }
        }

        System.out.println(m_loc.getString("installer.rollback_finished"));
    }

    private void printBeforeMessage(final Operation<?> operation) {
        final Optional<String> beforePerformMessageKey = operation.getBeforePerformMessageKey();
        if (beforePerformMessageKey.isPresent()) {
            System.out.println(m_loc.getString(beforePerformMessageKey.get()));
        }
    }

    /**
     * Falls back to the generic "installer.operation_failed" text when the operation supplies no
     * specific key.
     */
    private void printFailedMessage(final Operation<?> operation) {
        final Optional<String> performFailedMessageKey = operation.getPerformFailedMessageKey();
        if (performFailedMessageKey.isPresent()) {
            System.out.println(m_loc.getString(performFailedMessageKey.get()));
        } else {
            System.out.println(m_loc.getString("installer.operation_failed"));
        }
    }

    private void logConfiguration(final IConfiguration configuration) {
        s_logger.info("Running {} with configuration {}.", getClass().getSimpleName(), configuration.toString());
    }

    /**
     * Wraps the given supplier in a MemoizingSupplier for use by subclasses' dependency fields.
     */
    protected static <T> Supplier<T> memoize(final Supplier<T> supplierFunction) {
        return new MemoizingSupplier<>(supplierFunction);
    }

}
