package com.elverel.domain.online.services;

import com.elverel.core.spring.ConditionalOnAppConfiguration;
import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.stereotype.Component;

/** A service only intended to be used in non-Online environments */
@Component
@ConditionalOnAppConfiguration(key = "saas.enabled", value = "false", matchIfMissing = true)
public class NullOnlineSiteSettingsService implements IOnlineSiteSettingsService {
    /**
     * Gets empty Online site settings metadata
     * 
     * @return default Online site settings metadata.
     */
    public OnlineSiteSettingsMetadata getMetadata(final IAuthenticatedUser user, final ISite site) {
        // Ignores user and site. This matches what the Online implementation returns when the
        // metadata lookup fails.
        return new OnlineSiteSettingsMetadata();
    }
}
