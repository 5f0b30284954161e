package com.elverel.domain.subscription.printers;

import com.newrelic.api.agent.NewRelic;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.vizexport.ISheetExportService;

import java.time.Clock;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.util.StopWatch;

/**
 * Prints each view of a workbook through a single ImageViewPrinter that shares this printer's HTML
 * and text builders. Afterwards it merges that printer's attachments and errors into its own.
 */
public class ImageWorkbookPrinter extends AbstractWorkbookPrinter {
  // Printer name used for generating messages
  private static final String PRINTER_NAME = "Image workbook printer";
  private static final String NEWRELIC_PREFIX = "PdfWorkbook_";

  // Printer to print out a specific view
  private final ImageViewPrinter m_viewPrinter;
  /**
   * The cap for each view. The total budget is measured from m_startTimeMillis, which is the start
   * of the whole job.
   */
  private final int m_perViewTimeoutSeconds;
  private final long m_startTimeMillis;
  private final Clock m_clock;

  /***
   * This registers a subscription printer which prints each view of a workbook
   * as an image
   *
   * @param sheetExportService For rendering out views
   * @param workbookService passed on to the view printer
   */
  public ImageWorkbookPrinter(
      StringBuilder emailHtml,
      StringBuilder emailText,
      Date now,
      IAuthorizationService authorizationService,
      IUserService userService,
      ILocalizedStrings localizedStrings,
      IWorkbookService workbookService,
      ISheetExportService sheetExportService,
      IUrlProvider viewUrlProvider,
      long startTimeMillis,
      int perViewTimeoutSeconds,
      Clock clock) {
    super(emailHtml, emailText, authorizationService, userService, localizedStrings, viewUrlProvider);
    m_startTimeMillis = startTimeMillis;
    m_perViewTimeoutSeconds = perViewTimeoutSeconds;
    m_clock = clock;
    m_viewPrinter = new ImageViewPrinter(
        emailHtml,
        emailText,
        now,
        authorizationService,
        userService,
        localizedStrings,
        workbookService,
        sheetExportService,
        viewUrlProvider);
  }

  /**
   * Prints all of the given views from the given workbook as images into the email
   *
   * @param workbook The workbook containing all of the views being printed
   * @param viewsInWorkbook All of the views in the workbook that will be printed
   * @param recipient User receiving the subscription (for authorization)
   * @param locale Locale
   * @param language Language
   * @param retryIfDataServerUnavailable boolean
   * @param pageOrientation not used for images
   * @param pageSizeOption not used for images
   */
  @Override
  public boolean printWorkbook(
      IWorkbook workbook,
      Map<Integer, ICustomizedView> customizedViewsMap,
      List<IView> viewsInWorkbook,
      IUser recipient,
      LocaleCode locale,
      LanguageCode language,
      int totalWorkbookTimeoutSeconds,
      boolean retryIfDataServerUnavailable,
      String pageOrientation,
      String pageSizeOption) {
    StopWatch stopwatch = new StopWatch(String.format("Image printer for workbook %s", workbook.getName()));
    stopwatch.start();

    boolean contentHasUserReferences = false;

    // Loop through all of the views and print each of them as an image
    for (IView v : viewsInWorkbook) {
      // Recomputed before every view, so later views get only what remains of the total workbook
      // budget.
      int timeout = calculateTimeoutForNextPrint(totalWorkbookTimeoutSeconds);
      // Print the next, specific view
      boolean viewHasUserReferences =  m_viewPrinter.printView(
          recipient,
          v,
          customizedViewsMap.get(v.getId()),
          locale,
          language,
          timeout,
          retryIfDataServerUnavailable,
          0,
          0);

      // One view with user references is enough to mark the whole workbook. The remaining views
      // are still printed.
      if (viewHasUserReferences) {
        contentHasUserReferences = true;
      }
    }

    // The inner printer accumulates across all views, so this merge runs once after the loop.
    // Merging inside the loop would add attachments more than once.
    m_attachments.addAll(m_viewPrinter.getAttachments());
    // Keyed by view ID, so an existing entry for the same view is overwritten.
    m_errorResults.putAll(m_viewPrinter.getExceptions());
    if (!m_attachments.isEmpty()) {
      stopwatch.stop();
      NewRelic.recordResponseTimeMetric(
          NEWRELIC_METRIC_PREFIX + NEWRELIC_PREFIX + stopwatch.getLastTaskName(), stopwatch.getLastTaskTimeMillis());
      m_logger.info(stopwatch.toString());
    }

    return contentHasUserReferences;
  }

  @Override
  public String getName() {
    return PRINTER_NAME;
  }

  @Override
  public boolean isEmpty() {
    // All views go through the inner printer, so its state answers for the whole workbook.
    return m_viewPrinter.isEmpty();
  }

  @Override
  public int countUniqueViewsAttempted() {
    return m_viewPrinter.countUniqueViewsAttempted();
  }

  private int calculateTimeoutForNextPrint(int totalWorkbookTimeoutSeconds) {
    return EmailPrinter.calculateTimeoutForNextPrint(m_clock, m_startTimeMillis, totalWorkbookTimeoutSeconds, m_perViewTimeoutSeconds);
  }
}
