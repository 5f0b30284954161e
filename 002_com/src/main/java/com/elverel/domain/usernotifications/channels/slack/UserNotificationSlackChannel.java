/*
 * Delivers user notifications to Slack. onReceive checks the per-site feature flag, picks the
 * formatter registered for the notification type, loads recipients for every recipient type, and
 * for each recipient that passes the injected filter builds one message per Slack message template
 * and sends them. Template contexts are layered from a shared per-notification map, the template's
 * own values and two recipient-specific maps, then rendered in the recipient's locale.
 * Per-recipient send failures are counted and reported, and any failure ends in an exception after
 * the totals are logged.
 */
package com.elverel.domain.usernotifications.channels.slack;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.vallalor.siteisolation.ISingleSiteQueryHandler;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.slack.interfaces.ISlackMessageService;
import com.elverel.domain.slack.interfaces.ISlackUserMappingService;
import com.elverel.domain.slack.models.SlackAttachment;
import com.elverel.domain.slack.models.SlackMessageContent;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.ISystemUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.attachments.UserNotificationsAttachmentService;
import com.elverel.domain.usernotifications.channels.filters.IRecipientFilter;
import com.elverel.domain.usernotifications.exceptions.UserNotificationSlackFailedException;
import com.elverel.domain.usernotifications.interfaces.channel.IUserNotificationReceiver;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.IUserNotificationSlackFormatter;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackContentTemplates;
import com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackMessage;
import com.elverel.domain.usernotifications.interfaces.service.Channel;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.UserNotification;
import com.elverel.domain.usernotifications.monitoring.ChannelMonitoringReporter;
import com.elverel.domain.usernotifications.monitoring.NewRelicEventNamesConstants;
import com.elverel.domain.usernotifications.monitoring.NewRelicUserNotificationEventReporter;
import com.elverel.domain.usernotifications.telemetry.UserNotificationsPlatformTelemetryReporter;
import com.elverel.domain.usernotifications.templates.EscapeJsonDirective;
import com.elverel.domain.usernotifications.templates.SlackMentionDirective;
import com.elverel.domain.usernotifications.templates.TemplateContextProvider;
import com.elverel.domain.usernotifications.templates.TemplateProcessor;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.instrumentation.Instrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@VisibleForTesting
public class UserNotificationSlackChannel implements IUserNotificationReceiver {

    /**
     * Feature-flag name checked per target site in isFeatureActive; when it is off, notifications
     * for that site are dropped without any monitoring event.
     */
    static final String SLACK_FF = "UserNotificationSlackChannel";
    static final String SCALING_GROUP_NAME = "UserNotificationSlackChannel";
    /**
     * Passed as the type of every file attachment built in generateMessageContentFromTemplates.
     */
    static final String FILE_TYPE = "auto";

    private final Logger m_logger = LoggerFactory.getLogger(getClass());
    /**
     * Keyed by notification type, filled once in the constructor and read only by onReceive.
     */
    private final Map<String, IUserNotificationSlackFormatter> m_formatters;
    private final IAuthorizationService m_authorizationService;
    private final IUserService m_userService;
    private final TemplateContextProvider m_templateContextProvider;
    private final IRecipientFilter m_recipientFilter;
    private final ISingleSiteQueryHandler m_singleSiteQueryHandler;
    private final UserNotificationsPlatformTelemetryReporter m_telemetryReporter;
    private final TemplateProcessor m_templateProcessor;
    private final ChannelMonitoringReporter m_monitoringReporter;
    private final ISlackMessageService m_slackMessageService;
    private final UserNotificationsAttachmentService m_attachmentService;
    private final IFeatureActivationService m_featureActivationService;

    /**
     * Appended to the scaling group name in getConfig; the default after the colon is empty, so
     * the property may be absent.
     */
    @Value("${messagebus.test.scalinggroup.suffix:}")
    private String m_testScalingGroupSuffix;

