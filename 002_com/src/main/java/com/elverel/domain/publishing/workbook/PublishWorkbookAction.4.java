package com.elverel.domain.publishing.workbook;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.publishing.WorkbookExternalFileInfo;
import com.elverel.domain.content.publishing.WorkbookFileStoringHandler;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.publishing.workbook.commands.background_jobs.PublishingBackgroundJobsFactory;
import com.elverel.domain.publishing.workbook.operation.IPublishWorkbookAction;
import com.elverel.domain.publishing.workbook.validation.ThumbnailCreationStrategy;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.nativeapi.connections.LocalDataInfo;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PublishWorkbookAction implements IPublishWorkbookAction {

  protected Logger m_logger = LoggerFactory.getLogger(PublishWorkbookAction.class);

  private final IAppConfig m_app;
  private final IWorkbookService m_workbookService;
  private final WorkbookFileStoringHandler m_workbookFileStoringHandler;
  private final WorkbookSuccessfullyPublishedEventEmitter m_publishedEventEmitter;
  private final PublishingBackgroundJobsFactory m_backgroundJobFactory;
  private final ProcessWorkbookDraftActivity m_processWorkbookDraftActivity;

  /**
   * The core PublishWorkbook logic.
   *
   * @param metric The metric collecting the publishing measurements.
   * @param context The {@link IPublishWorkbookContext}.
   */
  public final IWorkbook executePublishWorkbook(final IMetric metric, final IPublishWorkbookContext context) {
    final PublishWorkbookParams input = context.getInput();
    final IAuthenticatedUser user = context.getUser();
    m_logger.info("Publishing workbook: {}", input.getWorkbookName());

    // Resolved before storing because both the views_count metric and the edit or create path use
    // this list.
    final List<PublishViewParams> viewParamsList = getOrComputeViewParams(context);

    // record metrics
    metric.addProperty("views_count", viewParamsList.size());

    // Collects the external files and local data of the workbook
    final WorkbookExternalFileInfo workbookExternalFileInfo
      = new WorkbookExternalFileInfo(context.getExternalFileList(),
      context.getLocalDataInfo(),
      m_workbookFileStoringHandler, input,
      context.copyLatestWbFile());

    // Edits an existing workbook or creates a new one, both using the same file info and view
    // list.
    final IWorkbook workbookEntity = shouldEditWorkbook(metric, input, workbookExternalFileInfo)
      ? editWorkbook(metric, context, workbookExternalFileInfo, viewParamsList) :
      createWorkbook(metric, context, workbookExternalFileInfo, viewParamsList);

    // reloads the stored workbook for the publishing user
    final IWorkbook createdWorkbook = m_workbookService.getWorkbook(user, workbookEntity.getId());

    // schedules the background jobs for the published workbook
    m_backgroundJobFactory.createExtractJobs(metric, context, createdWorkbook);

    // processes the drafts of the published workbook
    ISite site = context.getSite();
    m_processWorkbookDraftActivity.processDrafts(createdWorkbook, user, site);

    // Emitted last, so if any earlier step throws, no published event is sent.
    m_publishedEventEmitter.emit(metric, context, createdWorkbook);

    // Returns the reloaded workbook rather than the one from the edit or create step.
    return createdWorkbook;
  }

  /**
   * Recomputes the view parameters only when the request asks for metadata, or when thumbnail
   * upgrading is enabled and thumbnails are made synchronously; otherwise the list supplied in the
   * input is used unchanged.
   */
  public final List<PublishViewParams> getOrComputeViewParams(final IPublishWorkbookContext context) {
    final PublishWorkbookParams input = context.getInput();
    // The feature flag alone does not trigger recomputation; it also needs the SYNCHRONOUS
    // strategy.
    if (input.isComputeMetadata() == true
        || (m_app.getBool("features.UpgradeThumbnailsOnPublish") == true
        && context.getThumbnailCreationStrategy() == ThumbnailCreationStrategy.SYNCHRONOUS)) {
      return computeViewParams(context);
    } else {
      return input.getViewParamsList();
    }
  }
}
