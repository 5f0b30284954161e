package com.elverel.domain.subscription.printers;

import com.google.common.html.HtmlEscapers;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.localization.LocaleCode;
import com.elverel.domain.ExportFile;
import com.elverel.domain.ImageExportProperties;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.vizexport.ISheetExportService;

import java.io.File;
import java.util.Date;

/**
 * Printer that exports a view as an image, adds it as an email attachment and embeds it
 * in the HTML body of the email, linked to the view.
 */
public class ImageViewPrinter extends AbstractViewPrinter {
  // Different HTML print sizes
  public enum HTMLImageSize {
    /**
     * IMAGE and THUMBNAIL fix the embedded width at 500px and 300px. ORIGINAL adds no size
     * attributes.
     */
    IMAGE,
    THUMBNAIL,
    ORIGINAL,
  }

  // Desired output format to be embedded in the HTML email, original size by default
  private HTMLImageSize m_htmlImageSize = HTMLImageSize.ORIGINAL;

  private static final String PRINTER_NAME = "Image view printer";
  private static final String ERROR_ID = "errors.subscriptions.image_render_failed";
  private static final String VIEW_TYPE = "image";
  // Main sheet export service
  private final ISheetExportService m_sheetExportService;

  public ImageViewPrinter(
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
      // Page orientation and size are not used for images
      int pageOrientationOrdinal,
      int pageSizeOptionOrdinal) {
    // Every image uses the same 600x800 size at scale 1.0. The page orientation and size arguments
    // are ignored.
    ImageExportProperties imageProps = new ImageExportProperties(600, 800, 1.0f);

    // A customized view is exported by its own ID. Without one, the base view's ID is used.
    if (cv == null) {
      return m_sheetExportService.getViewImage(user, view.getId(), imageProps, locale.getLocale(), language.getLanguage(), timeout, m_minDataTime, false, false);
    } else {
      return m_sheetExportService.getCustomizedViewImage(user, cv.getId(), imageProps, locale.getLocale(), language.getLanguage(), timeout, m_minDataTime, false);
    }
  }

  @Override
  public String getName() {
    return PRINTER_NAME;
  }

  @Override
  protected void addOutput(
      File imageFile,
      String fileName,
      String viewUrl) {
    // Each image gets a fresh content ID so several images in one email do not collide.
    String imageId = new EmailPrinter.IdGenerator().generateId();
    ImageEmailAttachment image = new ImageEmailAttachment(imageFile, fileName, imageId);
    m_attachments.add(image);

    // Add the image to the output email
    m_emailHtml.append("<p><a href=\"")
        .append(viewUrl == null ? null : HtmlEscapers.htmlEscaper().escape(viewUrl))
        .append("\">");

    m_emailHtml.append("<img ");
    // ORIGINAL matches neither branch, so no width is emitted and the client shows the exported
    // size.
    if (m_htmlImageSize == HTMLImageSize.IMAGE) {
      // a fixed width thus shows the image on the email at
      // either full size (500px) or thumbnail size (300px)
      m_emailHtml.append("border=\"0\" width=\"500\" style=\"height: auto; " +
                      "width: 500px; border-collapse:collapse !important; display: block;\" ");
    } else if (m_htmlImageSize == HTMLImageSize.THUMBNAIL) {
      m_emailHtml.append("border=\"0\" width=\"300\" style=\"height: auto; " +
                      "width: 300px; border-collapse:collapse !important; display: block;\" ");
    }

    // The cid: reference resolves to the attachment added above with this same content ID.
    m_emailHtml.append("src=\"cid:").append(image.contentId()).append("\" /></a></p><br />");
  }

  /**
   * Set the HTML output size for the added image: full size, thumbnail or original size
   */
  public void setImageHtmlSize(HTMLImageSize sizePrint) {
    // Affects only images added after the call.
    m_htmlImageSize = sizePrint;
  }

  @Override
  public String getLocalizedErrorMessage(IView view, LanguageCode language) {
    // The image error message takes the view name as an argument.
    return m_localizedStrings.get(ERROR_ID, language, view.getName());
  }

  @Override
  protected String getViewType() {
    return VIEW_TYPE;
  }
}
