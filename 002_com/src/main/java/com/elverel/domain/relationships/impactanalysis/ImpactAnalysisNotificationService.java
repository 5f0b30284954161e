/*
 * Checks and sends one notification email from a signed-in user to a list of users about a
 * supported piece of content. The parameter checks, the send-availability check and the permission
 * check all run before any user lookup, so a rejected request never builds an email. Recipients
 * are looked up from their ids; those with an email address go into BCC, the sender goes into To,
 * and the site's from address is the sender. The notification helper supplies the subject and
 * bodies, and a site's custom footer is added only when the V2 feature flag is on. The finished
 * email is handed to the async send service.
 */
package com.elverel.domain.relationships.impactanalysis;

import com.google.common.collect.Sets;
import com.vallalor.core.config.IAppConfig;
import com.elverel.core.FeatureFlags;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.ContentAction;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.permissions.IContentActionsPermissionsService;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAddress;
import com.elverel.domain.notifications.email.IEmailWriter;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.exceptions.AsyncEmailServiceException;
import com.elverel.domain.notifications.exceptions.errorcodes.NotificationsErrorCode;
import com.elverel.domain.notifications.service.IAsyncSendEmailService;
import com.elverel.domain.notifications.utils.IUserEmailAddressRetriever;
import com.elverel.domain.relationships.IImpactAnalysisNotificationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ImpactAnalysisNotificationService implements IImpactAnalysisNotificationService {

    /**
     * Upper bounds on the length of user input; a subject of exactly 1000 characters passes and
     * one of 1001 is rejected.
     */
    private static final int ARBITRARY_MESSAGE_SUBJECT_CHARACTER_LIMIT = 1000;
    private static final int ARBITRARY_MESSAGE_BODY_CHARACTER_LIMIT = 100000;

    /**
     * Read on each send with a default of false, so the footer stays off unless the flag is set.
     */
    private static final String V2_FEATURE_FLAG = "features.ImpactAnalysisEmailV2";

    private final Logger m_logger = LoggerFactory.getLogger(ImpactAnalysisNotificationService.class);

    private final IAppConfig m_app;
    private final IUserService m_userService;
    private final IAsyncSendEmailService m_asyncSendEmailService;
    private final IEmailWriter m_emailWriter;
    private final IEmailWriterFactory m_emailWriterFactory;
    private final IContentActionsPermissionsService m_contentActionsPermissionsService;
    private final IUserEmailAddressRetriever m_userEmailAddressRetriever;
    private final ISiteService m_siteService;

    private final ILocalizedStrings m_localizedStrings;

    @Autowired
    public ImpactAnalysisNotificationService(
            IAppConfig app,
            IUserService userService,
            IAsyncSendEmailService asyncSendEmailService,
            IEmailWriterFactory emailWriterFactory,
            IContentActionsPermissionsService contentActionsPermissionsService,
            IUserEmailAddressRetriever userEmailAddressRetriever,
            ISiteService siteService,
            ILocalizedStrings localizedStrings) {

        m_app = app;
        m_userService = userService;
        m_asyncSendEmailService = asyncSendEmailService;
        m_emailWriterFactory = emailWriterFactory;
        // A single email writer is taken from the factory at construction and reused by every send
        // call.
        m_emailWriter = emailWriterFactory.writeEmail();
        m_contentActionsPermissionsService = contentActionsPermissionsService;
        m_userEmailAddressRetriever = userEmailAddressRetriever;
        m_siteService = siteService;
        m_localizedStrings = localizedStrings;
    }

    /**
     * Throws InvalidParameterException for bad input or unsupported content,
     * AsyncEmailServiceException when sending is off, and PermissionDeniedException when the user
     * may not email about the content.
     */
    @Override
    @Instrumented("service.relationships.sendImpactAnalysisEmails")
    public void sendImpactAnalysisEmails(
            IAuthenticatedUser user,
            ContentType contentType,
            int contentId,
            String messageSubject, String messageBody,
            Collection<Integer> userIds) throws IOException {

        // Null and empty collections are both rejected here.
        if (CollectionUtils.isEmpty(userIds)) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                    "parameter userIds must not be null or empty");
        }

        // StringUtils.isEmpty treats null and "" as empty but accepts whitespace-only text such as
        // " ".
        if (StringUtils.isEmpty(messageSubject) || StringUtils.isEmpty(messageBody)) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_NULL_OR_EMPTY_PARAMETER,
                    "parameters messageSubject and messageBody must not be null nor empty");
        }

        if (messageSubject.length() > ARBITRARY_MESSAGE_SUBJECT_CHARACTER_LIMIT) {
            throw new InvalidParameterException(NotificationsErrorCode.EMAIL_SUBJECT_TOO_LONG,
                    "messageSubject must not exceed limit of "+ ARBITRARY_MESSAGE_SUBJECT_CHARACTER_LIMIT +
                    "characters");
        }

        // Uses the same rule as the subject check: a body of 100000 characters passes and one of
        // 100001 fails.
        if (messageBody.length() > ARBITRARY_MESSAGE_BODY_CHARACTER_LIMIT) {
            throw new InvalidParameterException(NotificationsErrorCode.EMAIL_BODY_TOO_LONG,
                    "messageBody must not exceed limit of "+ ARBITRARY_MESSAGE_BODY_CHARACTER_LIMIT +
                            "characters");
        }

        // Checked before the permission and user lookups, so no work is done when emails cannot be
        // sent.
        if (!m_asyncSendEmailService.canSendEmails()) {
            throw new AsyncEmailServiceException("Unable to send emails");
        }

        // check permissions of user
        checkUserPermissions(user, contentId, contentType);

        // get users out of list of user ids
        List<IUser> recipients = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUsers(user, userIds));

        // get email addresses out of list of recipients
        Set<IEmailAddress> recipientEmailAddresses =
                recipients.stream()
                    .filter(r -> !StringUtils.isEmpty(r.getEmail()))
                    .map(r -> m_emailWriterFactory.newAddress(r.getEmail(),
                                                              r.getSystemUser().getFriendlyName()))
                    .collect(Collectors.toSet());

        // Recipients without an email address were filtered out above; for example, 5 ids that
        // yield 3 addresses log a warning for 2 users, and sending still goes on.
        if (recipientEmailAddresses.size() != userIds.size()) {
            final int usersWithoutEmailAddressCount = userIds.size() - recipientEmailAddresses.size();
            m_logger.warn("Unable to find email addresses for " + usersWithoutEmailAddressCount + " users");
        }

        // create impact analysis notification helper
        boolean withV2Features = FeatureFlags.getFeatureFlag(m_app, V2_FEATURE_FLAG, false);
        // The sender's language is used, not each recipient's, so all recipients get the header in
        // the sender's language.
        LanguageCode languageCode = new LanguageCode(m_userService.getLanguageForSystemUser(user.getUser().getSystemUser().getSystemUserId()));
        String sendingUserFriendlyName = user.getUser().getSystemUser().getFriendlyName();
        // The site is only needed for the footer; with the flag off or the site footer disabled,
        // footer stays null and the helper hides it.
        ISite site = m_siteService.getSite(user);
        String footer = null;
        if (withV2Features && site.isCustomEmailFooterEnabled()) {
            footer = site.getCustomEmailFooter();
        }
        ImpactAnalysisNotificationHelper notificationHelper =
                new ImpactAnalysisNotificationHelper(m_localizedStrings,
                                                     languageCode,
                                                     sendingUserFriendlyName,
                                                     messageSubject,
                                                     messageBody,
                                                     footer);

        // Must run before getHtml below so the template placeholders are filled when the HTML is
        // rendered.
        notificationHelper.buildTemplate();

        // The sender goes in To and so gets a copy; recipients go in BCC, so they do not see each
        // other's addresses.
        IEmailAddress sendingUserEmailAddress =
                m_emailWriterFactory.newAddress(user.getEmail(),
                                                sendingUserFriendlyName);
        // The From header uses the site's from address rather than the sender's own address.
        IEmailAddress fromAddress = getFromAddress(user.getUserId());

        // The site id is turned into a string to tag the email with its organization.
        IEmail email = m_emailWriter.withSubject(notificationHelper.getSubject())
                .withHtmlBody(notificationHelper.getHtml())
                .withTextBody(notificationHelper.getText())
                .withSender(fromAddress)
                .withToRecipient(sendingUserEmailAddress)
                .withBccRecipients(recipientEmailAddresses)
                .withOrgId(String.valueOf(user.getSiteId()))
                .createEmail();

        m_logger.debug("Sending impact analysis notification from "+ user.getName() +" to "+ recipientEmailAddresses.size() +" recipients");

        // Sending goes through the async service rather than from this thread.
        m_asyncSendEmailService.putEmail(email);
    }

    /**
     * Builds an address from the email alone, with no display name.
     */
    private IEmailAddress getFromAddress(int sendingUserId) {
        String fromAddress = m_userEmailAddressRetriever.getFromAddressForSite(sendingUserId);
        return m_emailWriterFactory.newAddress(fromAddress);
    }

    /**
     * Checks the content type first, so an unsupported type fails with an invalid-parameter error
     * before the permission service is asked.
     */
    private void checkUserPermissions(IAuthenticatedUser user, int contentId, ContentType contentType) {
        if (!getSupportedContentTypes().contains(contentType)) {
            throw new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE,
                    "content type "+ contentType.toString() +" is not supported by this feature");
        }

        final boolean canPerformAction = m_contentActionsPermissionsService.
                canPerformAction(ContentAction.SEND_EMAIL, user, contentId, contentType);

        // The user must hold the SEND_EMAIL action on this exact item; otherwise the request is
        // refused.
        if (!canPerformAction) {
            throw new PermissionDeniedException(CommonErrorCode.CALLING_USER_INSUFFICIENT_PERMISSIONS);
        }
    }

    /**
     * A new set of the eight supported content types is built on each call.
     */
    private Set<ContentType> getSupportedContentTypes() {
        return Sets.newHashSet(ContentType.DATASOURCE,
                ContentType.DATABASE,
                ContentType.TABLE,
                ContentType.FLOW,
                ContentType.WORKBOOK,
                ContentType.VIEW,
                ContentType.VIRTUALCONNECTION,
                ContentType.VIRTUALCONNECTIONTABLE);
    }
}
