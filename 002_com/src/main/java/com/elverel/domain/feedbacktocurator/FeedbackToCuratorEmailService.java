/*
 * Sends one feedback email about a lens, either to the lens owner or, as a copy, back to the
 * sender. sendEmail loads the lens and then both users through the service-process user of the
 * caller's site, and checks that each has an email address. It picks the recipient and language
 * from isCopy, fills an EmailTemplateBuilder, and hands the assembled email to the send service.
 * Failures while building or sending are logged and rethrown as TableauRuntimeException, while a
 * missing address surfaces as InvalidEmailException.
 */
package com.elverel.domain.feedbacktocurator;

import com.google.common.base.Strings;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.UrlHelper;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.authorization.IUserCapabilityService;
import com.elverel.domain.content.lenses.ILens;
import com.elverel.domain.content.lenses.service.ILensService;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAddress;
import com.elverel.domain.notifications.email.IEmailWriter;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.utils.IUserEmailAddressRetriever;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.user.exceptions.InvalidEmailException;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Implementation of {@link IFeedbackToCuratorEmailService}.
 */
@Component
public class FeedbackToCuratorEmailService implements IFeedbackToCuratorEmailService {
  private final Logger m_logger = LoggerFactory
      .getLogger(FeedbackToCuratorEmailService.class);

  private final IAppConfig m_app;
  private final IAuthorizationService m_authorizationService;
  private final IEmailWriterFactory m_emailWriterFactory;
  private final ILensService m_lensService;
  private final ILocalizedStrings m_localizedStrings;
  private final ISendEmailService m_sendEmailService;
  private final ISiteService m_siteService;
  private final IUserEmailAddressRetriever m_userEmailAddressRetriever;
  private final IUserCapabilityService m_userCapabilityService;
  private final IUserService m_userService;

  /**
   * Constructor.
   *
   * @param app The application configuration.
   */
  public FeedbackToCuratorEmailService(IAppConfig app,
      IAuthorizationService authorizationService, IEmailWriterFactory emailWriterFactory,
      ILocalizedStrings localizedStrings, ISendEmailService sendEmailService,
      ISiteService siteService, IUserEmailAddressRetriever userEmailAddressRetriever,
      IUserService userService, ILensService lensService, IUserCapabilityService userCapabilityService) {

    m_app = app;
    m_authorizationService = authorizationService;
    m_emailWriterFactory = emailWriterFactory;
    m_localizedStrings = localizedStrings;
    m_sendEmailService = sendEmailService;
    m_siteService = siteService;
    m_userEmailAddressRetriever = userEmailAddressRetriever;
    m_userService = userService;
    m_lensService = lensService;
    m_userCapabilityService = userCapabilityService;
  }