    @Autowired
    UserNotificationSlackChannel(IFeatureActivationService featureActivationService,
                                 Optional<List<IUserNotificationSlackFormatter>> formatters,
                                 IAuthorizationService authorizationService,
                                 IUserService userService,
                                 TemplateContextProvider templateContextProvider,
                                 @Qualifier("slackChannel") IRecipientFilter recipientFilter,
                                 ISingleSiteQueryHandler singleSiteQueryHandler,
                                 UserNotificationsPlatformTelemetryReporter telemetryReporter,
                                 ChannelMonitoringReporter monitoringReporter,
                                 ISlackMessageService slackMessageService,
                                 UserNotificationsAttachmentService attachmentService,
                                 ISlackUserMappingService slackUserMappingService) {
        m_featureActivationService = featureActivationService;
        // An absent formatter list gives an empty map, so every notification then takes the
        // no-formatter path; Collectors.toMap throws IllegalStateException if two formatters
        // report the same notification type, which fails bean construction.
        m_formatters = formatters.orElse(Lists.newArrayList())
                .stream()
                .collect(Collectors.toMap(
                        IUserNotificationSlackFormatter::getNotificationType,
                        Function.identity()));
        m_authorizationService = authorizationService;
        m_userService = userService;
        m_templateContextProvider = templateContextProvider;
        m_recipientFilter = recipientFilter;
        m_singleSiteQueryHandler = singleSiteQueryHandler;
        m_telemetryReporter = telemetryReporter;
        m_monitoringReporter = monitoringReporter;
        m_slackMessageService = slackMessageService;
        m_attachmentService = attachmentService;
        // The processor is created here rather than injected, and the two directives registered
        // below become usable in templates as slackMention and escapeJson.
        m_templateProcessor = TemplateProcessor.createTemplateProcessor();
        m_templateProcessor.addTemplateDirective("slackMention", new SlackMentionDirective(slackUserMappingService));
        m_templateProcessor.addTemplateDirective("escapeJson", new EscapeJsonDirective());
    }

    @Override
    public Config getConfig() {
        // The scaling group name is SCALING_GROUP_NAME followed by any configured test suffix.
        return new Config(SCALING_GROUP_NAME + m_testScalingGroupSuffix, Optional.of(100));
    }

    @Transactional
    @Instrumented("usernotifications.slackChannel.onReceive")
    @Override
    public void onReceive(UserNotification userNotification) {
        try {
            // The flag is checked before anything else, so a disabled site costs no formatter
            // lookup or recipient query.
            if (!isFeatureActive(userNotification.getTargetSiteId())) {
                return;
            }

            m_logger.info("{}={} {}={}", LogVocabulary.Channel, getChannel(), LogVocabulary.NotificationId, userNotification.getLuid());
            final IUserNotificationSlackFormatter formatter = m_formatters.get(userNotification.getNotificationType());

            // A missing formatter is reported as a warning listing the known types, and the method
            // returns normally without throwing.
            if (formatter == null) {
                String logMessage = "No formatter found for notification type. Available formatters for notification types " + Joiner.on(", ").join(m_formatters.keySet());
                m_monitoringReporter.recordMonitoringEvent(getChannel(), NewRelicEventNamesConstants.NotificationEventNames.NotificationFormatterNotFound, userNotification, logMessage,
                        NewRelicUserNotificationEventReporter.Level.WARN, null);
                return;
            }

            Collection<IUser> recipients = getRecipients(userNotification);

            // Counts start from all recipients; filtered ones are subtracted and failed sends
            // added. Example: 5 recipients, 2 rejected by the filter and 1 whose send fails gives
            // logAndMonitor 1 failed of 3 eligible, then the exception below.
            int numEligibleRecipients = recipients.size();
            int numFailedRecipients = 0;

            // Share context between users.
            Map<String, Object> recipientIndependentNotificationContext = new HashMap<>(m_templateContextProvider.getSharedTemplateContext(userNotification));
            SlackContentTemplates contentTemplates = formatter.getContentTemplates(userNotification);

            for (IUser recipient:recipients) {
                if (!m_recipientFilter.accept(getChannel(), userNotification, recipient)) {
                    --numEligibleRecipients;
                    continue;
                }

                // A formatting failure here is rethrown, which ends the loop, so later recipients
                // get nothing and logAndMonitor is skipped; the catch below then records it a
                // second time as a failed notification.
                List<SlackMessageContent> slackContent = generateSlackMessageContent(userNotification, contentTemplates, recipientIndependentNotificationContext, formatter, recipient);

                if (!sendSlackMessage(userNotification, recipient, slackContent)) {
                    ++numFailedRecipients;
                }
            }

            m_monitoringReporter.logAndMonitor(getChannel(), userNotification, numFailedRecipients, numEligibleRecipients);

            if (numFailedRecipients > 0) {
                // Thrown only after every recipient has been tried and the totals logged; since
                // onReceive declares no checked exceptions, this exception is unchecked.
                throw new UserNotificationSlackFailedException(String.format("Failed to send Slack message to some or all of the eligible recipients. Failed count %s", numFailedRecipients));
            }
        } catch (RuntimeException e) {
            m_monitoringReporter.recordMonitoringEvent(getChannel(), NewRelicEventNamesConstants.NotificationEventNames.NotificationFailed, userNotification,  "Failed to process received notification",
                    NewRelicUserNotificationEventReporter.Level.ERROR, e);
            throw e;
        }
    }

