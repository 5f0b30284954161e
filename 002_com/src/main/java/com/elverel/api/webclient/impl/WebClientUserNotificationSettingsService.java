/*
 * Exposes the user-notification enabled settings to the web client at three layers: user, site and
 * server. Each endpoint logs its caller, picks a layer and its scope ids, turns the caller's
 * localization language code into a LanguageCode, and hands everything to the shared helper. Read
 * endpoints pass the scope ids as Optionals, while write endpoints pass plain values with null for
 * an unused scope. The only state is the helper and the logger, both set at construction.
 */
package com.elverel.api.webclient.impl;

import com.newrelic.api.agent.Trace;
import com.vallalor.modules.apiregistry.ApiRegistry;
import com.elverel.api.shared.impl.UserNotificationSettingsApiHelper;
import com.elverel.api.shared.viewmodels.usernotifications.NotificationEnabledSettingsViewModel;
import com.elverel.api.webclient.viewmodels.UserNotificationSettingViewModel;
import com.elverel.core.localization.LanguageCode;
import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.usernotifications.services.settings.Constants;
import com.elverel.domain.usernotifications.utils.logging.LogVocabulary;
import com.elverel.instrumentation.Instrumented;
import com.elverel.webclient.PayloadParameter;
import com.elverel.webclient.RemotedMethod;
import com.elverel.webclient.WebClientApiMethodCollection;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Each endpoint below repeats the same registration, app-configuration condition, instrumentation
 * and trace annotations, so a new endpoint should copy the full set.
 */
@WebClientApiMethodCollection
@ApiRegistry ( teamAlias="dda-devteam" )
public class WebClientUserNotificationSettingsService {

	// Service
	private final UserNotificationSettingsApiHelper m_apiHelper;
	// The logger is named after the runtime class, so a subclass logs under its own name.
	private final Logger m_logger = LoggerFactory.getLogger(getClass());

	// Spring supplies the helper through this constructor, so the field can stay final.
	@Autowired
	public WebClientUserNotificationSettingsService(UserNotificationSettingsApiHelper apiHelper) {
		super();

		m_apiHelper = apiHelper;
	}

	/////////////////////////////////////////////////////////////////////////
	// API methods
	/////////////////////////////////////////////////////////////////////////
	@RemotedMethod
	@ApiRegistry ( teamAlias="workflows", criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile=ApiRegistry.LatencyProfile.FAST, supports= {"User Notifications"} )
	@ConditionalOnAppConfiguration(key = "usernotifications.enabled")
	@Instrumented("api.webClient.getNotificationEnabledSettingsForUser")
	@Trace
	public NotificationEnabledSettingsViewModel getNotificationEnabledSettingsForUser(IAuthenticatedUser user, LocalizationInfo localizationInfo) {
		// Both the site and the user scope come from the authenticated user rather than from the
		// payload, so this reads the caller's own user-layer settings.
		logCallerInfo("getNotificationEnabledSettingsForUser", user);
		return m_apiHelper.getNotificationEnabledSettings(user, Constants.Layer.USER, Optional.of(user.getSiteId()), Optional.of(user.getUserId()), new LanguageCode(localizationInfo.getLanguageCode()));
	}

	@RemotedMethod
	@ApiRegistry ( teamAlias="workflows", criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile=ApiRegistry.LatencyProfile.FAST, supports= {"User Notifications"} )
	@ConditionalOnAppConfiguration(key = "usernotifications.enabled")
	@Instrumented("api.webClient.getNotificationEnabledSettingsForSite")
	@Trace
	public NotificationEnabledSettingsViewModel getNotificationEnabledSettingsForSite(IAuthenticatedUser user, @PayloadParameter(value = "siteId", required = false) Integer optionalSiteId, LocalizationInfo localizationInfo) {
		// The siteId payload field is optional. When it is absent, the caller's own site is used,
		// so a caller on site 7 who sends no siteId reads site 7.
		if (null == optionalSiteId) {
			optionalSiteId = user.getSiteId();
		}
		// The value is unboxed and boxed again. After the null check above it can no longer be
		// null.
		Integer siteId = optionalSiteId.intValue();
		// This uses the three-argument log overload because the logged site may differ from the
		// caller's own site.
		logCallerInfo("getNotificationEnabledSettingsForSite", user.getUserId(), siteId);
		// Site-layer settings are not tied to a user, so the user scope is left empty.
		return m_apiHelper.getNotificationEnabledSettings(user, Constants.Layer.SITE, Optional.of(siteId), Optional.empty(), new LanguageCode(localizationInfo.getLanguageCode()));
	}

