package com.elverel.domain.subscription.printers;

import com.newrelic.api.agent.NewRelic;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.ExportFile;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.notifications.PdfEmailAttachment;
import com.elverel.domain.subscription.exceptions.ViewRenderTimeoutException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.vizexport.IWorkbookExportService;
import com.elverel.frameworks.monitoringshim.Monitoring;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.StopWatch;

/**
 * Builds a single PDF covering every view the recipient may see in a workbook. It adds the PDF as
 * an attachment, or adds error text to the email when export fails.
 */
public class PdfWorkbookPrinter extends AbstractWorkbookPrinter {

  public PdfWorkbookPrinter(final StringBuilder emailHtml, final StringBuilder emailText,
      final Date minDataTime, final IAuthorizationService authorizationService, final IUserService userService,
      final ILocalizedStrings localizedStrings,
      final IWorkbookExportService workbookExportService, final IUrlProvider viewUrlProvider) {
    super(emailHtml, emailText, authorizationService, userService, localizedStrings, viewUrlProvider);

    m_minDataTime = minDataTime;
    m_workbookExportService = workbookExportService;
    m_attemptedExport = false;
  }

  /**
   * Generates a PDF snapshot of a workbook and sends out an email that can contain:
   * a. A PDF snapshot of the workbook
   * b. A PDF snapshot of the workbook that has no user specific information.
   *
   * For example, imagine sending out a workbook as a PDF to a user. If a view has filters and the filtering
   * criteria is user specific then the PDF given to the customer will reflect the filtering criteria for that user.
   * If the view has filters and the filtering criteria is not user specific then the view shown on the PDF will look as
   * it would look in a browser first time it is loaded.
   *
   * @param workbook The workbook to be turned into a set of PDFs.
   * @param customizedViewsMap A mapping of ids to the corresponding customized views
   * @param viewsInWorkbook List of all the views in this workbook.
   * @param recipient The recipient of the email.
   * @param localeCode The locale that will be used to format the .PDF file.
   * @param languageCode The language that will be used to format the .PDF file.
   * @param totalWorkbookTimeout The total time to render the PDF of the workbook.
   * @param pageOrientation The orientation that should be used for printing.
   * @param pageSizeOption The page size that should be used for printing.
   * @return true if the email contains a user specific PDF attachment
   */
  @Override
  public boolean printWorkbook(final IWorkbook workbook,
                               final Map<Integer, ICustomizedView> customizedViewsMap,
                               final List<IView> viewsInWorkbook,
                               final IUser recipient,
                               final LocaleCode localeCode,
                               final LanguageCode languageCode,
                               final int totalWorkbookTimeout,
                               final boolean retryIfDataServerUnavailable,
                               final String pageOrientation,
                               final String pageSizeOption) {
    final StopWatch stopwatch =
        new StopWatch(String.format("PDF printer for workbook %s", workbook.getName()));
    stopwatch.start("Print Workbook");

    boolean contentHasUserReferences = false;

    // Set before any check, so isEmpty() is false and countUniqueViewsAttempted() is 1 even when
    // nothing gets rendered or export fails.
    m_attemptedExport = true;

    m_logger.info("Beginning PDF workbook generation for workbook {}", workbook.getName());

    final List<IView> viewsToRender = getViewsWithPermissions(viewsInWorkbook, recipient.getId());
    // True when the recipient lacks permission for at least one view; for example, 5 views with 3
    // permitted gives true. It is passed to the export service.
    final boolean hasFilteredViews = viewsToRender.size() != viewsInWorkbook.size();

    // if we started with views in our workbook, but now we have none, the recipient
    // doesn't have permissions to see any views in the workbook; inform him and exit
    if (viewsToRender.isEmpty() && !viewsInWorkbook.isEmpty()) {
      // we don't have a view ID so we use a value that doesn't map to anything, null view name, hopefully this won't happen
      printErrorText(recipient,
          ERROR_VIEW_ID,
          null,
          null,
          m_localizedStrings.get(LOCALIZED_RENDER_ERROR, languageCode),
          new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS, workbook.getName()));
    }

    // If the workbook has no views that the user can see, there is no
    // need to issue a pdf command; just bail out of rendering this workbook.
    if (viewsToRender.isEmpty()) {
      m_logger.info("No views in workbook {} to export to PDF", workbook.getName());
      // True only when the workbook had views and all were filtered out; a workbook with no views
      // returns false.
      return hasFilteredViews;
    }

    // Checked after permission filtering, so an unviewable workbook never hits this. Thrown
    // outside the try, so it reaches the caller and no error text is added.
    if (totalWorkbookTimeout <= 0) {
      throw new ViewRenderTimeoutException("Not enough time to render workbook {} as PDF " + workbook.getName());
    }

    // The first permitted view, in workbook order, is the one the export opens on.
    final IView initialView = viewsToRender.get(0);
    final ExportFile output;

    final String pageSize = pageSizeOption;
    final String pageLayout = pageOrientation;

    final List<Integer> customizedViewIds = getCustomizedViewIds(customizedViewsMap);

    // Declared outside the try so the error path can attach whatever file export produced; it
    // stays null if failure came before getExportFile().
    File exportFile = null;

