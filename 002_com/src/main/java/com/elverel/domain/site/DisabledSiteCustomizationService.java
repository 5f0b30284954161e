/*
 * Stands in for site customization when the feature is off. It reports the feature as disabled,
 * rejects logo uploads with a feature-not-enabled error, answers logo reads with null and silently
 * ignores every deletion.
 */
package com.elverel.domain.site;

import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;
import com.elverel.domain.site.exceptions.SiteCustomizationNotEnabledException;
import com.elverel.domain.user.IAuthenticatedUser;

import org.springframework.stereotype.Service;

/**
 * No-Op implementation for the site customization service when the feature is disabled.
 */
@Service
public class DisabledSiteCustomizationService implements ISiteCustomizationService {

    @Override
    public boolean isSiteCustomizationEnabled() {
        return false;
    }

    @Override
    public ISiteLogo uploadLogo(IAuthenticatedUser actor, LogoType logoType, byte[] rawImage) {
        // Both upload overloads throw instead of returning, so callers learn the feature is off
        // rather than getting a logo that was never stored.
        throw new SiteCustomizationNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Site customization is not enabled");
    }

    @Override
    public ISiteLogo uploadLogo(IAuthenticatedUser actor, int targetSiteId, LogoType logoType, byte[] rawImage) {
        throw new SiteCustomizationNotEnabledException(CommonErrorCode.FEATURE_NOT_ENABLED, "Site customization is not enabled");
    }

    @Override
    public ISiteLogo getLogo(IAuthenticatedUser actor, LogoType logoType) {
        // Null stands for "no logo", so reads never fail while the feature is off.
        return null;
    }

    @Override
    public void deleteLogo(IAuthenticatedUser actor, LogoType logoType) {
        // NO OP
    }

    @Override
    public void deleteLogo(IAuthenticatedUser actor, int targetSiteId, LogoType logoType) {
        // NO OP
    }

    @Override
    public void deleteAllLogos(IAuthenticatedUser actor, int targetSiteId) {
        // NO OP
    }
}
