/*
 * Builds and sends the email that tells one recipient a data alert has fired. notifyViaEmail fills
 * a single string map with values from DataAlertNotificationFormatterUtility, the site service and
 * getManageDataAlertUrls. It renders that map through an HTML template and a plain-text template
 * in the recipient's locale, hands both bodies and the chart image to sendEmail, and audits only
 * after sending returns. One FreeMarker configuration is built in the constructor and shared by
 * every call. getManageDataAlertUrls also writes the edit link back into the caller's
 * DataAlertCheckResults.
 */
package com.elverel.domain.content.dataalerts.usernotifications;

import com.vallalor.core.config.IAppConfig;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.customizedviews.ICustomizedView;
import com.elverel.domain.content.dataalerts.DataAlertCheckResults;
import com.elverel.domain.content.dataalerts.IDataAlert;
import com.elverel.domain.content.dataalerts.UrlHelper;
import com.elverel.domain.content.dataalerts.entity.DataAlert;
import com.elverel.domain.content.views.IView;
import com.elverel.domain.notifications.ImageEmailAttachment;
import com.elverel.domain.notifications.email.IEmail;
import com.elverel.domain.notifications.email.IEmailAddress;
import com.elverel.domain.notifications.email.IEmailAttachment;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.utils.IUserEmailAddressRetriever;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.model.auditing.IAuditService;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import freemarker.cache.ConditionalTemplateConfigurationFactory;
import freemarker.cache.FileNameGlobMatcher;
import freemarker.core.Environment;
import freemarker.core.HTMLOutputFormat;
import freemarker.core.TemplateConfiguration;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataAlertEmailFormatter {

    private Logger m_logger = LoggerFactory.getLogger(this.getClass());

    private final ISendEmailService m_emailService;
    private final IAuditService m_auditService;
    private final IAppConfig m_app;
    private final ILocalizedStrings m_localizedStrings;
    private final ISiteService m_siteService;
    /**
     * Built once and reused for every render, so template loading and escaping rules are set up
     * only here; per-recipient settings such as locale go on each render's Environment instead.
     */
    private final Configuration m_freeMarkerConfig;
    private final DataAlertNotificationFormatterUtility m_formatterUtility;
    private final IEmailWriterFactory m_emailWriterFactory;
    private final IUserEmailAddressRetriever m_emailAddressRetriever;

    @Autowired
    public DataAlertEmailFormatter(IAppConfig app,
            ILocalizedStrings localizedStrings,
            ISiteService siteService,
            ISendEmailService emailService,
            IEmailWriterFactory emailWriterFactory,
            IUserEmailAddressRetriever emailAddressRetriever,
            IAuditService auditService,
            DataAlertNotificationFormatterUtility formatterUtility) {
        m_emailService = emailService;
        m_emailWriterFactory = emailWriterFactory;
        m_emailAddressRetriever = emailAddressRetriever;
        m_auditService = auditService;
        m_app = app;
        m_localizedStrings = localizedStrings;
        m_siteService = siteService;
        m_formatterUtility = formatterUtility;

        // Templates resolve from the /emailTemplates classpath folder, and RETHROW_HANDLER turns
        // any template error into an exception, so the catch blocks in notifyViaEmail fail the
        // send rather than putting error text into a body.
        m_freeMarkerConfig = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
        m_freeMarkerConfig.setDefaultEncoding("UTF-8");
        m_freeMarkerConfig.setClassForTemplateLoading(getClass(), "/emailTemplates");
        m_freeMarkerConfig.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);

        // Enable HTML auto escaping for html templates.
        TemplateConfiguration htmlTemplateConfig = new TemplateConfiguration();
        htmlTemplateConfig.setOutputFormat(HTMLOutputFormat.INSTANCE);
        // Only names matching *.html.ftl get escaping, so a view name "A & B" renders as "A &amp;
        // B" in the HTML body but as "A & B" in the text body.
        m_freeMarkerConfig.setTemplateConfigurations(
            new ConditionalTemplateConfigurationFactory(
                new FileNameGlobMatcher("*.html.ftl"), htmlTemplateConfig));
    }

    /**
     * Steps run in a fixed order: lookups, then both renders, then send, then audit. A missing
     * alert logs and returns before anything is sent, a render failure throws before sending, and
     * the audit runs only if sendEmail did not throw.
     */
    public void notifyViaEmail(IAuthenticatedUser recipient, DataAlert alert,
        DataAlertCheckResults results) {
        // The HTML and text templates both read this same map, so every key is available to both.
        Map<String, String> templateContext = new HashMap<>();

        // This one language drives the summary, the alt text, the manage-link texts and both
        // template locales.
        LanguageCode language = m_formatterUtility.getLanguage(recipient);

        // Empty when the operation is not one of the five symbols the utility knows.
        String summary = m_formatterUtility.getSummary(language, results.alertMeasure,
                results.alertOperation, results.alertThreshold);
        templateContext.put("summary", summary);

        // The alert is looked up again for this recipient by id; a null result means the lookup
        // returned no item, and no email or audit follows.
        IDataAlert iDataAlert = m_formatterUtility.getDataAlert(recipient, alert.getId());
        if (null == iDataAlert) {
            m_logger.error("Can't send data alert email. Alert {} not found.", alert.getId());
            return;
        }

        // This view supplies the attachment name and the audit entry, and also the alt text
        // whenever there is no visible customized view.
        IView view = m_formatterUtility.getView(recipient, iDataAlert);
        String viewUrl = m_formatterUtility.getViewURL(recipient, iDataAlert);
        // The device type is added to the URL by UrlHelper, based on the alert.
        templateContext.put("viewUrl", UrlHelper.addDeviceTypeToUrl(viewUrl, iDataAlert));

        // A null customized view id gives null here, which selects the plain alt text.
        ICustomizedView customizedView =
                m_formatterUtility.getCustomizedView(recipient, alert.getCustomizedViewId());

        templateContext.put("altText", getAltText(view, customizedView, language));

        // The content id is "dataAlertImage" plus a random UUID, so each email gets a distinct id;
        // the HTML template receives it as imageContentId to point at the attachment.
        IEmailAttachment image = new ImageEmailAttachment(results.imageFile, view.getName(),
                "dataAlertImage" + UUID.randomUUID().toString());
        templateContext.put("imageContentId", image.contentId());
        // The alert's target name is used here, not the name of the view looked up above.
        templateContext.put("viewName", iDataAlert.getTargetName());

        // Adds nothing when no canonical URL is configured, and may set results.alertEditLink as a
        // side effect.
        templateContext.putAll(getManageDataAlertUrls(recipient, iDataAlert, language, results));

        // The site is found by the alert's site id, unlike getManageDataAlertUrls, which asks for
        // the recipient's site.
        ISite site = m_siteService.getSite(recipient, alert.getSiteId());
        templateContext.put("footer", site.getCustomEmailFooter());

        // Both bodies are rendered fully into memory before sending, so a failure in either
        // template means no email goes out.
        Writer htmlWriter = new StringWriter();
        try {
            Template htmlTemplate = m_freeMarkerConfig.getTemplate("dataAlertEmailTemplate.html.ftl",
                    "UTF-8");
            // The processing locale drives locale-sensitive formatting inside the template. It is
            // set on each render's own environment because the recipient language varies per call.
            Environment htmlEnv = htmlTemplate.createProcessingEnvironment(templateContext, htmlWriter);
            htmlEnv.setLocale(language.getLocale());
            htmlEnv.process();
        }
        catch (Exception e) {
            // Any exception, including template loading or parsing errors and errors rethrown by
            // the handler, is wrapped with its cause and ends the call.
            throw new TableauRuntimeException("Error while generating HTML email from template",
                    new ServerStatusInfo(new TableauErrorCode(-1252938802),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }

        // The text template does not match the *.html.ftl glob, so values such as the footer and
        // view name are written without HTML escaping.
        Writer textWriter = new StringWriter();
        try {
            Template textTemplate = m_freeMarkerConfig.getTemplate("dataAlertEmailTemplate.text.ftl",
                                                                   "UTF-8");
            Environment textEnv = textTemplate.createProcessingEnvironment(templateContext, textWriter);
            textEnv.setLocale(language.getLocale());
            textEnv.process();
        }
        catch (Exception e) {
            throw new TableauRuntimeException("Error while generating text email from template",
                    new ServerStatusInfo(new TableauErrorCode(1035391250),
                            TableauErrorSource.NeedsClassification, TableauStatusCode.UNKNOWN), e);
        }

        // The alert title becomes the email subject.
        sendEmail(recipient, alert.getTitle(), htmlWriter.toString(), textWriter.toString(), image);

        // For example, alert 12 on site 3 sent to user 45 gives "dataAlertId:12, siteId:3,
        // userId:45".
        String details = String.format("dataAlertId:%d, siteId:%d, userId:%d", alert.getId(),
                alert.getSiteId(), recipient.getUserId());
        m_auditService.auditSendDataAlertEmail(recipient.getUserId(), view, details);
    }

    /**
     * Returns an empty map when the canonical URL setting is an empty string, so the templates
     * then get none of these keys. Otherwise it always adds three text and URL pairs (profile,
     * remove, add) and adds the edit pair only when the recipient may edit.
     */
    private Map<String, String> getManageDataAlertUrls(IAuthenticatedUser recipient,
            IDataAlert dataAlert, LanguageCode language, DataAlertCheckResults results) {
        Map<String, String> manageDataAlertUrls = new HashMap<>();
        String serverUrl = m_app.getString("svcmonitor.notification.smtp.canonical_url");
        if (serverUrl.isEmpty()) {
            return manageDataAlertUrls;
        }
        ISite site = m_siteService.getSite(recipient);
        manageDataAlertUrls.put("manageAlertsText", m_localizedStrings.get(
                "dataalerts.manage_my_data_alerts", language));
        manageDataAlertUrls.put("userProfileUrl",
                UrlHelper.getUserProfileUrl(
                    serverUrl, recipient.getUser(), site.getUrlNamespace(), "dataAlerts"));

        manageDataAlertUrls.put("removeUserFromDataAlertText", m_localizedStrings.get(
                "dataalerts.remove_user_from_data_alert", language));
        manageDataAlertUrls.put("removeUserFromDataAlertUrl",
                UrlHelper.getRemoveUserFromDataAlertUrl(serverUrl, site.getUrlNamespace(),
                        dataAlert.getId()));

        manageDataAlertUrls.put("addUserToDataAlertText", m_localizedStrings.get(
                "dataalerts.add_user_to_data_alert", language));
        manageDataAlertUrls.put("addUserToDataAlertUrl", UrlHelper.getAddUserToDataAlertUrl(
                serverUrl, site.getUrlNamespace(), dataAlert.getId()));

        if (m_formatterUtility.canEditAlert(recipient, dataAlert)) {
            // getEditDataAlertUrl runs the same permission check again before building the link,
            // and the link is also stored in results for the caller to use after this method
            // returns.
            results.alertEditLink = m_formatterUtility.getEditDataAlertUrl(recipient, dataAlert);
            manageDataAlertUrls.put("editDataAlertText", m_localizedStrings.get(
                    "dataalerts.edit_data_alert", language));
            manageDataAlertUrls.put("editDataAlertUrl", results.alertEditLink);
        }

        return manageDataAlertUrls;
    }

    /**
     * With no customized view, the view's name is used; with a hidden one, a separate hidden-view
     * string still uses the view's name. Otherwise the customized view's own name is used, e.g.
     * "dataalerts.email_alt_text" formatted with "My Sales Cut".
     */
    private String getAltText(IView view, ICustomizedView cv, LanguageCode language) {
        if (cv == null) {
            return m_localizedStrings.get("dataalerts.email_alt_text", language, view.getName());
        } else if (cv.isHidden()) {
            return m_localizedStrings.get("dataalerts.email_alt_text_hidden_view", language,
                    view.getName());
        } else {
            return m_localizedStrings.get("dataalerts.email_alt_text", language, cv.getName());
        }
    }

    /**
     * Only RuntimeException is caught. It is logged with the user id and subject and rethrown
     * unchanged, so notifyViaEmail stops before auditing.
     */
    private void sendEmail(IAuthenticatedUser user, String subject, String emailHtml,
            String emailText, IEmailAttachment image) {
        // Create/send in try block to log failure
        try {
            m_logger.debug("Sending data alert email to userId: " + user.getUserId() +
                    " subject: \"" + subject + "\"");

            // The sender address is chosen from the recipient's user id, and the org id sent with
            // the email is the recipient's site id as a string.
            IEmailAddress fromAddress = m_emailWriterFactory.newAddress(
                m_emailAddressRetriever.getFromAddressForSite(user.getUserId()));
            IEmailAddress recipient = m_emailWriterFactory.newAddress(user.getEmail());

            IEmail email = m_emailWriterFactory.writeEmail()
                .withSender(fromAddress)
                .withOrgId(String.valueOf(user.getSiteId()))
                .withToRecipient(recipient)
                .withSubject(subject)
                .withHtmlBody(emailHtml)
                .withTextBody(emailText)
                .withAttachments(Collections.singletonList(image))
                .createEmail();

            m_emailService.sendEmail(email);
        } catch (RuntimeException x) {
            m_logger.error("Sending data alert email failed to userId: "
                    + user.getUserId() + " subject: \"" + subject + "\"", x);
            throw x;
        }
    }
}
