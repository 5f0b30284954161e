/*
 * Sends the request-access email to the user who can grant access. send builds a
 * RequestAccessNotificationHelper from the injected services and the request's users and content,
 * and has it fill its template. It then takes the subject, HTML and plain text and passes them to
 * buildAndSendEmail. That method addresses the mail to the granter, from the granter site's
 * reply-to address or a configured default. Failures after the helper is constructed are logged
 * rather than thrown.
 */
package com.elverel.domain.authorization.notifications;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.content.IAuthorizable;
import com.elverel.domain.content.dataconnections.IDataConnectionService;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAttachment;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Sends the request access email, separately from the Notification Helper.
 */
@Component
public class RequestAccessEmailSender {

    private final Logger m_logger = LoggerFactory.getLogger(RequestAccessEmailSender.class);

    /**
     * Used only to let each helper look up the granter's language.
     */
    private IUserService m_userService;

    private final ILocalizedStrings m_localizedStrings;
    private final ISendEmailService m_sendEmailService;
    private final IAppConfig m_app;
    private final ISiteService m_siteService;
    private final IEmailWriterFactory m_emailWriterFactory;
    private final IDataConnectionService m_dataConnectionService;
    private final IWorkbookService m_workbookService;
    private final IAuthorizationService m_authorizationService;

    @Autowired
    public RequestAccessEmailSender(IAppConfig app,
                                    ISiteService siteService,
                                    IUserService userService,
                                    ILocalizedStrings localizedStrings,
                                    ISendEmailService sendEmailService,
                                    IEmailWriterFactory emailWriterFactory,
                                    IDataConnectionService dataConnectionService,
                                    IWorkbookService workbookService,
                                    IAuthorizationService authorizationService) {
        m_app = app;
        m_siteService = siteService;
        m_userService = userService;
        m_localizedStrings = localizedStrings;
        m_sendEmailService = sendEmailService;
        m_emailWriterFactory = emailWriterFactory;
        m_dataConnectionService = dataConnectionService;
        m_workbookService = workbookService;
        m_authorizationService = authorizationService;
    }

    /**
     * requestedContent is what the requester wants. contentHoldingPermission is the item the email
     * explains and links to, except that a personal space makes the link point at the requested
     * content.
     */
    public void send(IAuthenticatedUser authUser, IUser requester, IUser granter, IAuthorizable requestedContent,
                     IAuthorizable contentHoldingPermission) {
        // Constructed before the try block, so exceptions from its constructor, such as the
        // granter language lookup or link URL resolution, reach the caller instead of being
        // logged.
        RequestAccessNotificationHelper notification =
                new RequestAccessNotificationHelper(
                        authUser,
                        m_app,
                        m_siteService,
                        m_localizedStrings,
                        m_userService,
                        m_dataConnectionService,
                        m_workbookService,
                        m_authorizationService,
                        requester,
                        granter,
                        requestedContent,
                        contentHoldingPermission);
        try {
            // Must run before the getters below. It sets the requester and content name fields
            // that getSubject formats, so reading the subject first would see those fields still
            // unset.
            notification.buildTemplate();

            String subject = notification.getSubject();
            String html = notification.getHtml();
            String text = notification.getText();

            // An empty attachment list is passed, so the email carries no images.
            buildAndSendEmail(granter, subject, html, text, Collections.emptyList());
        }
        catch(Exception e) {
            // Any failure while filling the template is logged with the requester and content
            // names and is not rethrown; send errors are logged separately inside
            // buildAndSendEmail.
            m_logger.error("There was an exception while sending a request access email from {} for {}",
                    requester.getSystemUser().getName(), requestedContent.getName(), e);
        }
    }

    private void buildAndSendEmail(IUser granter, String subject, String htmlBody, String textBody,
                                   List<IEmailAttachment> images) {
        String
                toAddress =
                granter.getEmail();
        // The sender address comes from the granter's site, not from the authenticated user's
        // site.
        ISite site = m_siteService.getSite(granter);
        String fromAddress = site.getCustomReplyToEmail();
        // A site without a custom reply-to address falls back to the configured default sender
        // address.
        if(fromAddress == null) {
            fromAddress = m_app.getString("svcmonitor.notification.smtp.from_address");
        }
        try {
            IEmail
                    email =
                    m_emailWriterFactory.writeEmail()
                            .withSender().create(fromAddress)
                            .withOrgId(String.valueOf(granter.getSiteId()))
                            .withToRecipients().create(toAddress)
                            .withSubject(subject)
                            .withHtmlBody(htmlBody)
                            .withTextBody(textBody)
                            .withAttachments(images)
                            .createEmail();
            m_sendEmailService.sendEmail(email);
        }
        catch(Exception e) {
            // Send failures are logged and not rethrown, so send returns normally even when no
            // mail went out.
            m_logger.error("Error sending an email: ", e);
        }
    }
}
