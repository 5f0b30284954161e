package com.elverel.domain.content.workbooks.workers;

import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.IInternationalizationService;
import com.elverel.domain.backgroundjobs.BackgroundJobType;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.instrumentation.Instrumented;
import com.elverel.model.workgroup.workers.AbstractWorker;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provides a worker to delete workbook resource revisions file content.
 */
@Component
public class DeleteWorkbookVersionsWorker extends AbstractWorker
{
   private final IWorkbookService m_workbookService;

   /**
    * Constructor.
    *
    * @param backgroundJobService
    * @param workbookService
    */
   @Autowired
   public DeleteWorkbookVersionsWorker(IBackgroundJobService backgroundJobService,
                                       IWorkbookService workbookService,
                                       IInternationalizationService i18nService)
   {
      super(backgroundJobService, i18nService);
      m_workbookService = workbookService;
   }

   /**
    * Deletes the workbook resource revision file content.
    *
    * @param args list of Arguments
    */
   @Override
   @Trace(dispatcher = true, metricName = "worker.deleteWorkbookVersions.execute")
   @Instrumented("worker.deleteWorkbookVersions.execute")
   public void execute(Object... args)
      throws Exception
   {
      // The job arguments come wrapped: args[0] is a list whose first element is the list of
      // content keys. Any other shape fails here with a cast or index exception.
      @SuppressWarnings("unchecked")
      final List<Object> argsAsList = (List<Object>)args[0];
      @SuppressWarnings("unchecked")
      final List<String> contentKeys = (List<String>)argsAsList.get(0);

      m_workbookService.removeResourceRevisionFileContent(contentKeys);
   }

   /**
    * Indicates whether this job should be run even if the site is suspended.
    */
   @Override
   public boolean runIfSiteSuspended(Object... args)
   {
      // Runs even for suspended sites, so stored revision content is still removed.
      return true;
   }

   @Override
   public BackgroundJobType getImplementedJobType()
   {
      // Binds this worker to DeleteWorkbookVersionsBatch background jobs.
      return BackgroundJobType.DeleteWorkbookVersionsBatch;
   }
}
