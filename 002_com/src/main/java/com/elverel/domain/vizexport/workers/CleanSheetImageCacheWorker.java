/*
 * Runs a background job that deletes cached sheet images older than a configured age. execute
 * packs its call into a join point and closure for the instrumentation aspect, which proceeds into
 * executeBody. That method computes a cutoff date, has the cleanup service remove older images and
 * records a localized note. addTaskToBackgroundJobQueue queues the job only while sheet images are
 * enabled in app config. The job has no site, so runIfSiteSuspended always throws.
 */
package com.elverel.domain.vizexport.workers;

import com.newrelic.api.agent.Trace;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.backgroundjobs.ITask;
import com.elverel.domain.sheetimage.ISheetExportCleanupService;
import com.elverel.instrumentation.InstrumentationAspect;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.lang.annotation.Annotation;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Periodically removes cached sheet images based on the configured cache expiry age.
 */
@Component
public class CleanSheetImageCacheWorker extends AbstractWorker
{
  private Logger m_logger = LoggerFactory.getLogger(CleanSheetImageCacheWorker.class);
  private ISheetExportCleanupService m_sheetImageCleanupService;

  private IAppConfig m_app;
  private final ILocalizedStrings m_localizedStrings;

  /**
   * Set by the static block before any execute call.
   */
  private static JoinPoint.StaticPart s_executeStaticPart;
  private static Annotation s_executeAnnotation;

  static
  {
    initJoinPointStaticParts();
  }

  @Autowired
  public CleanSheetImageCacheWorker(IBackgroundJobService backgroundJobService,
                                    ISheetExportCleanupService sheetImageCleanupService,
                                    final ILocalizedStrings localizedStrings,
                                    IAppConfig app, IInternationalizationService i18nService)
  {
    super(backgroundJobService, i18nService);
    // The background job service also goes to super; this assignment is the one
    // addTaskToBackgroundJobQueue queues through.
    m_backgroundJobService = backgroundJobService;
    m_sheetImageCleanupService = sheetImageCleanupService;
    m_localizedStrings = localizedStrings;
    m_app = app;
  }

  /**
   * Runs the cleanup through the instrumentation aspect.
   *
   * @see com.elverel.model.workgroup.workers.AbstractWorker#execute(java.lang.Object[])
   */
  @Override
  @Trace(dispatcher = true, metricName = "worker.cleanSheetImageCache.execute")
  @Instrumented("worker.cleanSheetImageCache.execute")
  public void execute(Object... args) throws Exception
  {
    // args goes in as one Object, so the join point sees the whole varargs array as a single
    // argument.
    JoinPoint joinPoint = Factory.makeJP(s_executeStaticPart, (Object) this, (Object) this, (Object) args);
    InstrumentationAspect aspect = InstrumentationAspect.aspectOf();
    Object[] closureState = new Object[] { this, args, joinPoint };
    ProceedingJoinPoint proceedingJoinPoint = new CleanSheetImageCacheWorker$AjcClosure1(closureState).linkClosureAndJoinPoint(69648);

    // The annotation is looked up once and cached
    Annotation annotation = s_executeAnnotation;
    if (annotation == null)
    {
      // Looks the method up by its varargs type, Object[]; a changed signature makes
      // getDeclaredMethod throw NoSuchMethodException.
      annotation = CleanSheetImageCacheWorker.class.getDeclaredMethod("execute", Object[].class)
          .getAnnotation(Instrumented.class);
      s_executeAnnotation = annotation;
    }
    aspect.aroundAnnotatedMethod(proceedingJoinPoint, (Instrumented) annotation);
  }

  /**
   * Delete sheet_image older than the cache expiry date
   */
  static final void executeBody(CleanSheetImageCacheWorker self, Object[] args, JoinPoint joinPoint)
  {
    // Read from config on every run, in minutes. For example, 60 at 12:00 gives a cutoff of 11:00,
    // and images older than that are removed. A value of 0 puts the cutoff at the current time.
    int expiryMinutesOld = self.m_app.getInt("backgrounder.sheet_image_api.cache_expiry_age");
    Date expiryDate = DateUtils.addMinutes(new Date(), -expiryMinutesOld);
    self.m_sheetImageCleanupService.cleanUp(expiryDate);
    // The note records the cutoff date rather than a count, since cleanUp returns nothing here.
    self.addNote(self.m_localizedStrings.get("backgrounder.messages.confirmation.deleted_cached_images", self.getLanguageCode(), expiryDate));
  }

  /**
   * @see com.elverel.model.workgroup.workers.AbstractWorker#runIfSiteSuspended(java.lang.Object[])
   */
  @Override
  public boolean runIfSiteSuspended(Object... args)
  {
    throw new TableauRuntimeException("Bad method call. " + "CleanSheetImageCache job should have" + "no site associated with it.", new ServerStatusInfo(
        new TableauErrorCode(1850369759), TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN));
  }

  @Override
  public void addTaskToBackgroundJobQueue(ITask task)
  {
    // The type check is an assert, so it runs only with assertions enabled; otherwise a task of
    // any type falls through to the enabled check.
    assert(task.getType() == ITask.TaskType.CleanSheetImageCacheTask);

    // The flag is read at queue time only; executeBody does not check it, so a job already queued
    // still runs after the flag is turned off.
    if (m_app.getBool("sheet_image.enabled") == false)
    {
      m_logger.info("Sheet images are not enabled. CleanSheetImageCacheTask will not be added");
    }
    else
    {
      // Only the job type is queued; the task object itself is not passed on.
      m_backgroundJobService.queueJob(BackgroundJobType.CleanSheetImageCache);
    }
  }

  @Override
  public BackgroundJobType getImplementedJobType()
  {
    return BackgroundJobType.CleanSheetImageCache;
  }

  private static void initJoinPointStaticParts()
  {
    Factory factory = new Factory("CleanSheetImageCacheWorker.java", CleanSheetImageCacheWorker.class);
    // These signature strings describe execute and must match its declaration.
    s_executeStaticPart = factory.makeSJP("method-execution",
        factory.makeMethodSig("81", "execute",
        "com.elverel.domain.vizexport.workers.CleanSheetImageCacheWorker", "[Ljava.lang.Object;",
        "args", "java.lang.Exception", "void"), 67);
  }

}