  @Override
  public void sendEmail(IAuthenticatedUser user, String lensLuid, String message,
      boolean isCopy) {

    final ILens lens = m_lensService.getLensByLuid(user, lensLuid);

    // Both user lookups below run as this service-process user rather than as the caller, and
    // CheckedExceptionHandler wraps any visibility exception the lookup raises.
    final IAuthenticatedUser svcProcessUser = m_authorizationService
        .getAuthenticatedServiceProcessUser(user.getSiteId());
    // lens owner whose lens has feedback
    final IUser lensOwner = CheckedExceptionHandler.wrapUserVisibilityException(() ->
        m_userService.getUserForId(svcProcessUser, lens.getOwnerId()));

    // The lens owner is checked even when isCopy is true, so a copy also fails when the owner has
    // no address.
    validateUserEmail(lensOwner);

    // sender that sent the feedback
    final IUser sender = CheckedExceptionHandler.wrapUserVisibilityException(() ->
        m_userService.getUserForId(svcProcessUser, user.getUserId()));

    validateUserEmail(sender);

    // The site is read as the service-process user; its URL namespace, together with the
    // configured canonical URL, builds both the lens link and the site link.
    final String siteUrlNameSpace = m_siteService.getSite(svcProcessUser, svcProcessUser
        .getSiteId()).getUrlNamespace();
    final String vizportalUrlPrefix = m_app.getString("svcmonitor.notification.smtp."
        + "canonical_url");

    // if it's a copy of the email, need to send the email in sender's preferred language
    // if it's an email to the lens owner, use the lens owner's preferred language
    final SystemUserId recipientUserId = isCopy ? sender.getSystemUser().getSystemUserId()
        : lensOwner.getSystemUser().getSystemUserId();

    final LanguageCode languageCode = new LanguageCode(m_userService.getLanguageForSystemUser(
        recipientUserId));
    final String lensUrl = UrlHelper.getLensUrl(vizportalUrlPrefix, siteUrlNameSpace,
        lens.getId());
    final String siteUrl = UrlHelper.getSiteUrl(vizportalUrlPrefix, siteUrlNameSpace);

    // Both flags are computed whatever isCopy is; the builder reads the sender's flag only for
    // copies and the lens owner's flag only for owner mails.
    final boolean canSenderViewOtherUsers = m_userCapabilityService.canUserQueryOtherUsers(sender);
    final boolean canLensOwnerViewOtherUsers = m_userCapabilityService
        .canUserQueryOtherUsers(lensOwner);

    // A new EmailTemplate on each call keeps one email's placeholder values out of the next, since
    // the template stores them in a mutable map.
    IEmailTemplateBuilder builder = new EmailTemplateBuilder(m_localizedStrings,
        languageCode, new EmailTemplate(), canSenderViewOtherUsers,
        canLensOwnerViewOtherUsers);

    // All four setters must run before the getters below; skipping setIntro or setFooterMessage
    // would leave their placeholders unset when the HTML and plain text are rendered.
    builder.setSiteUrl(siteUrl).setIntro(sender, lensOwner, lensUrl, lens.getName(),
          isCopy).setSenderMessage(message).setFooterMessage(sender, isCopy);

    // from address configured for the site
    final IEmailAddress tableauSenderAddress = m_emailWriterFactory.newAddress(
            m_userEmailAddressRetriever.getFromAddressForSite(sender.getId()));

    // targeted recipient (either sender's email address or lens owner's email address)
    final String recipientEmail = isCopy ? sender.getEmail() : lensOwner.getEmail();

    // Only one To recipient is added, so a copy goes to the sender alone.
    IEmailAddress recipientAddress = m_emailWriterFactory.newAddress(recipientEmail);

    // Any exception from rendering, building or sending is caught and logged with the sender's id
    // and the cause's message, then replaced by a TableauRuntimeException.
    try {
      // The org id is the sender's site id as text, and getHtml can throw IOException here when
      // the template resource cannot be read.
      IEmailWriter emailWriter = m_emailWriterFactory.writeEmail()
              .withOrgId(String.valueOf(sender.getSiteId()))
              .withSender(tableauSenderAddress)
              .withToRecipient(recipientAddress)
              .withSubject(builder.getSubject())
              .withHtmlBody(builder.getHtml())
              .withTextBody(builder.getPlainText(isCopy));

      final IEmail email = emailWriter.createEmail();
      m_sendEmailService.sendEmail(email);
    } catch (Exception e) {
      final String errorMessage = String.format(
          "There was an unexpected exception while sending a Feedback To Lens Author email for"
          + " userId=%s. Error: %s", sender.getId(), e.getMessage());
      m_logger.error(errorMessage);
      throw new TableauRuntimeException(errorMessage,
          new ServerStatusInfo(new TableauErrorCode(297755685), TableauErrorSource.NeedsClassification,
              TableauStatusCode.UNKNOWN));
    }
  }

  /**
   * Rejects a null or empty address by logging the user id and throwing InvalidEmailException; an
   * address made only of whitespace passes this check.
   */
  private void validateUserEmail(IUser user) {
    final String email = user.getEmail();
    if (Strings.isNullOrEmpty(email)) {
      final String missingEmail = String.format("Missing email address for user with userId=%s."
          , user.getId());
      m_logger.error("Cannot complete Feedback To Lens Author request. " + missingEmail);
      throw new InvalidEmailException(CommonErrorCode.USER_INVALID_EMAIL_ADDRESS, missingEmail);
    }
  }
}
