/*
 * Builds a localized email about content shared with one named recipient by filling a
 * NamedShareNotificationTemplate and then serving its subject, HTML, plain text and image
 * attachments. The constructor resolves the recipient's language and locale through the user
 * service. buildTemplate then sets the template's title, optional sender message, rendered
 * snapshot, link, prompt and footer entries. Rendering the snapshot calls the content printer
 * service and keeps its results, so getImages and cleanUp depend on buildTemplate having run
 * first. getHtml and getText read back whatever the template holds when they are called.
 */
package com.elverel.domain.content.sharing.notifications;

import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.content.printer.IPrinterResults;
import com.elverel.domain.content.printer.IServerContentPrinterService;
import com.elverel.domain.content.printer.PrinterParameters;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.utils.INotificationHelper;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class NamedShareNotificationHelper implements INotificationHelper {
    private final IAuthenticatedUser m_authUser;
    private final ILocalizedStrings m_localizedStrings;
    private final NamedShareNotificationTemplate m_template;
    private final LanguageCode m_languageCode;
    private final Locale m_localeCode;
    private final IServerContentPrinterService m_serverContentPrinterService;
    private final String m_senderName;
    private final String m_senderEmail;
    private final String m_shareContentName;
    private final String m_shareContentMessage;
    private boolean m_isFromVizportal;
    private final String m_shareContentType;
    private final String m_shareContentUrl;
    /**
     * These placeholder keys and class values are set as plain strings rather than content keys;
     * they tell the template whether to show or hide the message block and the snapshot block.
     */
    private static final String SHARE_CONTENT_MESSAGE_CLASS = "shareContentMessageClass";
    private static final String DISPLAY_SHARE_CONTENT_MESSAGE = "display-share-content-message";
    private static final String HIDE_SHARE_CONTENT_MESSAGE = "hide-share-content-message";
    private static final String IMAGE_HTML = "imageHtml";
    private static final String SNAPSHOT_CLASS = "snapshotClass";
    private static final String DISPLAY_SNAPSHOT = "display-snapshot";
    private static final String HIDE_SNAPSHOT = "hide-snapshot";
    private IUser m_recipientUser;
    private int m_contentId;
    /**
     * This is assigned only by setImageHTMLContent during buildTemplate and stays null until then;
     * getImages and cleanUp both read it.
     */
    private IPrinterResults m_printerResults;

    /**
     * The recipient must carry a system user, because its id keys both the language lookup and the
     * locale lookup. The template is created last so that it receives the resolved language.
     */
    public NamedShareNotificationHelper(IAuthenticatedUser authUser, ILocalizedStrings localizedStrings,
                                        IUserService userService,
                                        IServerContentPrinterService serverContentPrinterService, String senderName,
                                        String senderEmail, IUser recipient,
                                        String shareContentName, String shareContentType, int contentId,
                                        String shareContentMessage, boolean isFromVizportal, String shareUrl) {
        m_authUser = authUser;
        m_localizedStrings = localizedStrings;
        m_serverContentPrinterService = serverContentPrinterService;
        m_senderName = senderName;
        m_senderEmail = senderEmail;
        m_recipientUser = recipient;
        m_languageCode = new LanguageCode(userService.getLanguageForSystemUser(recipient.getSystemUser().getSystemUserId()));
        m_localeCode = new Locale(userService.getLocaleForSystemUser(recipient.getSystemUser().getSystemUserId()));
        m_shareContentName = shareContentName;
        m_shareContentType = shareContentType;
        m_contentId = contentId;
        m_shareContentMessage = shareContentMessage;
        m_isFromVizportal = isFromVizportal;
        m_shareContentUrl = shareUrl;

        m_template = new NamedShareNotificationTemplate(localizedStrings, m_languageCode);

    }


    @Override
    public boolean buildTemplate() {

        // The sender address follows the sender name in the title. A present address becomes the
        // address in parentheses with a leading space; a null or empty one adds nothing.
        String senderEmail = m_senderEmail != null && !m_senderEmail.isEmpty() ? " (" + m_senderEmail + ")" : "";

        // Custom views are presented as "view", so "customizedview" is replaced with "view"
        String cvReplacedContentType = m_shareContentType.equalsIgnoreCase("customizedview") ? "view" : m_shareContentType;
        // eg. workbook, datasource
        String cvReplacedContentTypeName = m_localizedStrings.get("content_type." + cvReplacedContentType.toLowerCase(), m_languageCode);

        // Salutation, such as "<sender> has shared the <content name> workbook with you."
        m_template.setContent(NotificationTemplate.ContentKey.TITLE,
                m_localizedStrings.get("namedSharing.notification.title",
                        m_languageCode, m_senderName, senderEmail, cvReplacedContentTypeName.toLowerCase(m_localeCode), m_shareContentName));

        // Share Content Message from Share contract sent by user
        setShareContentInfo();

        // Whole workbook/dashboard/sheet/datasource screenshot returned in HTML
        setImageHTMLContent();

        // Link to open [content type]
        m_template.setContent(NotificationTemplate.ContentKey.OBJECT_URL, m_shareContentUrl);

        // The prompt uses the localized type name exactly as looked up, without the locale
        // lowercasing applied in the title. The slogan that follows is picked by comparing the
        // mapped type to metric, case-insensitively, so a customizedview never gets the metric
        // slogan.
        m_template.setContent(NotificationTemplate.ContentKey.VIEW_DETAIL_PROMPT,  m_localizedStrings.get("namedSharing.notification.prompt",
                        m_languageCode, cvReplacedContentTypeName));

        // consists of a slogan and a link to the Tableau Mobile page.
        m_template.setContent(NamedShareNotificationTemplate.NamedShareContentKey.CONTENT_TYPE_SLOGAN, cvReplacedContentType.equalsIgnoreCase("metric")?
                m_localizedStrings.get("namedSharing.notification.footer.metric_slogan", m_languageCode):
                m_localizedStrings.get("namedSharing.notification.footer.non_metric_slogan", m_languageCode));
        // The mobile app name is passed as an argument to the localized string instead of being
        // part of each translation.
        m_template.setContent(NamedShareNotificationTemplate.NamedShareContentKey.MOBILE,  m_localizedStrings.get("namedSharing.notification.footer.mobile", m_languageCode, "Tableau Mobile"));
        m_template.setContent(NamedShareNotificationTemplate.NamedShareContentKey.PRIVACY_POLICY, m_localizedStrings.get("namedSharing.notification.footer.privacy", m_languageCode));

        // Returns true on every path, so no step here reports failure through the return value.
        return true;
    }

    @Override
    public String getSubject() {
        // Repeats the customizedview-to-view mapping from buildTemplate so that the subject and
        // the title name the same type. It reads only constructor fields, so it does not need
        // buildTemplate to have run.
        String cvReplacedContentType = m_shareContentType.equalsIgnoreCase("customizedview") ? "view" : m_shareContentType;
        String contentTypeName = m_localizedStrings.get("content_type." + cvReplacedContentType.toLowerCase(), m_languageCode);
        return m_localizedStrings.get("namedSharing.notification.subject",
                m_languageCode, m_senderName, contentTypeName.toLowerCase(m_localeCode), m_shareContentName);
    }


    @Override
    public String getHtml() throws IOException {
        // The result holds only the entries that buildTemplate has set by this point.
        return m_template.getHtml();
    }

    @Override
    public String getText() {
        return m_template.getText();
    }

    /**
     * Call this only after buildTemplate, which assigns m_printerResults.
     */
    public List<ImageEmailAttachment> getImages() {
        return m_printerResults.getImageAttachments();
    }

    /**
     * Deletes the file behind each image attachment once the email no longer needs them. Like
     * getImages, it needs buildTemplate to have run first.
     */
    public void cleanUp() {
        m_printerResults.getImageAttachments().forEach(
                imageEmailAttachment -> imageEmailAttachment.deleteFile()
        );
    }

    /**
     *  Share Content Message from Share contract sent by user
     */
    private void setShareContentInfo() {
        // A null or empty message sets only the hide class and leaves the user-says and message
        // entries unset.
        if (m_shareContentMessage != null && !m_shareContentMessage.isEmpty()) {
            // User <senderName> says:
            m_template.setContent(NamedShareNotificationTemplate.NamedShareContentKey.USER_SAYS,
                    m_localizedStrings.get("namedSharing.notification.user.says", m_languageCode, m_senderName));

            m_template.setContent(NamedShareNotificationTemplate.NamedShareContentKey.SHARE_CONTENT_MESSAGE, m_shareContentMessage);

            m_template.setContent(SHARE_CONTENT_MESSAGE_CLASS, DISPLAY_SHARE_CONTENT_MESSAGE);
        } else {
            m_template.setContent(SHARE_CONTENT_MESSAGE_CLASS, HIDE_SHARE_CONTENT_MESSAGE);
        }
    }

    private void setImageHTMLContent(){
        // Each call renders the content again as the authenticated user for the recipient, passing
        // the share URL and the portal flag as printer parameters, and replaces any earlier
        // results.
        m_printerResults =
                m_serverContentPrinterService.print(m_authUser, m_shareContentType, m_contentId, m_recipientUser,
                        new PrinterParameters()
                                .withContentUrlWithParams(m_shareContentUrl)
                                .withIsFromVizportal(m_isFromVizportal)
                );
        String imageOnlyHTML = m_printerResults.getImageOnlyHtml();

        // Without image HTML, the placeholder is set to empty text rather than left unset, and the
        // snapshot block gets the hide class.
        if (imageOnlyHTML!= null && !imageOnlyHTML.isEmpty()) {
            m_template.setContent(IMAGE_HTML, imageOnlyHTML);
            m_template.setContent(SNAPSHOT_CLASS, DISPLAY_SNAPSHOT);
        } else {
            m_template.setContent(IMAGE_HTML, "");
            m_template.setContent(SNAPSHOT_CLASS, HIDE_SNAPSHOT);
        }
    }

}
