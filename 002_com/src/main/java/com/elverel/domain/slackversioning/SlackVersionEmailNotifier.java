package com.elverel.domain.slackversioning;

import com.newrelic.api.agent.Trace;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.util.NotificationTemplate;
import com.elverel.domain.notifications.email.IEmailAddress;
import com.elverel.domain.notifications.email.IEmailWriter;
import com.elverel.domain.notifications.email.IEmailWriterFactory;
import com.elverel.domain.notifications.service.ISendEmailService;
import com.elverel.domain.notifications.utils.IUserEmailAddressRetriever;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.SystemUserId;
import com.elverel.instrumentation.Instrumented;
import com.elverel.server.status.reporting.ServerStatusInfo;
import com.elverel.server.status.reporting.TableauErrorCode;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauRuntimeException;
import com.elverel.server.status.reporting.TableauStatusCode;

import freemarker.cache.ConditionalTemplateConfigurationFactory;
import freemarker.cache.FileNameGlobMatcher;
import freemarker.core.HTMLOutputFormat;
import freemarker.core.TemplateConfiguration;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Renders the Slack upgrade notice from an HTML and a plain text template in each recipient's
 * language, then sends one email per recipient.
 */
@Component
public class SlackVersionEmailNotifier {

    private Logger m_logger = LoggerFactory.getLogger(getClass());

    private final ISendEmailService m_emailSender;
    private final IEmailWriterFactory m_emailWriterFactory;
    private final IUserEmailAddressRetriever m_emailAddressRetriever;
    private final ILocalizedStrings m_localizedStrings;
    private final ISiteService m_siteService;
    private final Configuration m_freeMarkerConfig;
    private final IUserService m_userService;

    /**
     * Constructor which just initializes freemarker
     *
     * @param localizedStrings  Source of localized strings
     * @param siteService       Service that lets us get at site specific information
     */
    @Autowired
    public SlackVersionEmailNotifier(final ILocalizedStrings localizedStrings,
                                final ISiteService siteService,
                                final ISendEmailService emailSender,
                                final IUserService userService,
                                final IEmailWriterFactory emailWriterFactory,
                                final IUserEmailAddressRetriever emailAddressRetriever) {
        m_emailSender = emailSender;
        m_localizedStrings = localizedStrings;
        m_siteService = siteService;
        m_userService = userService;
        m_emailWriterFactory = emailWriterFactory;
        m_emailAddressRetriever = emailAddressRetriever;

        // Initialize Freemarker
        m_freeMarkerConfig = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
        m_freeMarkerConfig.setDefaultEncoding("UTF-8");
        m_freeMarkerConfig.setClassForTemplateLoading(getClass(), "/emailTemplates");
        // Template errors are thrown rather than written into the output. The process methods wrap
        // them, so a broken template never produces a half-rendered email.
        m_freeMarkerConfig.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        // Templates named *.html.ftl are processed with the HTML output format
        TemplateConfiguration htmlTemplateConfig = new TemplateConfiguration();
        // HTML output format auto-escapes interpolated values by default, so localized strings and
        // the site footer are escaped in the HTML body.
        htmlTemplateConfig.setOutputFormat(HTMLOutputFormat.INSTANCE);
        // The glob matches only *.html.ftl. The text template keeps the default output format and
        // is not escaped. Renaming the HTML template off this pattern would silently drop
        // escaping.
        m_freeMarkerConfig.setTemplateConfigurations(
                new ConditionalTemplateConfigurationFactory(
                        new FileNameGlobMatcher("*.html.ftl"),
                        htmlTemplateConfig));
    }

    /**
     * A failure for one recipient is logged and the loop moves on, so one bad user or site never
     * blocks the rest. There is no retry. An empty collection sends nothing, and a null collection
     * throws.
     */
    public void notifyViaEmail(final Collection<IUser> recipients) {
        for (IUser recipient : recipients) {
            try {
                sendProcessedEmail(recipient);
            } catch (Exception e) {
                // The exception comes after the placeholder arguments, so SLF4J logs it with its
                // stack trace.
                m_logger.warn("slack app version notify failed for userId={}, siteId={}",
                        recipient.getId(),
                        recipient.getSiteId(), e);
            }
        }
    }