    try {
      // we want to run PDF generation as the subscription recipient; in order to do that,
      // we must first impersonate the service process. we can then impersonate the recipient.
      final IAuthenticatedUser processServiceUser = m_authorizationService.getAuthenticatedServiceProcessUser();
      // Order matters: the recipient can only be impersonated from the service process user. The
      // export then sees only what the recipient may see.
      final IAuthenticatedUser authenticatedUser = m_authorizationService.impersonateUser(processServiceUser, recipient.getId());

      output =  m_workbookExportService.getWorkbookViewsAsPdf(
          authenticatedUser,
          workbook.getId(),
          customizedViewIds,
          viewsToRender,
          initialView,
          m_minDataTime,
          localeCode.getLocale(),
          languageCode.getLanguage(),
          pageSize.toLowerCase(),
          pageLayout.toLowerCase(),
          hasFilteredViews);

      // Stays false on any failure, so a failed export never reports user-specific content.
      contentHasUserReferences = output.isUserSpecific();
      exportFile = output.getExportFile();
      addOutput(exportFile, workbook.getName());

      addMetricsToNewRelicAndLog(
          workbook.getName(),
          exportFile.exists() ? exportFile.length() : -1,
          pageSize,
          pageLayout,
          viewsToRender.size(),
          customizedViewsMap.isEmpty());

    } catch (Exception exc) {
      // Any failure is recorded and turned into error text in the email rather than propagated,
      // and the method then returns false.
      processGenerationError(workbook, exc);

      // we don't have a view ID so we use a value that doesn't map to anything
      // we use null for view name since we don't want confuse view name for report
      // name as users have no idea what a workbook is
      printErrorText(recipient, ERROR_VIEW_ID,  null, exportFile, m_localizedStrings.get(LOCALIZED_RENDER_ERROR, languageCode), exc);
    }

    stopwatch.stop();
    // Metric name is e.g. "/EmailPrinter/PdfWorkbook_Print Workbook", taken from the task started
    // above.
    NewRelic.recordResponseTimeMetric("/EmailPrinter/" + NEWRELIC_PREFIX + stopwatch.getLastTaskName(), stopwatch.getLastTaskTimeMillis());
    m_logger.info(stopwatch.toString());

    return contentHasUserReferences;
  }

  private void processGenerationError(final IWorkbook workbook, final Exception exc) {
    final Map<String, Object> errorParams = new HashMap<>();
    errorParams.put(NEWRELIC_ERROR_PREFIX + "Type" , "Generation failed");
    errorParams.put(NEWRELIC_ERROR_PREFIX + "Exception" , exc.getMessage());
    errorParams.put(NEWRELIC_ERROR_PREFIX + "WorkbookName" , workbook.getName());
    m_logger.error("PDF generation failed for workbook {}", workbook.getName());
    Monitoring.recordException(exc, errorParams);
  }

  private void addMetricsToNewRelicAndLog(final String workbookName, final long fileSize,
      final String pageSize, final String pageLayout,
      final int numViews, final boolean customizedViewsMapEmpty) {

    // "true" when at least one customized view was supplied.
    final String customViews = Boolean.toString(!customizedViewsMapEmpty);
    Monitoring.setAttribute(NEWRELIC_PREFIX + "Name",               workbookName);
    Monitoring.setAttribute(NEWRELIC_PREFIX + "FileSize",           fileSize);
    Monitoring.setAttribute(NEWRELIC_PREFIX + "PageSize",           pageSize);
    Monitoring.setAttribute(NEWRELIC_PREFIX + "PageLayout",         pageLayout);
    Monitoring.setAttribute(NEWRELIC_PREFIX + "NumViews",           numViews);
    Monitoring.setAttribute(NEWRELIC_PREFIX + "CustomViews",        customViews);

    m_logger.info("Successfully rendered PDF for workbook {} - size: {} bytes, page size: {}, page layout: {}, number of sheets: {}, custom views: {}",
        workbookName, fileSize, pageSize, pageLayout, numViews, customViews);
  }

  private List<Integer> getCustomizedViewIds(final Map<Integer, ICustomizedView> customizedViewsMap) {
    final List<Integer> customizedViewIds = new ArrayList<Integer>();
    for (ICustomizedView customizedView : customizedViewsMap.values()) {
      customizedViewIds.add(customizedView.getId());
    }
    return customizedViewIds;
  }


  /**
   * Views the recipient may not email are logged and dropped. The input order is kept, which
   * decides the initial view.
   */
  private List<IView> getViewsWithPermissions(final List<IView> viewsInWorkbook, final int userId) {
    final List<IView> viewsToRender = new ArrayList<IView>();
    for (IView view : viewsInWorkbook) {
      try {
        verifyViewEmailPermissions(view, userId);

        viewsToRender.add(view);
      } catch (PermissionDeniedException exc) {
        m_logger.info("Insufficient permissions to render view {} for user {}", view.getName(), userId);
      }
    }
    return viewsToRender;
  }

  private void addOutput(final File pdfFile, final String fileName) {
    // Each attachment gets a freshly generated id.
    final String pdfId = new EmailPrinter.IdGenerator().generateId();
    final PdfEmailAttachment pdf = new PdfEmailAttachment(pdfFile, fileName, pdfId);
    m_attachments.add(pdf);
  }

  @Override
  public String getName() {
    return PRINTER_NAME;
  }

  @Override
  public boolean isEmpty() {
    return !m_attemptedExport && m_errorResults.isEmpty();
  }

  @Override
  public int countUniqueViewsAttempted() {
    // Counts the workbook as one unit no matter how many views it has.
    return m_attemptedExport ? 1 : 0;
  }

  final Date m_minDataTime;
  private final IWorkbookExportService m_workbookExportService;
  private boolean m_attemptedExport;

  private static final String PRINTER_NAME = "PDF workbook printer";
  private static final String LOCALIZED_RENDER_ERROR = "errors.subscriptions.pdf_render_failed";
  private static final String NEWRELIC_PREFIX = "PdfWorkbook_";
  private static final String NEWRELIC_ERROR_PREFIX = "PdfWorkbook_Error_";
  /**
   * A view id that matches no real view, used when an error concerns the whole workbook.
   */
  private static final Integer ERROR_VIEW_ID = Integer.MIN_VALUE;

}