    /**
     * Sends each message in order and keeps going after a failure. Each failed message adds a
     * FAILURE telemetry report and a warning event, so two failed messages give two reports, while
     * SUCCESS is reported once and only when no message failed. Returns true only when all sends
     * succeeded; an empty content list counts as success.
     */
    private boolean sendSlackMessage(UserNotification userNotification, IUser recipient, List<SlackMessageContent> slackContent) {
        boolean atLeastOneFailure = false;

        for (SlackMessageContent smc : slackContent) {
            try {
                // Delivery is addressed by the recipient's site id and user id.
                m_slackMessageService.sendMessage(recipient.getSiteId(), recipient.getId(), smc);
            } catch (RuntimeException e) {
                atLeastOneFailure = true;
                m_telemetryReporter.reportNotificationDelivery(getChannel(), userNotification, UserNotificationsPlatformTelemetryReporter.DeliveryStatus.FAILURE, recipient);

                String logMessage = String.format("Failed to send Slack notification to a recipient %s=%s", LogVocabulary.UserId, recipient.getLuid());
                m_monitoringReporter.recordMonitoringEvent(getChannel(), NewRelicEventNamesConstants.NotificationEventNames.NotificationRecipientFailed,
                        userNotification, logMessage, NewRelicUserNotificationEventReporter.Level.WARN, e);
            }
        }

        if (!atLeastOneFailure) {
            m_telemetryReporter.reportNotificationDelivery(getChannel(), userNotification, UserNotificationsPlatformTelemetryReporter.DeliveryStatus.SUCCESS, recipient);
        }

        return !atLeastOneFailure;
    }

    private List<SlackMessageContent> generateSlackMessageContent(UserNotification userNotification, SlackContentTemplates contentTemplates, Map<String, Object> recipientIndependentNotificationContext,
                                        IUserNotificationSlackFormatter formatter, IUser recipient) {
        try {
            // The formatter's recipient-specific context is built per recipient, unlike the shared
            // context and the templates fetched once in onReceive.
            Map<String, Object> recipientSpecificSlackTemplateContext = formatter.getRecipientSpecificTemplateContext(userNotification, recipient.getId());
            return generateSlackContent(userNotification, recipient, contentTemplates, recipientSpecificSlackTemplateContext, recipientIndependentNotificationContext);
        } catch (RuntimeException e) {
            m_monitoringReporter.recordMonitoringEvent(getChannel(), NewRelicEventNamesConstants.NotificationEventNames.NotificationFormattingFailed, userNotification, "Failed to format Slack notification",
                    NewRelicUserNotificationEventReporter.Level.ERROR, e);
            throw e;
        }
    }

    /**
     * Produces one message content per Slack message template, in template order, all rendered
     * against the same merged context and locale.
     */
    private List<SlackMessageContent> generateSlackContent(UserNotification userNotification,
                                                   IUser recipient,
                                                   SlackContentTemplates slackContentTemplates,
                                                   Map<String, Object> recipientSpecificSlackTemplateContent,
                                                   Map<String, Object> recipientIndependentNotificationContent) {
        Map<String, Object> mergedTemplateContext = mergeAllContexts(userNotification, slackContentTemplates,
                recipientSpecificSlackTemplateContent, recipientIndependentNotificationContent, recipient);

        // The locale comes from the language stored for the recipient's system user, not from the
        // notification.
        final Locale locale = getLocale(recipient.getSystemUser());

        List<SlackMessageContent> messages = new ArrayList<>();

        for (SlackMessage message : slackContentTemplates.getSlackMessages()) {
            SlackMessageContent content = generateMessageContentFromTemplates(mergedTemplateContext, locale, message);
            messages.add(content);
        }

        return messages;
    }

