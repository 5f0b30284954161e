/*
 * Returns the security settings that apply to a mobile client, given the user, a site id and the
 * client's OS platform.
 */
package com.elverel.domain.mobilesecurity.service;

import com.elverel.domain.mobilesecurity.SecuritySetting;
import com.elverel.domain.user.IAuthenticatedUser;

public interface IMobileSecuritySettingsClientService {

    Iterable<SecuritySetting> getSettings(IAuthenticatedUser user, Integer siteId, OSPlatform platform);

}
