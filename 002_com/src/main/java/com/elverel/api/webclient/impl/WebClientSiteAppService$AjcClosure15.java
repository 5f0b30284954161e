/*
 * AspectJ around closure that, when advice proceeds, forwards the stored service, user, string and
 * SiteSettingsViewModel to updateSiteSettingsForServerAdmin_aroundBody14 and returns its result.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.SiteSettingsViewModel;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSiteAppService$AjcClosure15 extends AroundClosure {
    public WebClientSiteAppService$AjcClosure15(final Object[] state) {
        super(state);
    }

    public Object run(final Object[] array) {
        final Object[] state = super.state;
        // State order must be service, user, string, settings, join point for these casts to
        // succeed.
        return WebClientSiteAppService.updateSiteSettingsForServerAdmin_aroundBody14((WebClientSiteAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (SiteSettingsViewModel)state[3], (JoinPoint)state[4]);
    }
}