	@RemotedMethod
	@ApiRegistry ( teamAlias="workflows", criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile=ApiRegistry.LatencyProfile.FAST, supports= {"User Notifications"} )
	@ConditionalOnAppConfiguration(key = "usernotifications.enabled")
	@Instrumented("api.webClient.getNotificationEnabledSettingsForServer")
	@Trace
	public NotificationEnabledSettingsViewModel getNotificationEnabledSettingsForServer(IAuthenticatedUser user, LocalizationInfo localizationInfo) {
		logCallerInfo("getNotificationEnabledSettingsForServer", user);
		// Server-layer settings have no site or user scope, so both Optionals are empty.
		return m_apiHelper.getNotificationEnabledSettings(user, Constants.Layer.SERVER, Optional.empty(), Optional.empty(), new LanguageCode(localizationInfo.getLanguageCode()));
	}

	@RemotedMethod
	@ApiRegistry ( teamAlias="workflows", criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile=ApiRegistry.LatencyProfile.FAST, supports= {"User Notifications"} )
	@ConditionalOnAppConfiguration(key = "usernotifications.enabled")
	@Instrumented("api.webClient.updateNotificationSettingsForUser")
	@Trace
	public void updateNotificationSettingsForUser(IAuthenticatedUser user, @PayloadParameter(value = "settings", required = true) List<UserNotificationSettingViewModel> userNotificationSettingListViewModel, LocalizationInfo localizationInfo) {
		logCallerInfo("updateNotificationSettingsForUser", user);
		// Saving takes raw ids instead of Optionals. Here both come from the authenticated user,
		// so callers can only target their own user-layer record through this endpoint.
		m_apiHelper.saveSettings(userNotificationSettingListViewModel, user, Constants.Layer.USER, user.getSiteId(), user.getUserId(), new LanguageCode(localizationInfo.getLanguageCode()));
	}

	@RemotedMethod
	@ApiRegistry ( teamAlias="workflows", criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile=ApiRegistry.LatencyProfile.FAST, supports= {"User Notifications"} )
	@ConditionalOnAppConfiguration(key = "usernotifications.enabled")
	@Instrumented("api.webClient.updateNotificationSettingsForSite")
	@Trace
	public void updateNotificationSettingsForSite(IAuthenticatedUser user, @PayloadParameter(value = "siteId", required = false) Integer optionalSiteId, @PayloadParameter(value = "settings", required = true) List<UserNotificationSettingViewModel> userNotificationSettingListViewModel, LocalizationInfo localizationInfo) {
		// As in the site read endpoint, a missing siteId falls back to the caller's site.
		if (null == optionalSiteId) {
			optionalSiteId = user.getSiteId();
		}
		Integer siteId = optionalSiteId.intValue();
		logCallerInfo("updateNotificationSettingsForSite", user.getUserId(), siteId);
		// null stands for "no user scope" in the save call, matching Optional.empty() on the read
		// path.
		m_apiHelper.saveSettings(userNotificationSettingListViewModel, user, Constants.Layer.SITE, siteId, null, new LanguageCode(localizationInfo.getLanguageCode()));
	}

	@RemotedMethod
	@ApiRegistry ( teamAlias="workflows", criticalityProfile=ApiRegistry.CriticalityProfile.DEFAULT, latencyProfile=ApiRegistry.LatencyProfile.FAST, supports= {"User Notifications"} )
	@ConditionalOnAppConfiguration(key = "usernotifications.enabled")
	@Instrumented("api.webClient.updateNotificationSettingsForServer")
	@Trace
	public void updateNotificationSettingsForServer(IAuthenticatedUser user, @PayloadParameter(value = "settings", required = true) List<UserNotificationSettingViewModel> userNotificationSettingListViewModel, LocalizationInfo localizationInfo) {
		logCallerInfo("updateNotificationSettingsForServer", user);
		// Neither a site nor a user scope applies at the server layer, so both are null.
		m_apiHelper.saveSettings(userNotificationSettingListViewModel, user, Constants.Layer.SERVER, null, null, new LanguageCode(localizationInfo.getLanguageCode()));
	}

	// This overload logs the caller's own ids. The arguments are passed in user-then-site order to
	// match the other overload.
	private void logCallerInfo(final String strMethodName, final IAuthenticatedUser user) {
		logCallerInfo(strMethodName, Integer.valueOf(user.getUserId()), Integer.valueOf(user.getSiteId()));
	}

	// The siteId may be either the caller's site or one taken from the payload, which is why it is
	// passed separately.
	private void logCallerInfo(final String strMethodName, final Integer userId, final Integer siteId) {
		String strPrefix = "API method " + strMethodName + " is called for ";
		// Writes three key=value pairs: the message prefix, the user id and the site id. For
		// example, a call "getNotificationEnabledSettingsForServer" by user 42 on site 7 logs that
		// prefix, followed by 42 and 7 in their own fields.
		m_logger.info("{}={} {}={} {}={}", new Object[] {
			LogVocabulary.Message, strPrefix,
			LogVocabulary.UserId, userId,
			LogVocabulary.SiteId, siteId
		});
	}
	
}
