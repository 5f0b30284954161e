/*
 * Adds a clickable thumbnail of a workbook or view to an email. printThumbnail fetches the image
 * file from the workbook service according to the content type, then addOutput registers it as an
 * inline attachment and appends a linked image tag to the shared HTML builder. getImages later
 * filters the inherited attachment list down to image attachments. Any failure while fetching is
 * logged and adds nothing.
 */
package com.elverel.domain.subscription.printers;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.email.IEmailAttachment;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUserService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailViewWorkbookPrinter extends EmailPrinter {

  public ThumbnailViewWorkbookPrinter(final StringBuilder emailHtml, final StringBuilder emailText,
      final IAuthorizationService authorizationService, final IUserService userService,
      final ILocalizedStrings localizedStrings,
      final IUrlProvider viewUrlProvider, final IWorkbookService workbookService) {
    super(emailHtml, emailText, authorizationService, userService, localizedStrings, viewUrlProvider);

    m_workbookService = workbookService;
  }

  /**
   * Adds a thumbnail of a view/workbook to the email as an image linking to the content.
   * Failures are logged and no thumbnail is added.
   *
   * @param authUser The authorized user that is making this request.
   */
  public void printThumbnail(final IAuthenticatedUser authUser, final String shareContentType,
      final int contentId, final int recipientId, final String contentUrlWithParams) {
    // Checked before the try block, so a null or empty URL throws IllegalArgumentException to the
    // caller instead of only being logged.
    Preconditions.checkArgument(!Strings.isNullOrEmpty(contentUrlWithParams));

    File thumbnailFile = null;

    try {
      // Matching ignores case, so "Workbook" and "VIEW" are accepted; a null type throws
      // NullPointerException here, which the catch below logs.
      if (shareContentType.equalsIgnoreCase("workbook")) {
        thumbnailFile = m_workbookService.getWorkbookThumbnailAsFile(authUser, contentId, recipientId, null);
      } else if (shareContentType.equalsIgnoreCase("view")) {
        thumbnailFile = m_workbookService.getViewThumbnailAsFile(authUser, contentId, recipientId, null);
      } else {
        // Thrown inside the try, so an unsupported type is only logged and never reaches the
        // caller.
        throw new IllegalArgumentException("Not supported shareContentType: " + shareContentType);
      }

      // A null file adds neither an attachment nor any HTML.
      if (thumbnailFile != null) {
        addOutput(thumbnailFile, contentUrlWithParams);
      }
    } catch (Exception e) {
      m_logger.info(String.format("Could not get view thumbnail for authUserId=%s, %s_Id=%s, recipientId=%s",
          authUser.getUserId(), shareContentType, contentId, recipientId), e);
    }
  }

  private void addOutput(final File imageFile, final String contentUrlWithParams) {
    // The fixed prefix plus a generated id names the attachment; the img tag below points at
    // image.contentId() through a cid: URL so the mail client shows the attached image inline.
    final String imageId = TABLEAU_THUMBNAIL + new EmailPrinter.IdGenerator().generateId();
    final ImageEmailAttachment image = new ImageEmailAttachment(imageFile, imageId);

    m_attachments.add(image);
    m_emailHtml.append("<p>");
    m_emailHtml.append("<a href=\"").append(contentUrlWithParams).append("\">");
    m_emailHtml.append("<img width=\"300\" border=\"0\" ").
      append("style=\"height: auto; width: 300px; border-collapse:collapse !important; display: block;\"").
      append(" src=\"cid:").append(image.contentId()).append("\" /></a>");
    m_emailHtml.append("</p><br />");
  }

  /**
   * Returns a new list, so changing it does not alter the printer's own attachments.
   */
  public List<ImageEmailAttachment> getImages() {
    final List<ImageEmailAttachment> images = new ArrayList<ImageEmailAttachment>();
    for (IEmailAttachment attachment : m_attachments) {
      if (attachment instanceof ImageEmailAttachment) {
        images.add((ImageEmailAttachment) attachment);
      }
    }

    return images;
  }

  private final IWorkbookService m_workbookService;

  private static final String TABLEAU_THUMBNAIL = "tableauThumbnail";
}
