/*
 * Serves the user notification preferences REST calls: reading a user's site-level notification
 * settings, optionally narrowed by channel and notification type, and updating a list of
 * preferences one at a time. Both public entry points first check a feature flag and throw a
 * bad-request exception when it is off. Filter and request values are validated into a channel
 * enum value or a bucket known to the metadata service, and invalid values become
 * BadRequestRestException. Each update calls the settings helper's saveSettings through an AspectJ
 * around closure handed to the transaction logger aspect, using a join point description built
 * once when the class loads. Each update result is mapped to a REST error code, and if any result
 * is an error the whole response is thrown as a multi-status exception.
 */
package com.elverel.api.rest.usernotifications;

import com.google.common.annotations.VisibleForTesting;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.MultiStatusRestException;
import com.elverel.api.rest.impl.ViewModelNotificationsObjectFactory;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.viewmodels.NotificationPreferenceUpdateStatusType;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.UserNotificationsPreferenceListType;
import com.elverel.api.rest.viewmodels.UserNotificationsPreferenceType;
import com.elverel.api.shared.impl.UserNotificationSettingsApiHelper;
import com.elverel.api.shared.viewmodels.usernotifications.NotificationEnabledSettingsViewModel;
import com.elverel.api.shared.viewmodels.usernotifications.SettingsViewModel;
import com.elverel.api.webclient.viewmodels.UserNotificationSettingViewModel;
import com.elverel.aspects.search.TransactionLoggerAspect;
import com.elverel.core.localization.ILocalizedStrings;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.exceptions.UserNotificationException;
import com.elverel.domain.usernotifications.exceptions.UserNotificationSettingOverriddenException;
import com.elverel.domain.usernotifications.services.settings.Constants;
import com.elverel.domain.usernotifications.services.settings.NotificationSettingsUpdateResult;
import com.elverel.domain.usernotifications.services.settings.metadata.IMetadataService;
import com.elverel.domain.usernotifications.services.shared.exceptions.InvalidNotificationBucketException;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.server.status.reporting.TableauErrorSource;
import com.elverel.server.status.reporting.TableauStatusCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This class provides the App/Service implementation of the User Notifications REST API
 */

@Component
@ConditionalOnAppConfiguration(key = "usernotifications.enabled")
public class RestApiUserNotificationsAppService
{
    private final IMetadataService                m_metadataService;
    private final IFeatureActivationService       m_featureActivationService;
    private final UserNotificationSettingsApiHelper m_userNotificationSettingsApiHelper;
    private final Logger                          m_logger = LoggerFactory.getLogger(getClass());
    private final ILocalizedStrings               m_localizedStrings;
    /**
     * Static description of the saveSettings call, shared by every update; it is filled once by
     * the static block and combined with per-call values in updateSingleNotificationSetting.
     */
    private static JoinPoint.StaticPart           s_saveSettingsJoinPoint;

    /**
     * Runs at class load so the shared join point exists before any instance handles an update.
     */
    static
    {
        initJoinPoints();
    }

    @Autowired
    public RestApiUserNotificationsAppService(IMetadataService metadataService,
                                              IFeatureActivationService featureActivationService,
                                              UserNotificationSettingsApiHelper userNotificationSettingsApiHelper,
                                              ILocalizedStrings localizedStrings)
    {
        m_metadataService = metadataService;
        m_featureActivationService = featureActivationService;
        m_userNotificationSettingsApiHelper = userNotificationSettingsApiHelper;
        m_localizedStrings = localizedStrings;
    }

