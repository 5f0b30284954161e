/*
 * Sends one email per recipient when content is shared by name. send resolves the sharer once,
 * falling back to the site's from-address when the sharer has no email, and resolves the
 * HTML-escaped content name once. It then calls sendSingleEmailToUser for each recipient in list
 * order. Each of those calls looks up the user and has a NamedShareNotificationHelper build the
 * subject, HTML, text and images. It assembles the message with the single IEmailWriter created at
 * construction, logs any build or send failure without rethrowing, and cleans up the helper after
 * each attempt.
 */
package com.elverel.domain.content.sharing.notifications;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IServerContentService;
import com.elverel.domain.content.printer.IServerContentPrinterService;
import com.elverel.domain.content.sharing.ShareContentRecipient;
import com.elverel.domain.content.sharing.SharingContentActionParameters;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAddress;
import com.elverel.domain.notifications.email.IEmailWriter;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.utils.IUserEmailAddressRetriever;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.instrumentation.Instrumented;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.util.HtmlUtils;

/**
 * Delivers email notifications to the users with whom content has been shared.
 */
@Component
public class NamedSharingEmailSender {

	private final Logger m_logger = LoggerFactory.getLogger(NamedSharingEmailSender.class);

	private IUserService m_userService;

	private final ILocalizedStrings m_localizedStrings;
	private final ISendEmailService m_sendEmailService;
	private final IWorkbookService m_workbookService;
    private final IServerContentPrinterService m_serverContentPrinterService;
	private final IServerContentService m_serverContentService;
	/**
	 * Kept after construction because a new address object is made for From, Reply-To and To on
	 * every email.
	 */
	private final IEmailWriterFactory m_emailWriterFactory;
	private final IUserEmailAddressRetriever m_userEmailAddressRetriever;
	/**
	 * Obtained once from the factory in the constructor and reused for every email this bean
	 * builds, across all recipients and all calls to send.
	 */
	private final IEmailWriter m_emailWriter;


	@Autowired
    public NamedSharingEmailSender(final IUserService userService,
									final ILocalizedStrings localizedStrings,
									final ISendEmailService sendEmailService,
									final IWorkbookService workbookService,
									final IServerContentService serverContentService,
									final IServerContentPrinterService serverContentPrinterService,
									final IEmailWriterFactory emailWriterFactory,
									final IUserEmailAddressRetriever userEmailAddressRetriever) {
		m_userService = userService;
		m_localizedStrings = localizedStrings;
		m_sendEmailService = sendEmailService;
		m_workbookService = workbookService;
		m_serverContentService = serverContentService;
        m_serverContentPrinterService = serverContentPrinterService;
		m_emailWriterFactory = emailWriterFactory;
		m_emailWriter = emailWriterFactory.writeEmail();
        m_userEmailAddressRetriever = userEmailAddressRetriever;
    }

