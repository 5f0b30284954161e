/*
 * Implements both export operations. exportCrossTab asks the internal command service for crosstab
 * text. export checks the matching capability, applies caption, title, watermark and overlay
 * settings to the worksheet's layout options, and writes an image, PDF or delimited data file into
 * a new temp file. Which of these it writes depends on the MIME type. Both derive a download name
 * from the worksheet name through one sanitizer, capping it at 50 characters for crosstab and CSV
 * output. The caller receives the temp file, which is deleted here only when the export fails.
 */
package com.elverel.model.vizql.service.vizexport;

import com.vallalor.core.config.IAppConfig;
import com.elverel.model.vizql.service.command.IInternalCommandService;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.model.vizql.util.WithCapabilities;
import com.elverel.model.vizql.util.WithView;
import com.elverel.nativeapi.dll.IWorksheetImage;
import com.elverel.nativeapi.dll.NativeApi;
import com.elverel.nativeapi.dll.TPoint;
import com.elverel.nativeapi.dll.VizLayoutOptions;
import com.elverel.web.utils.MimeType;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExportingServiceImpl implements IExportingService {
  @Autowired
  private IAppConfig m_app;

  @Autowired
  IInternalCommandService m_internalService;

  /**
   * Caption length cap used for crosstab and CSV filenames; other formats pass 0, which disables
   * truncation.
   */
  private static final int MAX_CAPTION_FOR_CSV = 50;

  /**
   * Requests UTF-16 output only when m_charset equals "utf16" ignoring case, so m_charset must be
   * non-null. The filename gets no extension, unlike in export.
   */
  @Override
  @WithView
  @WithCapabilities(Capabilities.EXPORT_DATA)
  public ExportCrossTabResponse exportCrossTab(ExportCrossTabParams params) throws Exception {
    ExportCrossTabResponse ret = new ExportCrossTabResponse();
    boolean isUtf16 = params.m_charset.equalsIgnoreCase("utf16");
    ret.text = m_internalService.exportCrossTab(
        params.session, params.getSessionIdString(), params.sheetName, isUtf16);
    ret.filename = getCaptionForFilename(params.view, MAX_CAPTION_FOR_CSV);
    return ret;
  }

  /**
   * The caption is always the worksheet's name, never a view title.
   */
  private static String getCaptionForFilename(IWorksheetImage view, int maxLen) {
    return sanitizeFileNameCaption(view.GetWorksheet().GetName(), maxLen);
  }

  // Replaces spaces with underscores, strips path and separator characters and truncates to maxLen if positive
  private static String sanitizeFileNameCaption(String filename, int maxLen) {
    filename = filename.replaceAll(" ", "_");
    // The regex removes every '/', '\', '.' and ';', so "Sales Q1/2.v" becomes "Sales_Q12v" after
    // the space replacement above.
    filename = filename.replaceAll("[/\\\\\\.;]", "");
    if (maxLen > 0) {
      if (maxLen < filename.length()) {
        filename = filename.substring(0, maxLen);
      }
    }
    return filename;
  }

  @Override
  @WithView
  public ExportViewResponse export(ExportViewParams params) throws Exception {
    // Image and PDF exports need the image capability, everything else the data capability
    if (params.mimeType != null
        && (params.mimeType.isImage() || params.mimeType.match(MimeType.APPLICATION_PDF))) {
      Capabilities.requireCapability(params.session, params.getSessionIdString(), Capabilities.EXPORT_IMAGE);
    } else {
      Capabilities.requireCapability(params.session, params.getSessionIdString(), Capabilities.EXPORT_DATA);
    }

    // On success the file is returned to the caller in the response and is not deleted here.
    File tmpFile = File.createTempFile("views_export", "");
    try {

      VizLayoutOptions options = params.view.GetWorksheet().GetVizLayoutOptions();
      // A null flag keeps the worksheet's current caption setting, and the same holds for the
      // title below.
      if (params.hasCaption != null) {
        options.SetHasCaption(params.hasCaption);
      }
      if (params.hasTitle != null) {
        options.SetHasTitle(params.hasTitle);
      }
      if (m_app.getBool("vizqlserver.watermark.enable")) {
        // Only "unavailable" (any case) selects the unavailable watermark; null or any other value
        // gets the logo.
        if ("unavailable".equalsIgnoreCase(params.watermarkType)) {
          options.SetShowWatermark("PNG_WATERMARK_UNAVAILABLE");
        } else {
          options.SetShowWatermark("PNG_WATERMARK_LOGO");
        }
        // A margin is applied only while watermarking is enabled.
        if (params.watermarkMargin != null) {
          options.SetWatermarkMargin(params.watermarkMargin);
        }
      } else {
        options.SetShowWatermark("");
      }

      // Branch order matters: image types come first, then PDF, and every other MIME type is
      // treated as data. The overlay is set only for images.
      if (params.mimeType.isImage()) {
        if (params.showOverlay) {
          options.SetShowOverlay("PNG_PLAY_BUTTON_OVERLAY");
        } else {
          options.SetShowOverlay("");
        }
        params.view.ExportImage(
            tmpFile.getAbsolutePath(),
            params.mimeType.getBaseType(),
            options);
      } else if (params.mimeType.match(MimeType.APPLICATION_PDF)) {
        params.view.ExportPdf(
            tmpFile.getAbsolutePath(),
            options);
      } else {
        // DATA TYPES
        params.fieldSep = params.fieldSep == null
          ? NativeApi.L18N_GetListSeparator()
          : params.fieldSep;

        TPoint selectAtPoint = null;
        // Both coordinates are needed; if either is missing, no select point is passed.
        if (params.selectX != null && params.selectY != null) {
          selectAtPoint = new TPoint(params.selectX, params.selectY);
        }

        // fieldSep has already been defaulted to the locale list separator, and that default is
        // written back into the caller's params.
        params.view.ExportData(
            tmpFile.getAbsolutePath(),
            params.mimeType.getBaseType(),
            params.fieldSep,
            params.recordSep,
            selectAtPoint);
      }

      return getExportViewResponse(params, tmpFile);
    } catch (Throwable t) {
      // Catching Throwable means errors as well as exceptions trigger the cleanup attempt before
      // the original failure is rethrown.
      tmpFile.delete();
      throw t;
    }
  }

  /**
   * A base type such as "text/csv" contains "csv" and gets the 50-character cap, while PDF or
   * image names are not truncated. The extension is appended after truncation, so it is never cut
   * off.
   */
  private ExportViewResponse getExportViewResponse(ExportViewParams params, File tmpFile) {
    ExportViewResponse ret = new ExportViewResponse();
    if (params.mimeType.getBaseType().contains("csv")) {
      ret.name = getCaptionForFilename(params.view, MAX_CAPTION_FOR_CSV);
    } else {
      ret.name = getCaptionForFilename(params.view, 0);
    }
    ret.name += params.mimeType.getFileExtension();
    ret.file = tmpFile;
    return ret;
  }
}