    /**
     * Returns all site-layer settings when filterQuery is null. Otherwise each equals-filter may
     * be absent (giving null) and the present ones are combined into one predicate.
     * authenticatedUserSiteId must not be null, because Optional.of rejects null.
     */
    public TsResponse getUserNotificationsPreferences(IAuthenticatedUser authenticatedUser, Integer authenticatedUserSiteId, RestApiFilterQuery filterQuery, LanguageCode languageCode)
    {
        assertFeatureActive();
        Predicate<SettingsViewModel> filterPredicate = null;

        // Validation runs before the settings are fetched, so a bad channel or notification type
        // fails with BadRequestRestException without loading anything.
        if (filterQuery != null)
        {
            Constants.Channel channel = getAndCheckValidChannel(filterQuery.getFilterParams().getEqualsValue(RestApiUserNotificationsConstants.CHANNEL_REST_KEY));
            String notificationType = getAndCheckValidNotificationType(filterQuery.getFilterParams().getEqualsValue(RestApiUserNotificationsConstants.NOTIFICATION_TYPE_REST_KEY));
            filterPredicate = createFilterPredicate(channel, notificationType);
        }

        NotificationEnabledSettingsViewModel result = m_userNotificationSettingsApiHelper
                .getNotificationEnabledSettings(authenticatedUser, Constants.Layer.SITE, Optional.of(authenticatedUserSiteId), Optional.empty(), languageCode);

        if (filterPredicate != null)
        {
            // Replaces the result's settings list with the filtered copy. For example, with only a
            // channel filter, just the settings whose channel equals it are kept.
            result.settings = result.settings.stream().filter(filterPredicate).collect(Collectors.toList());
        }

        return ViewModelNotificationsObjectFactory.createUserNotificationsPreferencesListResponse(result);
    }

    /**
     * Each preference is saved on its own, and failures come back as results instead of stopping
     * the loop, so later items are still tried. The response holds every status; if any status is
     * an error, the full response is thrown as a MultiStatusRestException instead of being
     * returned. An empty request list gives an empty response with no exception.
     */
    public TsResponse updateUserNotificationsPreferences(IAuthenticatedUser authenticatedUser, Integer authenticatedUserSiteId, UserNotificationsPreferenceListType requestUserNotificationsPreferences, LanguageCode languageCode)
    {
        assertFeatureActive();

        List<RestNotificationSettingsUpdateResult> updateStatuses = new ArrayList<>();
        List<UserNotificationsPreferenceType> requestNotificationPreferences = requestUserNotificationsPreferences.getUserNotificationsPreference();

        for (UserNotificationsPreferenceType notificationsPreference : requestNotificationPreferences)
        {
            updateStatuses.add(updateSingleNotificationSetting(notificationsPreference, authenticatedUser, languageCode));
        }

        TsResponse updateResponse = ViewModelNotificationsObjectFactory.createNotificationsPreferenceUpdateStatusListResponse(updateStatuses);
        returnMultiStatusResponseIfContainsErrors(updateResponse);

        return updateResponse;
    }