    private SlackMessageContent generateMessageContentFromTemplates(Map<String, Object> mergedTemplateContext, Locale locale, SlackMessage message) {
        // A missing blocks or text template leaves that part null in the built content instead of
        // rendering anything.
        String blocksAsString = message.getBlocksMessageTemplate().map(blocksTemplate -> m_templateProcessor.processTemplate(blocksTemplate, mergedTemplateContext, locale)).orElse(null);
        String textMessage = message.getTextMessageTemplate().map(textTemplate -> m_templateProcessor.processTemplate(textTemplate, mergedTemplateContext, locale)).orElse(null);
        SlackAttachment slackAttachment = null;

        // Non-null only when an attachment is declared and resolves to a file.
        File file = getFile(message.getSlackAttachment());

        if (file != null) {
            slackAttachment = SlackAttachment.builder()
                                             .withFile(file)
                                             .withName(message.getSlackAttachment().get().getName()) // We know it's there
                                             .withType(FILE_TYPE)
                                             .build();
        }

        return SlackMessageContent.builder().withTextMessage(textMessage)
                                            .withBlocksMessage(blocksAsString)
                                            .withAttachment(slackAttachment)
                                            .build();
    }

    /**
     * Resolves the attachment to a file: a file carried directly on the attachment wins; otherwise
     * the stored attachment reference is loaded through the attachment service; with neither, or
     * no attachment at all, null is returned and the message is built without an attachment.
     */
    private File getFile(Optional<com.elverel.domain.usernotifications.interfaces.provider.formatter.slack.SlackAttachment> slackAttachment) {
        if (!slackAttachment.isPresent()) {
            return null;
        }

        if (slackAttachment.get().getFile().isPresent()) {
            return slackAttachment.get().getFile().get();
        }

        return slackAttachment.get().getAttachment().map(m_attachmentService::getAttachment).orElse(null);
    }

    private Locale getLocale(ISystemUser recipientSystemUser) {
        final LanguageCode language = new LanguageCode(m_userService.getLanguageForSystemUser(recipientSystemUser.getSystemUserId()));
        return language.getLocale();
    }

    @Override
    public Channel getChannel() {
        return Channel.SLACK;
    }

    private boolean isFeatureActive(int siteId) {
        return(m_featureActivationService.isFeatureActive(SLACK_FF, siteId));
    }

    /**
     * Starts from a copy so the shared map stays unchanged across recipients. Later putAll calls
     * overwrite earlier keys, so precedence runs from the template provider's recipient context,
     * over the formatter's recipient context, over the template context, over the shared context.
     * Example: if the shared map and the template context both hold key title, the template's
     * value is rendered unless a recipient map also sets title.
     */
    private Map<String, Object> mergeAllContexts(UserNotification userNotification,
                                                 SlackContentTemplates templates,
                                                 Map<String, Object> recipientSpecificSlackTemplateContent,
                                                 Map<String, Object> recipientIndependentNotificationContent,
                                                 IUser recipient) {
        // Cut down on computation since recipientIndependentNotificationContent may have been previously computed.
        Map<String, Object> completeMessageContent = new HashMap<>(recipientIndependentNotificationContent);

        // Add in template specific content
        completeMessageContent.putAll(templates.getTemplateContext());

        // Add recipient specific Slack template content
        completeMessageContent.putAll(recipientSpecificSlackTemplateContent);

        // Finally, add recipient specific content
        completeMessageContent.putAll(m_templateContextProvider.getTemplateContext(recipient.getId(), userNotification));

        return completeMessageContent;
    }

    /**
     * Gathers recipients for every RecipientType into one list, acting as the target site's
     * authenticated service process user; each per-type lookup runs through the single-site query
     * handler for that site, wrapped by CheckedExceptionHandler.
     */
    private Collection<IUser> getRecipients(UserNotification userNotification) {
        // The service user is fetched once and reused for each type's lookup.
        IAuthenticatedUser serviceUser = m_authorizationService.getAuthenticatedServiceProcessUser(userNotification.getTargetSiteId());
        List<IUser> allRecipients = Lists.newArrayList();
        for (RecipientType type : RecipientType.values()) {
            allRecipients.addAll(CheckedExceptionHandler.wrapUserVisibilityException(() -> m_singleSiteQueryHandler.makeSingleSiteQueryThrowsException(userNotification.getTargetSiteId(),
                    () -> m_userService.getUsersForIds(serviceUser, userNotification.getRecipientsForType(type)))));
        }
        return allRecipients;
    }
}