    /**
     * Sends the shared content message to one or more recipients, using emails.
     *
     * @param sharingContentActionParameters the shared content message
     */
	@Instrumented(value = "service.sharing.notifications.namedSharingEmailSender.send")
    public void send(final IAuthenticatedUser authUser, final SharingContentActionParameters sharingContentActionParameters) {
	    // Read once per send; message, flag, type, id and URL are forwarded unchanged to the
	    // helper for every recipient.
	    final String message = sharingContentActionParameters.getShareContentMessage();
	    final boolean isFromVizportal = sharingContentActionParameters.getIsFromVizportal();
		final String shareContentType = sharingContentActionParameters.getShareContentType();
	    final int contentId = sharingContentActionParameters.getShareContentId();
	    final String shareUrl = sharingContentActionParameters.getSharedContentUrl();

		// Get the sharer user
		IUser senderUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser,
				sharingContentActionParameters.getSenderId()));
		// The friendly name becomes the display name on both the From and Reply-To addresses and
		// is also passed to the helper.
		final String senderName = senderUser.getSystemUser().getFriendlyName();
		String senderEmail = senderUser.getEmail();
        // Only null triggers the fallback; an empty string is kept as the sender email.
        if (senderEmail == null) {
            m_logger.info("No configured email for userId '{}'. Using default for site", senderUser.getId());
            senderEmail = m_userEmailAddressRetriever.getFromAddressForSite(senderUser.getId());
        }

		// Get the content name, HTML escape it, and utf-8 encode
		final String contentName = getContentNameUTF8CharsNoHTML(authUser,
				sharingContentActionParameters.getShareContentId(),
				sharingContentActionParameters.getShareContentType());

		// Sender details and content name are computed once above and shared by all recipients; a
		// recipient listed twice receives two emails.
		for (final ShareContentRecipient recipient : sharingContentActionParameters.getShareContentRecipients()) {
			sendSingleEmailToUser(authUser, senderName, senderEmail, contentName,
                    shareContentType, recipient.getRecipientId(), contentId, message,
                    isFromVizportal, shareUrl);
		}
	}

	@Instrumented(value = "service.sharing.notifications.namedSharingEmailSender.sendSingleEmail")
	private void sendSingleEmailToUser(final IAuthenticatedUser authUser,
                                       final String senderName,
                                       final String senderEmail,
                                       final String contentName,
                                       final String shareContentType,
                                       final int recipientUserId,
                                       final int contentId,
                                       final String message,
                                       final boolean isFromVizportal,
                                       final String contentUrl) {
		// This lookup sits before the try block, so any exception it raises leaves send and skips
		// the remaining recipients.
		IUser recipientUser = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForId(authUser,
				recipientUserId));

        // Built outside the try so that the finally block below only cleans up a helper that
        // exists.
        final NamedShareNotificationHelper notificationHelper = new NamedShareNotificationHelper(authUser, m_localizedStrings,
                m_userService, m_serverContentPrinterService, senderName, senderEmail, recipientUser, contentName, shareContentType,
                contentId, message, isFromVizportal, contentUrl);

        try {
			// Building inside the try means a template failure is logged by the catch below
			// instead of escaping send.
			notificationHelper.buildTemplate();

			final String subject = notificationHelper.getSubject();
			final String html = notificationHelper.getHtml();
			final String text = notificationHelper.getText();

			// The recipient's language, not the sharer's, selects the localized suffix in the From
			// display name.
			final LanguageCode recipientUserLangCode = new LanguageCode(m_userService
					.getLanguageForSystemUser(recipientUser.getSystemUser().getSystemUserId()));
            // From uses the site from-address for the authenticated user, shown as sender name, a
            // space, then the localized suffix, e.g. "Ana" and "via X" give "Ana via X".
            IEmailAddress noReplyWithSharerNameViaTableau = m_emailWriterFactory.newAddress(
                    m_userEmailAddressRetriever.getFromAddressForSite(authUser.getUserId()),
                    String.format("%s %s", senderName, m_localizedStrings.get(
                            "namedSharing.notification.via_tableau", recipientUserLangCode, "Tableau")));
            // Reply-To carries the sharer's own address (or the site fallback chosen in send), so
            // replies reach the sharer rather than the From address.
            IEmailAddress replyToSharerEmailWithName = m_emailWriterFactory.newAddress(senderEmail, senderName);
            IEmailAddress recipientEmailWithName = m_emailWriterFactory.newAddress(recipientUser.getEmail(),
                    recipientUser.getSystemUser().getFriendlyName());
            // The org id is the site id as a decimal string, e.g. site 42 gives "42".
            IEmail email = m_emailWriter.withOrgId(String.valueOf(authUser.getSiteId()))
                    .withSender(noReplyWithSharerNameViaTableau)
                    .withReplyTo(replyToSharerEmailWithName)
                    .withToRecipient(recipientEmailWithName)
                    .withSubject(subject)
                    .withHtmlBody(html)
                    .withTextBody(text)
                    .withAttachments(notificationHelper.getImages())
                    .createEmail();
            m_sendEmailService.sendEmail(email);

			// Logged only after sendEmail returns normally.
			m_logger.info("Named sharing email was sent to userId = {} for contentId = {}", recipientUserId, contentId);
		} catch (final Exception exc) {
			// Any Exception is logged with both ids and its stack trace and not rethrown, so send
			// moves on to the next recipient.
			m_logger.error(String.format("There was an exception while sending an email to userId = %s for contentId %s.",
					recipientUserId, contentId),
					exc);
		} finally {
			// Runs after both success and failure, once the email has been sent or abandoned.
			notificationHelper.cleanUp();
		}
    }

	/**
	 * Returns the HTML-escaped name of the shared content.
	 */
	@VisibleForTesting
	String getContentNameUTF8CharsNoHTML(final IAuthenticatedUser authUser,
										 final int contentId,
										 final String shareContentType) {
		final String contentName;
		// The match ignores case, so "CustomizedView" also takes this branch; a null type throws
		// NullPointerException here.
		if (shareContentType.equalsIgnoreCase("customizedview")) {
			final IView view = m_workbookService.getViewByCustomizedViewId(authUser, contentId);
			contentName = view.getName();
		} else {
			// Other types are upper-cased and passed to Enum.valueOf, e.g. "workbook" becomes
			// "WORKBOOK", which must equal a ContentType constant name exactly or
			// IllegalArgumentException is thrown.
			final IContentItem contentItem = m_serverContentService.getItemById(authUser,
					ContentType.valueOf(shareContentType.toUpperCase()), contentId);
			contentName = contentItem.getName();
		}

		// This escapes only HTML-significant characters for a UTF-8 target. Non-ASCII letters stay
		// as they are. Example: "Sales & <Q1>" becomes "Sales &amp; &lt;Q1&gt;".
		return HtmlUtils.htmlEscape(contentName, "UTF-8");
	}
}
