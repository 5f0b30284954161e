/*
 * Exports a single view, or its customized version, as a PDF through the sheet export service and
 * adds the file to the email as an attachment. Unlike the image printer, it writes nothing to the
 * HTML body. The overridden hooks split the work: getOutputFile produces the export, addOutput
 * registers the attachment in the shared list, and getLocalizedErrorMessage supplies the failure
 * text.
 */
package com.elverel.domain.subscription.printers;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.ExportFile;
import com.elverel.domain.PdfExportProperties;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.notifications.PdfEmailAttachment;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.vizexport.ISheetExportService;

import java.io.File;
import java.util.Date;

/**
 * Printer that exports a view as PDF and adds it as an attachment to the email.
 */
public class PdfViewPrinter extends AbstractViewPrinter {
  private static final String PRINTER_NAME = "PDF view printer";
  private static final String ERROR_ID = "errors.subscriptions.pdf_render_failed";
  private static final String VIEW_TYPE = "PDF";
  // Main sheet export service
  private final ISheetExportService m_sheetExportService;

  public PdfViewPrinter(
      StringBuilder emailHtml,
      StringBuilder emailText,
      Date now,
      IAuthorizationService authorizationService,
      IUserService userService,
      ILocalizedStrings localizedStrings,
      IWorkbookService workbookService,
      ISheetExportService sheetExportService,
      IUrlProvider viewUrlProvider) {

    super(emailHtml, emailText, now, authorizationService, userService, localizedStrings, workbookService, viewUrlProvider);
    m_sheetExportService = sheetExportService;
  }

  @Override
  protected ExportFile getOutputFile(
      IAuthenticatedUser user,
      IView view,
      ICustomizedView cv,
      LocaleCode locale,
      LanguageCode language,
      int timeout,
      int pageOrientationOrdinal,
      int pageSizeOptionOrdinal) {
    // Only page size and orientation come from the caller. Width 600, height 800 and scale 1.0 are
    // fixed, matching the image printer's export properties.
    PdfExportProperties pdfProps = new PdfExportProperties(
        600,
        800,
        1.0f,
        pageSizeOptionOrdinal,
        pageOrientationOrdinal);

    // With no customized view, the base view is exported by its id. Otherwise the customized
    // view's id is used, so the PDF reflects the recipient's saved customization.
    if (cv == null) {
      return m_sheetExportService.getViewPdf(user, view.getId(), pdfProps, locale.getLocale(), language.getLanguage(), timeout, m_minDataTime, false);
    } else {
      return m_sheetExportService.getCustomizedViewPdf(user, cv.getId(), pdfProps, locale.getLocale(), language.getLanguage(), timeout, m_minDataTime, false);
    }
  }

  @Override
  public String getName() {
    return PRINTER_NAME;
  }

  @Override
  protected void addOutput(
      File pdfFile,
      String fileName,
      String viewUrl) {
    // A fresh random UUID string is generated for each attachment, so two PDFs in one email never
    // share an id.
    String pdfId = new EmailPrinter.IdGenerator().generateId();
    PdfEmailAttachment pdf = new PdfEmailAttachment(pdfFile, fileName, pdfId);
    m_attachments.add(pdf);
  }

  @Override
  public String getLocalizedErrorMessage(IView view, LanguageCode language) {
    // The message key is resolved without the view name, whereas the image printer passes it as an
    // argument.
    return m_localizedStrings.get(ERROR_ID, language);
  }

  @Override
  protected String getViewType() {
    return VIEW_TYPE;
  }
}