    /**
     * Builds a one-element settings list, saves it and turns the single result into a REST result.
     * An invalid channel does not throw to the caller: it becomes a failure result with the
     * summary and detail localized for languageCode and the exception's error code, and nothing is
     * saved.
     */
    @SuppressWarnings("unchecked")
    public RestNotificationSettingsUpdateResult updateSingleNotificationSetting(UserNotificationsPreferenceType request, IAuthenticatedUser authenticatedUser, LanguageCode languageCode)
    {
        List<UserNotificationSettingViewModel> settingsToUpdateList = new ArrayList<>();
        Constants.Channel channel;
        try
        {
            channel = getAndCheckValidChannel(request.getChannel());
        }
        catch (BadRequestRestException e)
        {
            NotificationSettingsUpdateResult status = NotificationSettingsUpdateResult.newBuilder()
                        .withChannel(request.getChannel())
                        .withNotificationType(request.getNotificationType())
                        .withEnabled(request.isEnabled())
                        .withErrorSummary(m_localizedStrings.get(e.getSummaryKey(), languageCode , e.getParams()))
                        .withErrorDetail(m_localizedStrings.get(e.getDetailKey() , languageCode, e.getParams()))
                        .withFailure()
                        .build();
            RestNotificationSettingsUpdateResult restResult = new RestNotificationSettingsUpdateResult(status);
            restResult.withRestApiError(e.getErrorResponseCode());
            return restResult;
        }
        settingsToUpdateList.add(new UserNotificationSettingViewModel(
                                                request.getNotificationType(),
                                                channel,
                                                request.isEnabled()));

        // The save call runs through the transaction logger aspect so it is tracked as a long running transaction.
        UserNotificationSettingsApiHelper helper = m_userNotificationSettingsApiHelper;
        // The site and user ids come from the authenticated user itself, not from any site id the
        // caller was given.
        Integer siteId = authenticatedUser.getSiteId();
        Integer userId = authenticatedUser.getUserId();
        // Argument order follows the saveSettings signature recorded in the join point (settings,
        // user, layer, site id, user id, language); makeJP records this service as caller and the
        // helper as target.
        Object[] saveSettingsArgs = new Object[] {
                settingsToUpdateList, authenticatedUser, Constants.Layer.SITE, siteId, userId, languageCode };
        JoinPoint joinPoint = Factory.makeJP(s_saveSettingsJoinPoint, this, helper, saveSettingsArgs);
        TransactionLoggerAspect aspect = TransactionLoggerAspect.aspectOf();
        // The order here must match the fixed indices SaveSettingsClosure.run casts: 0 service, 1
        // helper, 2 settings, 3 user, 4 layer, 5 site id, 6 user id, 7 language, 8 join point.
        // Reordering leads to a ClassCastException when the closure runs.
        Object[] closureState = new Object[] {
                this, helper, settingsToUpdateList, authenticatedUser, Constants.Layer.SITE, siteId, userId, languageCode, joinPoint };
        // The aspect runs the closure, which ends in helper.saveSettings; the returned Object is
        // cast without a check to a list of update results, hence the suppressed warning.
        List<NotificationSettingsUpdateResult> updateResults = (List<NotificationSettingsUpdateResult>) aspect
                .trackLongRunningTransaction(new SaveSettingsClosure(closureState).linkClosureAndJoinPoint(4112));

        // Only the first result is read, since exactly one setting was sent; an empty list would
        // make get(0) throw IndexOutOfBoundsException.
        RestNotificationSettingsUpdateResult restResult = new RestNotificationSettingsUpdateResult(updateResults.get(0));

        // Use the exception within NotificationSettingsUpdateResult to determine the proper REST API error code
        if (!restResult.getUpdateSuccessful())
        {
            // Exception types map to codes: an overridden setting gives SETTING_OVERRIDDEN, an
            // invalid bucket gives INVALID_TYPE, and any other exception gives UNKNOWN and is
            // logged. A failed result with no exception gets no REST error code here.
            final UserNotificationException exc = restResult.getException();
            if (exc != null)
            {
                if (exc instanceof UserNotificationSettingOverriddenException)
                {
                    restResult.withRestApiError(RestApiErrorResponseCode.USER_NOTIFICATION_PREFERENCES_UPDATE_SETTING_OVERRIDDEN);
                }
                else if (exc instanceof InvalidNotificationBucketException)
                {
                    restResult.withRestApiError(RestApiErrorResponseCode.USER_NOTIFICATION_PREFERENCES_INVALID_TYPE);
                }
                else
                {
                    restResult.withRestApiError(RestApiErrorResponseCode.USER_NOTIFICATION_PREFERENCES_UNKNOWN);
                    m_logger.error("Unknown Rest exception thrown when updating notification settings", exc);
                }
            }
        }
        return restResult;
    }

    /**
     * Scans the statuses in order and throws at the first one matching the ERROR value. The
     * exception carries the complete response, so successful and failed items both reach the
     * client. With no error, the method returns normally and the caller sends the response.
     */
    private void returnMultiStatusResponseIfContainsErrors(TsResponse response)
    {
        List<NotificationPreferenceUpdateStatusType> resultList = response.getNotificationUpdateResult().getNotificationUpdateStatus();

        for (NotificationPreferenceUpdateStatusType singleResult : resultList)
        {
            String status = singleResult.getStatus();
            if (status == RestApiUserNotificationsConstants.UpdateStatus.ERROR.getValue())
            {
                throw new MultiStatusRestException(RestApiErrorResponseCode.USER_NOTIFICATION_PREFERENCES_UPDATE_MULTI_STATUS,
                        "errors.multi_status.summary",
                        "errors.multi_status.detail",
                        response);
            }
        }
    }

    /**
     * Both public entry points call this first, so no settings are read or written while the flag
     * is off. A disabled flag yields BadRequestRestException with UNAVAILABLE status and a System
     * error source.
     */
    private void assertFeatureActive()
    {
        boolean isActive = m_featureActivationService.isFeatureActive(RestApiUserNotificationsConstants.UNP_REST_API_FF);
        m_logger.debug("{}={} {}={}", LogVocabulary.Message, "Checking Feature Flag Status", LogVocabulary.FeatureFlag, isActive);
        if (!isActive)
        {
            throw new BadRequestRestException(TableauStatusCode.UNAVAILABLE, TableauErrorSource.System,
                    RestApiErrorResponseCode.USER_NOTIFICATION_PREFERENCES_FF_DISABLED,
                    "errors.bad_request.detail.usernotifications.unp_settings_rest_feature_disabled", null);
        }
    }

