/*
 * Builds the notification sent when an extract rekey, encryption or decryption job fails; one
 * class serves all three events, with the event type and scaling group supplied by whoever
 * constructs it. The request carries empty content and is timed at the payload's last failed job
 * timestamp. It targets the content owner only while the site's extract encryption mode is
 * ENABLED, and it informs one admin group chosen by the saas.enabled setting. One request is
 * returned per call.
 */
package com.elverel.domain.extracts.usernotifications;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.protobuf.Timestamp;
import com.vallalor.core.config.IAppConfig;
import com.vallalor.extracts.usernotifications.protobuf.v1.ExtractNotificationPayload;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.backgroundjobs.IBackgroundJobService;
import com.elverel.domain.content.datasources.IDatasourceService;
import com.elverel.domain.content.flows.IFlowService;
import com.elverel.domain.content.flows.drafts.IFlowDraftService;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionExtractableObjectResolver;
import com.elverel.domain.content.workbooks.IWorkbookService;
import com.elverel.domain.extracts.ExtractEncryptionMode;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.site.ISite;
import com.elverel.domain.site.ISiteService;
import com.elverel.domain.user.IUserService;
import com.elverel.domain.usernotifications.models.CreateUserNotificationRequest;
import com.elverel.domain.usernotifications.models.RecipientGroup;
import com.elverel.domain.usernotifications.models.RecipientType;
import com.elverel.domain.usernotifications.models.TableauEntity;
import com.elverel.domain.usernotifications.models.UserNotificationContent;

import java.time.Instant;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

/**
 * Package-private, final and without a component annotation, so instances are made by code in this
 * package that supplies the event type and scaling group.
 */
final class ExtractEncryptDecryptRekeyFailedUserNotificationGenerator extends ExtractUserNotificationGenerator
{
    /**
     * Read on each call to choose which admin group is informed.
     */
    private final IAppConfig m_app;
    /**
     * Set once per instance and returned unchanged by getScalingGroup.
     */
    private final String m_scalingGroup;

    ExtractEncryptDecryptRekeyFailedUserNotificationGenerator(IAuthorizationService authorizationService,
                                                              ISiteService siteService, IWorkbookService workbookService,
                                                              IDatasourceService datasourceService, IBackgroundJobService backgroundJobService,
                                                              IFlowService flowService, IFlowDraftService flowDraftService,
                                                              IAppConfig appConfig, IFeatureActivationService featureActivationService,
                                                              IPublishedConnectionExtractableObjectResolver pconnObjectResolver,
                                                              IUserService userService, String eventType, String scalingGroup)
    {
        super(authorizationService, siteService, workbookService, datasourceService, backgroundJobService, flowService,
              flowDraftService, featureActivationService, pconnObjectResolver, userService, appConfig, eventType);

        m_app = appConfig;
        m_scalingGroup = scalingGroup;
    }

    @Override
    protected Collection<CreateUserNotificationRequest> createNotificationRequests(CreateUserNotificationRequest.Builder notificationBuilder,
                                                                                   ExtractNotificationPayload notificationPayload,
                                                                                   TableauEntity subject, ISite site, int contentOwnerId)
    {
        final Timestamp lastFailedJobTimestamp = notificationPayload.getLastFailedJobTimestamp();
        // The timestamp converts field for field: its seconds become the epoch seconds and its
        // nanos the nano adjustment, with no scaling.
        Instant lastFailedJobInstant = Instant.ofEpochSecond(lastFailedJobTimestamp.getSeconds(),
                                                             lastFailedJobTimestamp.getNanos());
        // The content is built empty, so the notification carries no string, time or entity fields
        // of its own. Both recipient maps are immutable maps with a single key.
        final CreateUserNotificationRequest request = notificationBuilder
            .withEventTime(lastFailedJobInstant)
            .withContent(UserNotificationContent.builder().build())
            .withRecipientUserIds(ImmutableMap.of(RecipientType.TARGETED, getRecipients(site, contentOwnerId)))
            .withRecipientGroups(ImmutableMap.of(RecipientType.INFORMED, getRecipientGroups()))
            .build();

        return ImmutableSet.of(request);
    }

    private Set<Integer> getRecipients(ISite site, int contentOwnerId)
    {
        final Set<Integer> recipientUserIds = new HashSet<>();
        // When encryption is not ENABLED, the set stays empty, and the request then names no
        // targeted user, only the informed group.
        if(site.getExtractEncryptionMode() == ExtractEncryptionMode.ENABLED)
        {
            recipientUserIds.add(contentOwnerId);
        }

        return recipientUserIds;
    }

    private Set<RecipientGroup> getRecipientGroups()
    {
        // The config flag is read per call: true picks site admins, and false picks system admins.
        // Either way exactly one group is returned.
        if(m_app.getBool("saas.enabled"))
        {
            return EnumSet.of(RecipientGroup.SITE_ADMINS);
        }
        return EnumSet.of(RecipientGroup.SYSTEM_ADMINS);
    }

    /**
     * Each instance reports the scaling group it was built with, so the three beans made by the
     * factory differ here.
     */
    @Override
    public String getScalingGroup()
    {
        return m_scalingGroup;
    }
}
