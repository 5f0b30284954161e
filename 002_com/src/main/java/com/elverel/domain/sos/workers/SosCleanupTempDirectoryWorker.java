/*
 * Runs a background job that, for a named config, hands the entries of a configured directory tree
 * that are older than a cutoff to a delete visitor. execute unpacks the config name and returns
 * early unless public or SaaS mode is on. It then reads the directory, age and depth settings, and
 * calls purgeDirectory only when all three exist. purgeDirectory turns the age into a cutoff
 * FileTime using a UTC clock, checks the root path, walks it with SosFileDeleteVisitor, and
 * reports the visitor's counters as notes and structured log data.
 */
package com.elverel.domain.sos.workers;

import com.google.common.base.Preconditions;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.configuration.ITimeZoneService;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.sos.utils.SosFileDeleteVisitor;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;
import com.elverel.utils.logging.StructuredLogger;
import com.elverel.utils.logging.StructuredLogging;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SosCleanupTempDirectoryWorker extends AbstractWorker {
  private static final Logger S_LOGGER = LoggerFactory.getLogger(SosCleanupTempDirectoryWorker.class);

  /**
   * Filled with the config name by String.format, and used only in the note for an incomplete
   * config.
   */
  private static final String S_SCHEDULE_NAME_FORMAT = "Sos Cleanup Temp Directory In %s Schedule";

  /**
   * Keys are built as prefix + configName + suffix, so name "x" gives
   * "sos.cleanuptempdirectory.x.expiryinsecs". Each suffix carries its own leading dot.
   */
  private static final String S_JOB_CONFIG_PREFIX = "sos.cleanuptempdirectory.";
  private static final String S_DIR_CONFIGNAME = ".directory";
  private static final String S_EXPIRETIME_CONFIGNAME = ".expiryinsecs";
  private static final String S_DEPTHTOKEEP_CONFIGNAME = ".depthtokeep";

  private final IAppConfig m_app;
  private final ITimeZoneService m_timeZoneService;
  /**
   * System UTC clock set in the constructor and used only for the current millis in the cutoff.
   * The display time zone comes from the time zone service instead.
   */
  private final Clock m_clock;

  public SosCleanupTempDirectoryWorker(IBackgroundJobService backgroundJobService,
                                       IInternationalizationService localizer,
                                       IAppConfig app,
                                       ITimeZoneService timeZoneService) {
    super(backgroundJobService, localizer);
    m_app = app;
    m_timeZoneService = timeZoneService;
    m_clock = Clock.systemUTC();
  }

  /**
   * Always throws, since this job has no site; a caller gets a runtime exception instead of a
   * boolean.
   */
  public boolean runIfSiteSuspended(Object... args) {
    throw new TableauRuntimeException("Bad method call. SosCleanupTempDirectoryWorker job should have no site associated with it.",
      new ServerStatusInfo(new TableauErrorCode(1198217642), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
  }

  /**
   * A task of any type other than the cleanup task type fails with IllegalArgumentException before
   * anything is enqueued. Otherwise the task's own args are queued under this job type.
   */
  public void addTaskToBackgroundJobQueue(ITask task) {
    Preconditions.checkArgument(task.getType() == ITask.TaskType.SosCleanupTempDirectoryTask, "Task type mismatch");
    m_backgroundJobService.enqueue(BackgroundJobType.SosCleanupTempDirectory,
      "Sos Cleanup Temp Directory",
      task.getArgs());
  }

  @Override
  public BackgroundJobType getImplementedJobType() {
    return BackgroundJobType.SosCleanupTempDirectory;
  }

  /**
   * Expects args to hold exactly one element: a List that holds exactly one String config name. An
   * element of the wrong type fails with ClassCastException at the casts.
   */
  @SuppressWarnings("unchecked")
  public void execute(Object... args) throws Exception {
    Preconditions.checkArgument(args != null, "args is null");
    Preconditions.checkArgument(args.length == 1, "wrong number of args; expected 1 got " + args.length);

    List<Object> subArgs = (List<Object>) args[0];
    Preconditions.checkArgument(subArgs != null, "args[0] is null");
    Preconditions.checkArgument(subArgs.size() == 1, "wrong number of args; expected 1 got " + subArgs.size());

    String configName = (String) subArgs.get(0);
    String scheduleName = String.format(S_SCHEDULE_NAME_FORMAT, configName);

    // The cleanup only runs when public or SaaS mode is enabled.
    if (!(m_app.getBool("public.enabled") || m_app.getBool("saas.enabled"))) {
      addNote("Skip cleanup for OnPrem");
      return;
    }

    // All three settings must be present. If any is missing, the job logs the full expected key
    // names and adds a note rather than throwing.
    String schedulePrefix = S_JOB_CONFIG_PREFIX + configName;
    Optional<String> dirString = m_app.getProperty(schedulePrefix + S_DIR_CONFIGNAME, String.class);
    Optional<Long> maximumFileAgeSeconds = m_app.getProperty(schedulePrefix + S_EXPIRETIME_CONFIGNAME, Long.class);
    Optional<Integer> depthToKeep = m_app.getProperty(schedulePrefix + S_DEPTHTOKEEP_CONFIGNAME, Integer.class);

    if (dirString.isPresent() && maximumFileAgeSeconds.isPresent() && depthToKeep.isPresent()) {
      purgeDirectory(configName, dirString.get(), maximumFileAgeSeconds.get(), depthToKeep.get());
    } else {
      S_LOGGER.error("Configs for the job is not complete, expecting configs: {}, {}, {}",
        schedulePrefix + S_DIR_CONFIGNAME,
        schedulePrefix + S_EXPIRETIME_CONFIGNAME,
        schedulePrefix + S_DEPTHTOKEEP_CONFIGNAME);
      addNote("Configs for the job is not complete for " + scheduleName);
    }
  }

  @StructuredLogging("sos.CleanupTempDirectoryWorker.purgeDirectory")
  @Instrumented("worker.SosCleanupTempDirectory.execute.{configName}")
  private void purgeDirectory(String configName, String directory, long maximumFileAgeSeconds, int depthToKeep) throws IOException {
    // Seconds become millis in long arithmetic: with an expiry of 3600 and a clock reading of
    // 10,000,000 ms, the cutoff is 6,400,000 ms.
    FileTime cutoffTime = FileTime.fromMillis(m_clock.millis() - maximumFileAgeSeconds * 1000);
    // Formatting serves only the log line and the structured data; the visitor gets cutoffTime
    // itself.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z");
    sdf.setTimeZone(m_timeZoneService.getGUITimeZone());
    m_logger.info("Purging {} of files last modified before {}", directory, sdf.format(new Date(cutoffTime.toMillis())));
    StructuredLogger.addData("configName", configName,
      "root", directory,
      "lastModifiedBefore", sdf.format(new Date(cutoffTime.toMillis())),
      "depthToKeep", depthToKeep);

    Path rootPath = Paths.get(directory);
    // Existence is checked before the absolute-path and directory checks, so a missing path
    // reports that first. Both checks throw IllegalArgumentException.
    if (!Files.exists(rootPath)) {
      m_logger.error("rootpath {} does not exist.", rootPath);
      throw new IllegalArgumentException("root directory(" + rootPath.toString() + ") does not exist.");
    }
    if (!rootPath.isAbsolute() || !Files.isDirectory(rootPath)) {
      m_logger.error("rootpath {} should be a directory specified with an absolute path.", rootPath);
      throw new IllegalArgumentException("root directory(" + rootPath.toString() + ") should be a directory specified with an absolute path");
    }

    SosFileDeleteVisitor visitor = new SosFileDeleteVisitor(rootPath, cutoffTime, depthToKeep);

    // The finally block runs on every exit, so results and counters are noted even after a
    // failure. On an IOException the failure note comes first, then the results note, and then the
    // exception is rethrown to the caller.
    try {
      Files.walkFileTree(rootPath, visitor);
    } catch (IOException e) {
      m_logger.error("Purging directory {} failed", directory, e);
      addNote("Purging directory failed, directory:" + directory.toString() + " exception:" + e.getMessage());
      throw e;
    } finally {
      m_logger.info(visitor.results());
      addNote("Purging directory completed, directory:" + directory.toString() + " results:" + visitor.results());
      StructuredLogger.addData("numDeletedFiles", visitor.getNumDeletedFiles());
      StructuredLogger.addData("deletedBytes", visitor.getDeletedBytes());
      StructuredLogger.addData("numFailedDeletes", visitor.getErrorCount());
    }
  }
}