    /**
     * Adds one predicate per non-null criterion and ANDs them, starting from an always-true
     * identity. Examples: both null accepts every setting; a channel alone tests channel equality;
     * both set require both to match.
     */
    @VisibleForTesting
    protected Predicate<SettingsViewModel> createFilterPredicate(Constants.Channel channel, String notificationType)
    {
        List<Predicate<SettingsViewModel>> allPredicates = new ArrayList<>();
        if (channel != null) {allPredicates.add(p -> p.getChannel().equals(channel));}
        if (notificationType != null) {allPredicates.add(p -> p.getNotificationBucket().equals(notificationType));}
        return allPredicates.stream().reduce(x -> true, Predicate::and);
    }

    /**
     * A null channel is allowed and returns null after an info log. Otherwise fromFixedName maps
     * the string to the enum, and its UserNotificationException becomes BadRequestRestException
     * with INVALID_CHANNEL, keeping the original as cause and the channel as message parameter. It
     * is used for query filters and for each update request; for updates the caller catches the
     * exception.
     */
    @VisibleForTesting
    protected Constants.Channel getAndCheckValidChannel(String channel)
    {
        try
        {
            if (channel != null)
            {
                return Constants.Channel.fromFixedName(channel);
            }
            else
            {
                m_logger.info("channel not provided as a filter parameter");
            }
        }
        catch (UserNotificationException e)
        {
            m_logger.error("{}={} {}={}", LogVocabulary.Message, "Invalid channel, throwing BadRequestRestException", LogVocabulary.Channel, channel);
            throw new BadRequestRestException(TableauStatusCode.INVALID_ARGUMENT, TableauErrorSource.Client,
                    RestApiErrorResponseCode.USER_NOTIFICATION_PREFERENCES_INVALID_CHANNEL,
                    "errors.bad_request.detail.usernotifications.invalid_channel", e, channel);
        }
        return null;
    }

    /**
     * A null type passes through as null. A non-null type is returned only if the metadata service
     * knows it as a bucket; otherwise it throws BadRequestRestException with INVALID_TYPE. The
     * (Throwable) null cast selects the constructor overload that takes a cause, with no cause
     * given.
     */
    @VisibleForTesting
    protected String getAndCheckValidNotificationType(String notificationType)
    {
        if (notificationType != null)
        {
            if (m_metadataService.isValidBucket(notificationType))
            {
                return notificationType;
            }
            else
            {
                m_logger.error("{}={} {}={}", LogVocabulary.Message, "Invalid notificationType", LogVocabulary.NotificationType, notificationType);
                throw new BadRequestRestException(TableauStatusCode.INVALID_ARGUMENT, TableauErrorSource.Client,
                        RestApiErrorResponseCode.USER_NOTIFICATION_PREFERENCES_INVALID_TYPE,
                        "errors.bad_request.detail.usernotifications.invalid_notification_type", (Throwable) null, notificationType);
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * The body SaveSettingsClosure.run invokes; it performs the actual save by forwarding the
     * arguments to helper.saveSettings and returns its list of per-setting results.
     */
    static final List saveSettingsAroundBody(RestApiUserNotificationsAppService service,
                                             UserNotificationSettingsApiHelper helper,
                                             List settingsList,
                                             IAuthenticatedUser user,
                                             Constants.Layer layer,
                                             Integer siteId,
                                             Integer userId,
                                             LanguageCode languageCode,
                                             JoinPoint joinPoint)
    {
        return helper.saveSettings(settingsList, user, layer, siteId, userId, languageCode);
    }

    /**
     * Describes a method call to UserNotificationSettingsApiHelper.saveSettings, with its
     * parameter types, parameter names and List return type. makeJP later joins this with the
     * per-call caller, target and arguments.
     */
    private static void initJoinPoints()
    {
        Factory factory = new Factory("RestApiUserNotificationsAppService.java",
                RestApiUserNotificationsAppService.class);
        s_saveSettingsJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "saveSettings",
                        "com.elverel.api.shared.impl.UserNotificationSettingsApiHelper",
                        "java.util.List:com.elverel.domain.user.IAuthenticatedUser:com.elverel.domain.usernotifications.services.settings.Constants$Layer:java.lang.Integer:java.lang.Integer:com.elverel.core.localization.LanguageCode",
                        "userNotificationSettingListModel:user:layer:siteId:userId:languageCode", "", "java.util.List"), 172);
    }
}