    /**
     * Format a version message and sends it as an email.
     * @param recipient   An user will receive this notification
     */
    @Instrumented(value = "slackAppNewVersionNotify.send.email")
    @Trace(dispatcher = true, metricName = "slackAppNewVersionNotify.send.email")
    private void sendProcessedEmail(final IUser recipient) {
        // Figure out the language
        LanguageCode langCode = getLanguage(recipient);

        // Get the map of strings for the template formatting
        Map<String, String> templateContext = getTemplateContext(recipient, langCode);

        // Generate the HTML email content
        Writer htmlWriter = new StringWriter();
        // Both bodies are rendered before anything is sent. A failure in either template means no
        // email at all for that recipient.
        processHtmlTemplate(langCode, templateContext, htmlWriter);

        // Generate the Text email content
        Writer textWriter = new StringWriter();
        processTextTemplate(langCode, templateContext, textWriter);

        // Get a subject to use for email
        String subject = m_localizedStrings.get(SlackVersionConstants.LOCALIZATION_SUBJECT,
                langCode);

        // send the email to the recipient
        sendEmail(recipient, subject, htmlWriter.toString(), textWriter.toString());
    }


    /**
     * Generates the Plain Text Email content
     * @param langCode     Code for language to process the template with
     * @param templateContext  Context to use for template
     * @param textWriter   Writer to write the generated content to.
     */
    private void processTextTemplate(LanguageCode langCode,
                                     Map<String, String> templateContext,
                                     Writer textWriter) {
        try {
            Template textTemplate = m_freeMarkerConfig.getTemplate(
                    SlackVersionConstants.SLACK_VERSION_EMAIL_TEXT_TEMPLATE, "UTF-8");
            // The locale affects locale-sensitive formatting inside the template. The text strings
            // themselves are already localized in the context.
            textTemplate.setLocale(langCode.getLocale());
            textTemplate.process(templateContext, textWriter);
        } catch (Exception e) {
            // Every failure is reported as a TableauRuntimeException, whether it is a missing
            // template, a missing variable or a writer error. notifyViaEmail catches and logs it
            // per recipient.
            throw new TableauRuntimeException(
                    "Error while generating text email from template",
                    new ServerStatusInfo(new TableauErrorCode(1036653215),
                            TableauErrorSource.System, TableauStatusCode.INTERNAL),
                    e);
        }
    }


    /**
     * Generates the Email content
     * @param langCode     Code for language to process the template with
     * @param templateContext  Context to use for template
     * @param htmlWriter   Writer to write the generated content to.
     */
    private void processHtmlTemplate(LanguageCode langCode,
                                     Map<String, String> templateContext,
                                     Writer htmlWriter) {
        try {
            Template htmlTemplate = m_freeMarkerConfig.getTemplate(
                    SlackVersionConstants.SLACK_VERSION_EMAIL_HTML_TEMPLATE, "UTF-8");
            htmlTemplate.setLocale(langCode.getLocale());
            htmlTemplate.process(templateContext, htmlWriter);
        } catch (Exception e) {
            // Same wrapping as the text template, with its own error code, so logs show which body
            // failed.
            throw new TableauRuntimeException(
                    "Error while generating HTML email from template",
                    new ServerStatusInfo(new TableauErrorCode(-1222845202),
                            TableauErrorSource.System, TableauStatusCode.INTERNAL),
                    e);
         }
    }


