package com.elverel.api.rest.usernotifications;

import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.rest.IRestApiResponse;
import com.elverel.api.rest.util.RestApiFilterQuery;
import com.elverel.api.rest.util.RestApiFilterQueryParam;
import com.elverel.api.rest.util.RestApiMethod;
import com.elverel.api.rest.util.RestApiResourceType;
import com.elverel.api.rest.util.RestApiUtils;
import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.util.RestApiVersionParam;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.shared.LanguageCodeParam;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.instrumentation.Instrumented;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST API endpoints for managing user-specific notification preferences.
 *
 * Provides GET/PATCH endpoints at /{apiVersion}/sites/{siteLuid}/settings/notifications
 * for reading and updating per-user notification settings.
 *
 * The class-level {@code @ConditionalOnAppConfiguration} annotation ensures the controller bean is only created
 * when the application property "usernotifications.enabled" is set.
 */
@ConditionalOnAppConfiguration(
    key = "usernotifications.enabled")
@ApiRegistry(teamAlias = "dda-devteam", supports = "User Notifications", criticalityProfile = ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile = ApiRegistry.LatencyProfile.FAST)
@RestController
@RequestMapping(
    value = "/{apiVersion}/sites/{siteLuid}",
    produces = {"application/xml;charset=utf-8", "application/json;charset=utf-8"})
public class RestApiUserNotificationsController {

    // Spring injects the app service here. The bean is only created when the class-level
    // "usernotifications.enabled" condition holds, so this constructor never runs otherwise.
    @Autowired
    public RestApiUserNotificationsController(final RestApiUserNotificationsAppService appService) throws Exception {
        m_appService = appService;
    }

    /**
     * Retrieves the current notification preferences for the authenticated user.
     *
     * GET /{apiVersion}/sites/{siteLuid}/settings/notifications
     *
     * @param apiVersion version of the REST API
     * @param languageCode language code for localized response
     * @param authUser the authenticated user
     * @param filterQuery filter query for the user notification resources
     * @return notification preferences response wrapped in TsResponse
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_15)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/settings/notifications", method = RequestMethod.GET)
    @Instrumented("api.rest.getUserNotificationsPreferences")
    public IRestApiResponse getUserNotificationsPreferences(
        @RestApiVersionParam RestApiVersion apiVersion,
        @LanguageCodeParam LanguageCode languageCode,
        final IAuthenticatedUser authUser,
        @RestApiFilterQueryParam(type = RestApiResourceType.UserNotification) RestApiFilterQuery filterQuery) {

        // The site passed on is taken from the authenticated user, not from the {siteLuid} path
        // segment. The preferences read are always the calling user's own.
        final TsResponse result = m_appService.getUserNotificationsPreferences(
            authUser,
            authUser.getSiteId(),
            filterQuery,
            languageCode);
        // Wrapping with the requested API version lets the shared response layer shape the payload
        // for that version. The method annotation admits calls only from V3_15 on.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    /**
     * Updates the notification preferences for the authenticated user.
     *
     * PATCH /{apiVersion}/sites/{siteLuid}/settings/notifications
     *
     * @param apiVersion version of the REST API
     * @param languageCode language code for localized error messages
     * @param authUser the authenticated user
     * @param tsRequest the request containing notification preference updates
     * @return notification preferences response wrapped in TsResponse
     */
    @RestApiMethod(validStartingFromVersion = RestApiVersion.V3_15)
    @ResponseStatus(HttpStatus.OK)
    @RequestMapping(value = "/settings/notifications", method = RequestMethod.PATCH)
    @Instrumented("api.rest.updateUserNotificationsPreferences")
    public IRestApiResponse updateUserNotificationsPreferences(
        @RestApiVersionParam final RestApiVersion apiVersion,
        @LanguageCodeParam LanguageCode languageCode,
        final IAuthenticatedUser authUser,
        @RequestBody final TsRequest tsRequest) {

        // Only the user-notification preferences element of the request body is forwarded; other
        // TsRequest content is not passed on. As in the GET, the site comes from authUser rather
        // than the path.
        final TsResponse result = m_appService.updateUserNotificationsPreferences(
            authUser,
            authUser.getSiteId(),
            tsRequest.getUserNotificationsPreferences(),
            languageCode);
        // Same versioned wrapping as the GET, so both verbs return the same response shape for a
        // given version.
        return RestApiUtils.wrapResponseWithVersion(apiVersion, result);
    }

    // Set once in the constructor. This is the controller's only state.
    private final RestApiUserNotificationsAppService m_appService;
}
