/*
 * Background worker that deletes notification history entries older than a configured number of
 * days. A call to execute does no work itself: it builds a join point and a closure and passes
 * them to the instrumentation aspect, and running that closure calls execute_aroundBody0. That
 * body checks the feature flag, computes a cut-off instant and asks the history service to delete
 * older entries. addTaskToBackgroundJobQueue only queues a job of this type, so the deletion
 * happens later, when execute runs for that job.
 */
package com.elverel.domain.usernotifications;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.usernotifications.interfaces.service.IUserNotificationHistoryService;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.lang.annotation.Annotation;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReapOldUserNotificationsWorker extends AbstractWorker {
  private final Logger m_logger = LoggerFactory.getLogger(getClass());
  private final IAppConfig m_app;
  private final IUserNotificationHistoryService m_historyService;

  /**
   * Config key read at the start of each run; false makes the run return without deleting
   * anything.
   */
  public static final String USER_NOTIFICATIONS_PLATFORM_ENABLED = "usernotifications.enabled";

  /**
   * Static description of the execute join point, set once in the static initializer and reused on
   * every call.
   */
  private static StaticPart ajc$tjp_0;
  private static Annotation ajc$anno$0;

  static {
    // Runs during class initialization, so ajc$tjp_0 is set before any execute call builds a join
    // point from it.
    ajc$preClinit();
  }

  @Autowired
  public ReapOldUserNotificationsWorker(
      IBackgroundJobService backgroundJobService,
      IInternationalizationService internationalizationService,
      IAppConfig app,
      IUserNotificationHistoryService historyService) {
    super(backgroundJobService, internationalizationService);
    m_app = app;
    m_historyService = historyService;
  }

  @Instrumented("worker.reapOldUserNotifications.execute")
  @Trace(dispatcher = true, metricName = "worker.reapOldUserNotifications.execute")
  @Override
  public void execute(Object... params) {
    // Runs the body through the instrumentation aspect
    try {
      // Runtime join point for this call, with this worker as both the executing object and the
      // target and params as the argument.
      JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, (Object) params);
      InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
      // Closure state is filled in the order the closure's run method reads it back; changing one
      // side means changing the other.
      Object[] closureState = new Object[3];
      closureState[0] = this;
      closureState[1] = params;
      closureState[2] = point;
      ProceedingJoinPoint proceedingPoint =
          new ReapOldUserNotificationsWorker$AjcClosure1(closureState).linkClosureAndJoinPoint(69648);
      Annotation annotation = ajc$anno$0;
      // The reflective lookup only happens while the cache is null; the annotation handed to the
      // aspect carries the name worker.reapOldUserNotifications.execute.
      if (annotation == null) {
        annotation = ReapOldUserNotificationsWorker.class.getDeclaredMethod("execute", Object[].class)
            .getAnnotation(Instrumented.class);
        ajc$anno$0 = annotation;
      }
      // The aspect receives the closure and the annotation; the deletion runs only when the
      // closure is run.
      aspect.aroundAnnotatedMethod(proceedingPoint, (Instrumented) annotation);
    } catch (Throwable undeclared) {
      // Any Throwable, checked ones from getDeclaredMethod or the aspect included, is rethrown as
      // the same object rather than wrapped.
      throw rethrow$(undeclared);
    }
  }

  /**
   * Answers true for any params, so a suspended site does not hold this job back.
   */
  @Override
  public boolean runIfSiteSuspended(Object... params) {
    return true;
  }

  @Override
  public BackgroundJobType getImplementedJobType() {
    // Ties this worker to the ReapOldUserNotifications job type.
    return BackgroundJobType.ReapOldUserNotifications;
  }

  public void addTaskToBackgroundJobQueue(ITask task) {
    // Guava throws IllegalArgumentException for any other task type, before anything is logged or
    // queued.
    Preconditions.checkArgument(
        task.getType() == ITask.TaskType.ReapOldUserNotificationsTask,
        "Task was not of type ReapOldUserNotifications");
    m_logger.info("Adding reap_old_user_notifications job to job queue.");
    // Only the task's type is used; the job is queued without data from the task.
    m_backgroundJobService.queueJob(BackgroundJobType.ReapOldUserNotifications);
  }

  /**
   * Static, with the worker passed in explicitly, so the closure can call it and it can reach the
   * worker's private fields through that argument; params and point are not used.
   */
  static final void execute_aroundBody0(ReapOldUserNotificationsWorker worker, Object[] params, JoinPoint point) {
    // The flag is read on every run, so a change takes effect on the next run.
    if (!worker.m_app.getBool(USER_NOTIFICATIONS_PLATFORM_ENABLED)) {
      worker.m_logger.info("UserNotificationCenter feature is disabled. Skip executing the reaper.");
      return;
    }
    // Example: a value of 30 puts the cut-off 30 days before now, 0 puts it at the current
    // instant, and a negative value puts it in the future.
    int reapOldNotificationsAfterDays = worker.m_app.getInt("usernotifications.reap_after_days");
    // On Instant a day is exactly 86,400 seconds, so daylight-saving changes do not shift the
    // cut-off.
    Instant olderThan = Instant.now().minus(reapOldNotificationsAfterDays, ChronoUnit.DAYS);
    worker.m_logger.info("Deleting notifications older than {} days", reapOldNotificationsAfterDays);
    // The service returns how many entries it removed; the count is only logged.
    int deletedNotificationsCount = worker.m_historyService.deleteOldNotifications(olderThan);

    worker.m_logger.info("Deleted {} notifications", deletedNotificationsCount);
  }

  /**
   * Describes the execute method (declaring type, one Object[] parameter named args, void return)
   * for the static join point.
   */
  private static void ajc$preClinit() {
    Factory factory = new Factory("ReapOldUserNotificationsWorker.java", ReapOldUserNotificationsWorker.class);
    ajc$tjp_0 = factory.makeSJP("method-execution",
        factory.makeMethodSig("81", "execute",
            "com.elverel.domain.usernotifications.ReapOldUserNotificationsWorker", "[Ljava.lang.Object;",
            "args", "", "void"), 63);
  }

  /**
   * T is erased, so the cast does nothing at run time and the original Throwable, checked or not,
   * leaves execute undeclared and unwrapped. The method never returns normally; the
   * RuntimeException return type only lets callers write throw in front of the call.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
