package com.elverel.core.configuration;

import com.elverel.core.configuration.GlobalSetting.Setting;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Map;

/**
 * Reads and changes the server-wide settings. A setting with no row raises
 * {@link java.util.NoSuchElementException}; changes are made as the given user, who must be
 * allowed to administer the server.
 */
public interface IGlobalSettingService {
	boolean getBoolean(Setting setting);

	/** @return the setting's value, or the default when it has none */
	String getString(Setting setting, String defaultValue);

	/** @return the values of these settings */
	Map<Setting, String> getSettings(Collection<Setting> settings);

	/** @return whether the timestamp setting lies in the future */
	boolean isSettingLaterThanNow(Setting setting);

	void setBoolean(IAuthenticatedUser user, Setting setting, boolean value);

	void setString(IAuthenticatedUser user, Setting setting, String value);

	/**
	 * Sets the timestamp setting to now plus {@code millis}.
	 *
	 * @return the number of rows changed
	 */
	int updateTimestampToNowPlus(Setting setting, long millis);

	/** Sets every setting back to its default value. */
	void resetToDefault(IAuthenticatedUser user);
}
