package com.elverel.core.localization;

import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.ISystemUserService;
import com.elverel.domain.user.IUser;
import com.elverel.domain.user.IUserPref;
import com.elverel.domain.user.SystemUserId;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Resolves the localization settings for requests and users in the Core tier.
 */
@Component
public class LocalizationResolver {
	private final ISystemUserService m_systemUserService;
	private final IInternationalizationService m_i18nService;

	@Autowired
	public LocalizationResolver(ISystemUserService systemUserService, IInternationalizationService i18nService) {
		m_systemUserService = systemUserService;
		m_i18nService = i18nService;
	}

	/**
	 * Derives a {@link LocalizationInfo} instance from the specified list of
	 * {@link Locale} values, using the Internationalization service to validate them.
	 *
	 * @param locales The locales to take into account.
	 * @return The effective localization info.
	 */
	public LocalizationInfo getLocalizationInfo(List<Locale> locales) {
		LocalizationInfo browserLocalization = m_i18nService.getPreferredLocalizationInfo(locales);
		// With a null user side, only the browser locales decide the result.
		LocalizationInfo effectiveLocalization = m_i18nService.getEffectiveLocalizationInfo(null, browserLocalization);
		return effectiveLocalization;
	}

	/**
	 * Derives a {@link LocalizationInfo} instance from the specified request, using
	 * the Internationalization service to validate it.
	 *
	 * This behaves the same as {@link #getLocalizationInfo(List)} after
	 * transforming the request.
	 *
	 * @param request The HTTP request.
	 * @return The effective localization info.
	 */
	public LocalizationInfo getLocalizationInfo(HttpServletRequest request) {
		return getLocalizationInfo(getLocales(request));
	}

	/**
	 * Derives a {@link LocalizationInfo} instance from the specified request and user,
	 * using the Internationalization service to validate it.
	 *
	 * @param request The HTTP request.
	 * @param user The user.
	 * @return The effective localization info.
	 */
	public LocalizationInfo getLocalizationInfoForUser(HttpServletRequest request, IUser user) {
		// The user is checked before the request, so a call with both null fails on the user.
		Objects.requireNonNull(user);
		Objects.requireNonNull(request);

		// getSystemUser() must not return null here, or this throws before any preference lookup.
		SystemUserId systemUserId = user.getSystemUser().getSystemUserId();

		IUserPref userPref = m_systemUserService.getUserPref(systemUserId);

		// This stays null when the user has no stored preference. Null is also what the list
		// overload passes as the user side.
		LocalizationInfo userLocalizationInfo = null;
		if (userPref != null) {
			userLocalizationInfo = new LocalizationInfo(userPref.getLanguageId(), userPref.getLocaleId());

			// If and only if the user provided pref info between lang & locale is complete, just use that.
			// Else, process both of the user info and the browser info.
			if (userLocalizationInfo.getLanguageCode() != null && userLocalizationInfo.getLocaleCode() != null) {
				return userLocalizationInfo;
			}
		}

		LocalizationInfo browserLocalizationInfo =
			m_i18nService.getPreferredLocalizationInfo(getLocales(request));

		return m_i18nService.getEffectiveLocalizationInfo(userLocalizationInfo, browserLocalizationInfo);
	}

	/**
	 * Extract all locales from a Http request. Helper method for getLocalizationInfo()
	 *
	 * @param request The HTTP request to extract locales from
	 */
	public List<Locale> getLocales(HttpServletRequest request) {
		// The header is checked first because the servlet API falls back to the server's default
		// locale when Accept-Language is absent. That fallback would look like a browser
		// preference, so an empty list is returned instead.
		if (request == null || request.getHeader("Accept-Language") == null) {
			return Collections.emptyList();
		}

		return Collections.list(request.getLocales());
	}
}
