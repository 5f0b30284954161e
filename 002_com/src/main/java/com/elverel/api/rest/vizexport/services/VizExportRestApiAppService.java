/*
 * Turns REST export requests into exported files: a view as an image or PDF, a workbook as PDF or
 * PowerPoint, and a view's crosstab as Excel. Every public method runs the same steps in order. It
 * checks a feature flag from app config, derives a minimum generation time from the request's max
 * age, and calls the sheet or workbook export service. It then reports a telemetry event and
 * returns the file from the resulting ExportFile. Domain exceptions raised inside the try blocks
 * are turned into REST exceptions, so callers see forbidden, not-found or bad-request errors
 * instead of domain errors. The injected services are set once in the constructor and only read
 * afterwards.
 */
package com.elverel.api.rest.vizexport.services;

import com.vallalor.core.config.IAppConfig;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.exceptions.ResourceNotFoundRestException;
import com.elverel.api.rest.util.ExportUtils;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.vizexport.util.RestApiCrosstabProperties;
import com.elverel.api.rest.vizexport.util.RestApiImageProperties;
import com.elverel.api.rest.vizexport.util.RestApiPdfProperties;
import com.elverel.api.rest.vizexport.util.RestApiPowerPointProperties;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.ExportFile;
import com.elverel.domain.ImageExportProperties;
import com.elverel.domain.PdfExportProperties;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbook;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.exceptions.NotFoundException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.UserCannotSeeException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.vizexport.ISheetExportService;
import com.elverel.domain.vizexport.IVizExportTelemetryReporter;
import com.elverel.domain.vizexport.IWorkbookExportService;
import com.elverel.domain.vizexport.SheetImageOptions;
import com.elverel.domain.vizexport.exceptions.VizExportErrorCode;
import com.elverel.nativeapi.enums.ScaleMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VizExportRestApiAppService {

  /**
   * Supplies both the per-format feature flags and the settings used to derive the minimum
   * generation time.
   */
  private final IAppConfig m_appConfig;
  private final IAuthorizationService m_authorizationService;
  private final ISheetExportService m_sheetExportService;
  private final IWorkbookService m_workbookService;
  private final IWorkbookExportService m_workbookExportService;
  private final IVizExportTelemetryReporter m_telemetryReporter;

  /**
   * Spring fills every dependency through this constructor; the sheet export service arrives as
   * the svsService parameter.
   */
  @Autowired
  public VizExportRestApiAppService(IAppConfig appConfig, IAuthorizationService authorizationService,
      ISheetExportService svsService, IWorkbookService workbookService, IWorkbookExportService workbookExportService,
      IVizExportTelemetryReporter vizExportTelemetryReporter) {
    m_appConfig = appConfig;
    m_authorizationService = authorizationService;
    m_sheetExportService = svsService;
    m_workbookService = workbookService;
    m_workbookExportService = workbookExportService;
    m_telemetryReporter = vizExportTelemetryReporter;
  }

  /**
   * Resolves the view from its LUID first, because the sheet export service takes the internal
   * view id rather than the LUID.
   */
  public File getViewImage(IAuthenticatedUser authUser, String viewLuid, LanguageCode languageCode,
      RestApiImageProperties imageProperties) {

    // The flag check sits outside the try, so a disabled feature reaches the caller as this
    // forbidden error and is never rewrapped as a bad request.
    if (!m_appConfig.getBool("sheet_image.enabled")) {
      throw new ForbiddenRestException("Feature is disabled", RestApiErrorResponseCode.QUERY_VIEW_IMAGE_DISABLED,
          "errors.forbidden.detail.view.image");
    }

    // Computed before the try, so any exception thrown here or while building the export
    // properties propagates unwrapped.
    Date minGenerationTime = ExportUtils
            .getExportMinGenerationTime(m_appConfig, imageProperties.getMaxAge());
    ImageExportProperties exportProperties = new ImageExportProperties(imageProperties.getHeight(),
        imageProperties.getWidth(), imageProperties.getPixelRatio());
    // Show commands are only set when the request carries them; otherwise the export properties
    // keep whatever the constructor left.
    if (imageProperties.hasShowCommands()) {
      exportProperties.setShowCommandsQueryString(imageProperties.getShowCommandString());
    }

    try {
      IView view = m_workbookService.getViewByLuid(authUser, viewLuid);
      ExportFile exportFile = m_sheetExportService.getViewImage(authUser, view.getId(), exportProperties,
          languageCode.getLocale(), languageCode.getLanguage(), null, minGenerationTime, true, true);

      // Telemetry runs only after the export call returns, so a failed export is never reported as
      // an image export event.
      m_telemetryReporter.reportExportImageEvent(view.getWorkbookId(), view.getId(),
          IVizExportTelemetryReporter.Endpoint.REST, authUser.getUserId(), authUser.getSiteId());

      return exportFile.getExportFile();
    } catch (UserCannotSeeException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
          "errors.forbidden.detail.view.image", e, authUser.getName(), viewLuid);
    } catch (Exception e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_VIEW_IMAGE_ERROR,
          "errors.bad_request.detail.generic_query_view_image_error", e, viewLuid);
    }
  }

  public File getViewPdf(IAuthenticatedUser authUser, String viewLuid, LanguageCode languageCode,
      RestApiPdfProperties pdfProperties) {

    if (!m_appConfig.getBool("sheet_pdf.enabled")) {
      throw new ForbiddenRestException("Feature is disabled", RestApiErrorResponseCode.QUERY_VIEW_PDF_DISABLED,
          "errors.forbidden.detail.view.pdf");
    }

    Date minGenerationTime = ExportUtils
            .getExportMinGenerationTime(m_appConfig, pdfProperties.getMaxAge());
    
    // Both enums are read outside the try, so a missing page size or orientation throws straight
    // to the caller without REST wrapping.
    Integer pdfPageSizeOrdinal = pdfProperties.getPdfPageSize().getOrdinalValue();
    Integer pdfPageOrientationOrdinal = pdfProperties.getPdfPageOrientation().getOrdinalValue();
    
    // The third argument evaluates to 1.0f, since 100 / 100.0f is float division.
    PdfExportProperties exportProperties = new PdfExportProperties(pdfProperties.getVizHeight(),
        pdfProperties.getVizWidth(), 100 / 100.0f, pdfPageSizeOrdinal, pdfPageOrientationOrdinal);
    if (pdfProperties.hasShowCommands()) {
      exportProperties.setShowCommandsQueryString(pdfProperties.getShowCommandString());
    }

    try {
      IView view = m_workbookService.getViewByLuid(authUser, viewLuid);
      ExportFile exportFile = m_sheetExportService.getViewPdf(authUser, view.getId(), exportProperties,
          languageCode.getLocale(), languageCode.getLanguage(), null, minGenerationTime, true);

      // The slot that receives the workbook's view count in getWorkbookPdf gets a fixed 1 here,
      // because a single view is exported; the scale mode is always reported as auto.
      m_telemetryReporter.reportExportPdfEvent(view.getWorkbookId(), view.getId(),
          IVizExportTelemetryReporter.Endpoint.REST, 1, pdfProperties.getPdfPageOrientation().getOrdinalValue(),
          ScaleMode.auto.ordinal(), pdfProperties.getPdfPageSize().getOrdinalValue(), authUser.getUserId(),
          authUser.getSiteId());
      return exportFile.getExportFile();
    } catch (UserCannotSeeException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
          "errors.forbidden.detail.view.pdf", e, authUser.getName(), viewLuid);
    } catch (Exception e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_VIEW_PDF_ERROR,
          "errors.bad_request.detail.generic_query_view_pdf_error", e, viewLuid);
    }
  }

  public File getWorkbookPdf(IAuthenticatedUser authUser, String workbookLuid, LanguageCode languageCode,
      RestApiPdfProperties pdfProperties) {

    if (!m_appConfig.getBool("sheet_pdf.enabled")) {
      throw new ForbiddenRestException("Feature is disabled", RestApiErrorResponseCode.QUERY_WORKBOOK_PDF_DISABLED,
          "errors.forbidden.detail.export_pdf_disabled");
    }

    Date minGenerationTime = ExportUtils
            .getExportMinGenerationTime(m_appConfig, pdfProperties.getMaxAge());

    try {
      // Unlike the view PDF path, the workbook export takes lower-cased enum names rather than
      // ordinals, so a toString of "LETTER" would be sent as "letter".
      String pageSize = pdfProperties.getPdfPageSize().toString().toLowerCase();
      String pageOrientation = pdfProperties.getPdfPageOrientation().toString().toLowerCase();
      
      // A fresh empty list is passed on every call, so no caller-side list is shared with the
      // export service.
      ExportFile exportFile = m_workbookExportService.getWorkbookAsPdf(authUser, workbookLuid, new ArrayList<>(),
          minGenerationTime, languageCode.getLocale(), languageCode.getLanguage(), pageSize, pageOrientation);

      // The workbook is fetched after the export only to get its id and view count for telemetry;
      // if this lookup throws, the call still ends in one of the REST errors below even though a
      // file was produced.
      IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);

      m_telemetryReporter.reportExportPdfEvent(workbook.getId(), null, IVizExportTelemetryReporter.Endpoint.REST,
          workbook.getViewCount(), pdfProperties.getPdfPageOrientation().getOrdinalValue(),
          ScaleMode.auto.ordinal(), pdfProperties.getPdfPageSize().getOrdinalValue(), authUser.getUserId(),
          authUser.getSiteId());

      return exportFile.getExportFile();
    } catch (UserCannotSeeException | PermissionDeniedException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
          "errors.forbidden.detail.workbook.pdf", e, authUser.getName(), workbookLuid);
    } catch (NotFoundException e) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
          "errors.resource_not_found.detail.workbook", e, workbookLuid);
    } catch (Exception e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_WORKBOOK_PDF_ERROR,
          "errors.bad_request.detail.generic_query_workbook_pdf_error", e, workbookLuid);
    }
  }

  public File getWorkbookPowerPoint(IAuthenticatedUser authUser, String workbookLuid, LanguageCode languageCode,
      RestApiPowerPointProperties powerPointProperties) {

    if (!m_appConfig.getBool("sheet_powerpoint.enabled")) {
      throw new ForbiddenRestException("Feature is disabled",
          RestApiErrorResponseCode.QUERY_WORKBOOK_POWERPOINT_DISABLED,
          "errors.forbidden.detail.export_powerpoint_disabled");
    }

    Date minGenerationTime = ExportUtils
        .getExportMinGenerationTime(m_appConfig, powerPointProperties.getMaxAge());
    // The request URL is read outside the try and forwarded as-is to the PowerPoint export.
    String requestUrl = powerPointProperties.getRequestUrl();
    
    try {      
      ExportFile exportFile = m_workbookExportService.getWorkbookAsPowerPoint(authUser, workbookLuid, minGenerationTime,
          languageCode.getLocale(), languageCode.getLanguage(), requestUrl);
      
      IWorkbook workbook = m_workbookService.getWorkbookByLuid(authUser, workbookLuid);
      // Telemetry for PowerPoint carries the workbook's view count, fetched after the export just
      // as in getWorkbookPdf.
      m_telemetryReporter.reportExportPptxEvent(workbook.getId(), workbook.getViewCount(),
          IVizExportTelemetryReporter.Endpoint.REST, authUser.getUserId(), authUser.getSiteId());

      return exportFile.getExportFile();
    } catch (UserCannotSeeException | PermissionDeniedException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
          "errors.forbidden.detail.workbook.powerpoint", e, authUser.getName(), workbookLuid);
    } catch (NotFoundException e) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.WORKBOOK_NOT_FOUND,
          "errors.resource_not_found.detail.workbook", e, workbookLuid);
    } catch (Exception e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_WORKBOOK_POWERPOINT_ERROR,
          "errors.bad_request.detail.generic_query_view_powerpoint_error", e, workbookLuid);
    }
  }

  /**
   * The only export here that checks a capability explicitly before exporting; the other methods
   * leave access checks to the services they call.
   */
  public File getSheetCrosstabToExcel(IAuthenticatedUser authUser, String viewLuid, LanguageCode languageCode,
      RestApiCrosstabProperties crosstabProperties) {

    if (!m_appConfig.getBool("sheet_crosstab.excel.enabled")) {
      throw new ForbiddenRestException("Feature is disabled",
          RestApiErrorResponseCode.QUERY_SHEET_CROSSTAB_EXCEL_DISABLED,
          "errors.forbidden.detail.export_crosstab_excel_disabled");
    }

    Date minGenerationTime = ExportUtils
        .getExportMinGenerationTime(m_appConfig, crosstabProperties.getMaxAge());

    try {
      IView view = m_workbookService.getViewByLuid(authUser, viewLuid);
      // Must follow the view lookup because the check needs the view id; a missing export_data
      // capability throws PermissionDeniedException, which the catch below maps to forbidden.
      checkCapabilitiesForView(authUser, view, Arrays.asList(Cap.export_data));

      // This options object takes language before locale, the reverse of the argument order used
      // in the other export calls.
      SheetImageOptions opts = new SheetImageOptions(languageCode.getLanguage(), languageCode.getLocale());
      ExportFile exportFile = m_sheetExportService.exportCrosstabToExcel(authUser, view, minGenerationTime, opts);

      m_telemetryReporter.reportExportExcelEvent(view.getWorkbookId(), view.getId(),
          IVizExportTelemetryReporter.Endpoint.REST, authUser.getUserId(), authUser.getSiteId());

      return exportFile.getExportFile();
    } catch (UserCannotSeeException | PermissionDeniedException e) {
      throw new ForbiddenRestException(RestApiErrorResponseCode.OPERATION_ON_RESOURCE_UNAUTHORIZED,
          "errors.forbidden.detail.view.export", e, authUser.getName(), viewLuid);
    } catch (NotFoundException e) {
      throw new ResourceNotFoundRestException(RestApiErrorResponseCode.VIEW_NOT_FOUND,
          "errors.resource_not_found.detail.view", e, viewLuid);
    } catch (Exception e) {
      throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_QUERY_VIEW_CROSSTAB_ERROR,
          "errors.bad_request.detail.generic_query_view_crosstab_error", e, viewLuid);
    }
  }

  /**
   * Service process users bypass every check. For everyone else, the capabilities are checked in
   * list order, and the first missing one throws. An empty list throws nothing.
   */
  private void checkCapabilitiesForView(IAuthenticatedUser authUser, IView viewToRefresh, List<Cap> capabilities) {
    if (authUser.isServiceProcessUser()) {
      return;
    }
    for (Cap capability : capabilities) {
      if (!m_authorizationService.userHasCapabilityForContent(authUser.getUserId(), AuthorizableType.VIEW,
          viewToRefresh.getId(), capability)) {
        // The message includes the user id, the capability name and the view id, so a denial can
        // be traced to one specific check.
        throw new PermissionDeniedException(VizExportErrorCode.EXPORT_DATA_PERMISSION_DENIED,
            String.format("User [%s] does not have [%s] permission to perform operation on view with id [%s].",
                authUser.getUserId(), capability.toString(), viewToRefresh.getId()));
      }
    }
  }
}
