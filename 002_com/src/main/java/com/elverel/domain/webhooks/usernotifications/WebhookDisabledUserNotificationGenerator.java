/*
 * Turns a message-bus envelope reporting a disabled webhook into exactly one user notification
 * aimed at the webhook's owner. The public getNotifications unpacks two nested protobuf payloads
 * and takes the envelope's creation time as the disabled time. It then logs and hands off to the
 * protected overload. That overload resolves the site, a service-process user for that site and,
 * through it, the owner, then builds the request. The content carries name, id and reason as
 * strings and the disabled time as an instant, keyed by WebhooksUserNotificationKeys. getTopic and
 * getScalingGroup return fixed names.
 */
package com.elverel.domain.webhooks.usernotifications;

import static com.elverel.domain.usernotifications.utils.logging.LogVocabulary.EnvelopeId;
import static com.elverel.domain.usernotifications.utils.logging.LogVocabulary.Message;
import static com.elverel.domain.webhooks.usernotifications.WebhooksUserNotificationKeys.DISABLED_AT;
import static com.elverel.domain.webhooks.usernotifications.WebhooksUserNotificationKeys.DISABLED_REASON;
import static com.elverel.domain.webhooks.usernotifications.WebhooksUserNotificationKeys.WEBHOOK_ID;
import static com.elverel.domain.webhooks.usernotifications.WebhooksUserNotificationKeys.WEBHOOK_NAME;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.protobuf.InvalidProtocolBufferException;
import com.vallalor.common.resource.v1.TableauResourceIdentifier;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceProtobuf;
import com.vallalor.messagebus.envelope.v1.Envelope;
import com.vallalor.messagebus.resourcechanged.v1.ResourceChanged;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.user.exceptions.CheckedExceptionHandler;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.domain.usernotifications.interfaces.provider.IUserNotificationGenerator;
import com.elverel.domain.usernotifications.models.CreateUserNotificationRequest;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.TableauEntityType;
import com.elverel.domain.usernotifications.models.UserNotificationContent;

import java.time.Instant;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
/**
 * Generator for generating user notification for webhooks disabled events
 */
public class WebhookDisabledUserNotificationGenerator implements IUserNotificationGenerator {
    private final Logger m_logger = LoggerFactory.getLogger(WebhookDisabledUserNotificationGenerator.class);
    /**
     * Topic name returned by getTopic; it is static but not final, so it is one value shared by
     * every instance.
     */
    private static String s_eventTopic = "webhooks-events";
    /**
     * Scaling-group name returned by getScalingGroup, held the same way as the topic.
     */
    private static String s_scalingGroup = "UserNotificationsWebhookDisabled";
    private ISiteService m_siteService;
    private IAuthorizationService m_authorizationService;
    private IUserService m_userService;


    /**
     * Spring supplies the three services, which the protected overload needs to resolve the site,
     * the service-process user and the owner.
     */
    @Autowired
    public WebhookDisabledUserNotificationGenerator(ISiteService siteService, IAuthorizationService authorizationService, IUserService userService) {
        m_siteService = siteService;
        m_authorizationService = authorizationService;
        m_userService = userService;
    }

    @Override
    public Collection<CreateUserNotificationRequest> getNotifications(Envelope envelope) {
        try {
            // The envelope payload holds a ResourceChanged whose own payload holds the
            // WebhookCRUResponse; if either packed type does not match, unpack throws
            // InvalidProtocolBufferException.
            ResourceChanged resourceChanged = envelope.getPayload().unpack(ResourceChanged.class);
            WebhooksServiceProtobuf.WebhookCRUResponse webhook = resourceChanged.getPayload().unpack(WebhooksServiceProtobuf.WebhookCRUResponse.class);
            // Seconds and nanos are combined, so 10 seconds with 250000000 nanos gives an instant
            // 10.25 s after the epoch.
            Instant disabledAt = Instant.ofEpochSecond(envelope.getCreateTime().getSeconds(), envelope.getCreateTime().getNanos());
            // Logs key=value pairs; WEBHOOK_ID doubles as the log key for the webhook luid.
            m_logger.info("{}={} {}={} {}={}",
                    Message, "Get user notifications for " + resourceChanged.getEventType(),
                    EnvelopeId, envelope.getEnvelopeUuid(),
                    WEBHOOK_ID, webhook.getWebhooksLuid());
            return getNotifications(resourceChanged, webhook, disabledAt);
        } catch (InvalidProtocolBufferException ipbe) {
            // The method declares no checked exceptions, so UserNotificationException must be
            // unchecked; parse failures reach the caller as this exception.
            throw new UserNotificationException("Unable to parse payload.", ipbe);
        }
    }

    /**
     * Tests can pass already-unpacked messages and a chosen time here without building an
     * envelope.
     */
    @VisibleForTesting
    protected Collection<CreateUserNotificationRequest> getNotifications(ResourceChanged resourceChanged, WebhooksServiceProtobuf.WebhookCRUResponse webhook, Instant disabledAt) {
        TableauResourceIdentifier resource = resourceChanged.getResource();
        // The site id found from the resource's site luid is used both for the service-process
        // user and as the notification's target site.
        ISite site = m_siteService.getSiteByLuid(resource.getSiteLuid());
        // The owner lookup below runs as this site-level service-process user.
        IAuthenticatedUser authUser = m_authorizationService.getAuthenticatedServiceProcessUser(site.getId());
        // The owner is found from the webhook's owner luid; the call goes through
        // CheckedExceptionHandler.wrapUserVisibilityException as a lambda.
        IUser user = CheckedExceptionHandler.wrapUserVisibilityException(() -> m_userService.getUserForLuid(authUser, webhook.getOwnerLuid()));

        // The event type from ResourceChanged becomes the notification type; the owner is the only
        // TARGETED recipient and is also the USER subject.
        CreateUserNotificationRequest.Builder notificationBuilder = CreateUserNotificationRequest.builder()
                .withNotificationType(resourceChanged.getEventType())
                .withEventTime(disabledAt)
                .withTargetSiteId(site.getId())
                .withRecipientUserIds(ImmutableMap.of(
                        RecipientType.TARGETED,
                        ImmutableSet.of(user.getId())))
                .withSubject(TableauEntity.of(TableauEntityType.USER, user.getId()))
                .withContent(generateUserNotificationContent(webhook, disabledAt));
        // Returns a mutable list holding the single built request.
        return Lists.newArrayList(notificationBuilder.build());
    }

    private UserNotificationContent generateUserNotificationContent(WebhooksServiceProtobuf.WebhookCRUResponse webhook, Instant disabledAt) {
        Map<String, String> strings = Maps.newHashMap();
        strings.put(WEBHOOK_NAME, webhook.getName());
        strings.put(WEBHOOK_ID, webhook.getWebhooksLuid());
        // The webhook's status change reason is stored as the disabled reason.
        strings.put(DISABLED_REASON, webhook.getStatusChangeReason());

        Map<String, Instant> instantFields = Maps.newHashMap();
        // The disabled time stays an Instant in its own map, apart from the string fields.
        instantFields.put(DISABLED_AT, disabledAt);

        return UserNotificationContent.builder()
                .withStringFields(strings)
                .withInstantFields(instantFields)
                .build();
    }

    @Override
    public String getTopic() {
        return s_eventTopic;
    }

    @Override
    public String getScalingGroup() {
        return s_scalingGroup;
    }
}
