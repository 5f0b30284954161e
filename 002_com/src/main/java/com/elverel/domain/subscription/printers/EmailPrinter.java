package com.elverel.domain.subscription.printers;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.html.HtmlEscapers;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.AuthorizableType;
import com.elverel.domain.authorization.Cap;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.util.IUrlProvider;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.notifications.email.IEmailAttachment;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;

import java.io.File;
import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects the HTML and plain-text email body, the attachments and the per-view failures while
 * views are printed. The two StringBuilders come from the caller and are appended to in place, so
 * printers given the same builders write into one shared body.
 */
public class EmailPrinter {
  protected Logger m_logger = LoggerFactory.getLogger(AbstractViewPrinter.class);

  // Prefix for New Relic metric names
  final static String NEWRELIC_METRIC_PREFIX = "/EmailPrinter/";

  // List of all of the attachments, files and stream attachments
  final List<IEmailAttachment> m_attachments = new ArrayList<IEmailAttachment>();

  // The HTML text to use for an email
  final StringBuilder m_emailHtml;

  // The text-only version of the email
  final StringBuilder m_emailText;

  // Map of all of the views that caused an error. The key is the view ID
  // Used for finding errors during printing. This is empty unless
  // an error occurs
  final Map<Integer, Exception> m_errorResults = new HashMap<Integer, Exception>();

  // Things we need to know what are the capabilities a user needs to have in
  // order to access the view's email subscription capabilities
  protected final List<Cap> m_getSubscriptionNecessaryCapabilities = Lists.newArrayList(Cap.read, Cap.export_image);
  protected final IAuthorizationService m_authorizationService;
  protected final IUserService m_userService;
  protected final ILocalizedStrings m_localizedStrings;
  protected final IUrlProvider m_viewUrlProvider;

  private String m_viewUrlWithParams;

  /**
   * Returns a new random UUID string on each call, so every attachment gets its own content ID.
   */
  public static class IdGenerator {
    public String generateId() {
      return UUID.randomUUID().toString();
    }
  }

  public EmailPrinter(
      StringBuilder emailHtml,
      StringBuilder emailText,
      IAuthorizationService authorizationService,
      IUserService userService,
      ILocalizedStrings localizedStrings,
      IUrlProvider viewUrlProvider) {
    m_emailHtml = emailHtml;
    m_emailText = emailText;
    m_authorizationService = authorizationService;
    m_userService = userService;
    m_localizedStrings = localizedStrings;
    m_viewUrlProvider = viewUrlProvider;
  }

  /**
   * Deletes the output file, logs the error and prints the error message to the email HTML
   *
   * @param viewId            the viewId that we failed to print
   * @param viewUrl           the path to the current view
   * @param outputFile        the output file to delete, may be null
   * @param errorMessage      the localized error message to print to the email
   * @param e                 the exception that caused the failure
   */
  public void printErrorText(
      IUser recipient,
      int viewId,
      String viewUrl,
      File outputFile,
      String errorMessage,
      Exception e) {
    // A partly written export must not be left on disk. A null file means nothing was produced.
    if (outputFile != null) {
      outputFile.delete();
    }
    m_logger.error("Could not export view to file. Details:", e);
    // Keyed by view ID, so a second failure for the same view replaces the earlier exception.
    m_errorResults.put(viewId, e);

    // The error paragraph is appended at the current end of the body, where this view's output
    // would otherwise have gone.
    printErrorToEmailHtml(recipient, viewUrl, errorMessage);
  }

  /**
   * The "see live view" text is localized in the recipient's own language. That language is looked
   * up through their system user, so the recipient and its system user must not be null.
   */
  private void printErrorToEmailHtml(
      IUser recipient,
      String viewUrl,
      String errorMessage) {
    // Get the language for this given user
    LanguageCode languageUser = new LanguageCode(
        m_userService.getLanguageForSystemUser(recipient.getSystemUser().getSystemUserId()));

    m_emailHtml.append("<p>");
    m_emailHtml.append(errorMessage == null ? null : HtmlEscapers.htmlEscaper().escape(errorMessage));
    m_emailHtml.append("</p>");

    if (viewUrl != null) {
      // The URL is escaped once and used both as the href attribute and as the link text, so
      // quotes or angle brackets cannot break the markup.
      String escapedUrl = HtmlEscapers.htmlEscaper().escape(viewUrl);
      String hyperlink = "<a href=\"" + escapedUrl + "\">" + escapedUrl + "</a>";
      m_emailHtml.append("<p>");
      // The already-built hyperlink is passed as a format argument, so the localized string only
      // decides where it appears.
      m_emailHtml.append(m_localizedStrings.get(
          "errors.subscriptions.see_live_view",
          languageUser,
          hyperlink));
      m_emailHtml.append("</p>");
    }
  }

  // Validate that the view is printable/viewable for email subscriptions
  void verifyViewEmailPermissions(IView view, int userId) throws PermissionDeniedException {
    // Verify that the user has access to print
    for (Cap capability : m_getSubscriptionNecessaryCapabilities) {
      // Every listed capability is required. The first missing one throws, so the user needs both
      // read and export_image.
      if (!m_authorizationService.userHasCapabilityForContent(userId, AuthorizableType.VIEW, view.getId(), capability)) {
        throw new PermissionDeniedException(
            CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS,
            view.getName());
      }
    }
  }

  /**
   * Get the URL for the given view, or the URL set with parameters if there is one
   *
   * @param view View
   * @return URL of view
   */
  public String getViewUrl(IView view, ICustomizedView cv) {
    // A URL set through setViewUrlWithParams takes priority for every view this printer handles.
    // Null or empty falls back to the provider for each view.
    if (!Strings.isNullOrEmpty(m_viewUrlWithParams)) {
      return m_viewUrlWithParams;
    }

    return m_viewUrlProvider.getViewUrl(view, cv);
  }

  /**
   * Set the view URL, useful for adding parameters to the URL before
   * handing the full URL off to printers
   *
   * @param viewUrlWithParams String URL of view with any parameters
   */
  public void setViewUrlWithParams(String viewUrlWithParams) {
    m_viewUrlWithParams = viewUrlWithParams;
  }

  /**
   * Returns the list of all files and stream attachments
   */
  public List<IEmailAttachment> getAttachments() {
    // Returns the live list rather than a copy. Workbook printers merge it into their own list
    // with addAll.
    return m_attachments;
  }

  /**
   * Return an iterator over all of the attachments
   */
  public Iterator<IEmailAttachment> getAttachmentsIterator() {
    return m_attachments.iterator();
  }


  /**
   * Returns the exceptions in a map where the key is the viewId
   */
  public Map<Integer, Exception> getExceptions() {
    return m_errorResults;
  }

  /**
   * Returns the seconds allowed for the next export: the per-print limit, capped by what is left
   * of the total budget. For example, with a total of 120 s and a per-print limit of 60 s, after
   * 45,500 ms it returns 60 (75 s remain). After 100 s it returns 20. Once the budget is spent the
   * result is zero or negative, and nothing here clamps it.
   */
  public static int calculateTimeoutForNextPrint(Clock clock,
                                                 long startTimeMillis,
                                                 int totalTimeoutSeconds,
                                                 int printTimeoutSeconds) {
    // Integer division drops the partial second, so 45,999 ms counts as 45 s elapsed.
    int secondsSinceStarted = (int)(clock.millis() - startTimeMillis) / 1000;
    int remainingTotalTimeout = totalTimeoutSeconds - secondsSinceStarted;
    return Math.min(printTimeoutSeconds, remainingTotalTimeout);
  }
}