    /**
     * Returns map of localized strings needed for the template
     * (slackVersionUpgradeEmailTemplate.html.ftl
     * slackVersionUpgradeEmailTemplate.text.ftl).
     * @param  recipient The recipient of the notification
     * @param  langCode  The language the localized strings should be in
     */
    private Map<String, String> getTemplateContext(
            IUser recipient,
            LanguageCode langCode) {

        // The context is built fresh for each recipient because the language and the site footer
        // both depend on the recipient. It cannot be shared across the loop.
        Map<String, String> templateContext = new HashMap<>();

        // Add the slack version upgrade related strings
        templateContext.put(SlackVersionConstants.SUBJECT,
                m_localizedStrings.get(SlackVersionConstants.LOCALIZATION_SUBJECT, langCode));
        templateContext.put(SlackVersionConstants.INTRODUCTION,
                m_localizedStrings.get(SlackVersionConstants.LOCALIZATION_INTRODUCTION, langCode));
        templateContext.put(SlackVersionConstants.ACTION,
                m_localizedStrings.get(SlackVersionConstants.LOCALIZATION_ACTION, langCode));
        templateContext.put(SlackVersionConstants.STEPS,
                m_localizedStrings.get(SlackVersionConstants.LOCALIZATION_STEPS, langCode));
        templateContext.put(SlackVersionConstants.REASON,
                m_localizedStrings.get(SlackVersionConstants.LOCALIZATION_REASON, langCode));

        // The footer is added last. It needs a site lookup, which is the only part of the context
        // that can fail for site-specific reasons.
        addFooterTemplateContext(recipient, langCode, templateContext);

        return templateContext;
    }

    /**
     * Add the common footer strings for the email notification
     * @param recipient The recipient of the notification
     * @param langCode  The language the localized strings should be in
     * @param templateContext The context for the template.
     */
    private void addFooterTemplateContext(
            IUser recipient,
            LanguageCode langCode,
            Map<String, String> templateContext) {

        // We need to know which site the user is reporting to retrieve its
        // settings (e.g. email footer)
        ISite site = m_siteService.getSite(recipient);
        // If the site has no custom footer and this returns null, FreeMarker treats the variable
        // as missing. The template has to tolerate its absence, or rendering throws.
        templateContext.put(SlackVersionConstants.FOOTER, site.getCustomEmailFooter());

        templateContext.put(SlackVersionConstants.PRIVACY,
                m_localizedStrings.get(SlackVersionConstants.LOCALIZATION_PRIVACY, langCode));
        templateContext.put(SlackVersionConstants.COPYRIGHT,
                m_localizedStrings.get(
                        NotificationTemplate.ContentKey.COPYRIGHT.getLocalizedStringKey(),
                        langCode));


    }

    /**
     * Sends the notification email
     * @param user      User to send the email to
     * @param subject   Subject for the email
     * @param emailHtml Email content in HTML format
     * @param emailText Email content in Text format
     */
    private void sendEmail(final IUser user,
                           final String subject,
                           final String emailHtml,
                           final String emailText) {
        try {
            m_logger.info("Sending slack version upgrade email notification to userId={}, siteId={}",
                    user.getId(),
                    user.getSiteId());
            // The sender address is resolved from the recipient's user id, while the recipient
            // address is the user's own email.
            IEmailAddress fromAddress = m_emailWriterFactory.newAddress(
                    m_emailAddressRetriever.getFromAddressForSite(user.getId()));
            IEmailAddress recipientAddress = m_emailWriterFactory.newAddress(
                    user.getEmail());

            // The site id, as a string, is passed as the org id of the email.
            IEmailWriter emailWriter = m_emailWriterFactory
                    .writeEmail()
                    .withOrgId(String.valueOf(user.getSiteId()))
                    .withHtmlBody(emailHtml)
                    .withTextBody(emailText)
                    .withSubject(subject)
                    .withToRecipient(recipientAddress)
                    .withSender(fromAddress);
            // Exceptions from building or sending propagate to notifyViaEmail, which logs them and
            // continues with the next recipient.
            m_emailSender.sendEmail(emailWriter.createEmail());
        } catch (RuntimeException x) {
            throw x;
        }
    }

    /**
     * The language comes from the recipient's system-user setting, so one site's admins can each
     * get a different language.
     */
    public LanguageCode getLanguage(IUser recipient) {
        SystemUserId systemUserId = recipient.getSystemUser().getSystemUserId();
        return new LanguageCode(m_userService.getLanguageForSystemUser(systemUserId));
    }
}
