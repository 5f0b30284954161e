/*
 * AspectJ around closure that, when advice proceeds, forwards the stored service, user, string,
 * admin settings and subscription settings to updateSiteSettingsForSiteAdmin_aroundBody16.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.SiteAdminSettingsViewModel;
import com.elverel.api.webclient.viewmodels.SiteSubscriptionSettingsViewModel;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSiteAppService$AjcClosure17 extends AroundClosure {
    public WebClientSiteAppService$AjcClosure17(final Object[] state) {
        super(state);
    }

    public Object run(final Object[] array) {
        final Object[] state = super.state;
        // State order must be service, user, string, admin settings, subscription settings, join
        // point; a mismatch fails with ClassCastException.
        return WebClientSiteAppService.updateSiteSettingsForSiteAdmin_aroundBody16((WebClientSiteAppService)state[0], (IAuthenticatedUser)state[1], (String)state[2], (SiteAdminSettingsViewModel)state[3], (SiteSubscriptionSettingsViewModel)state[4], (JoinPoint)state[5]);
    }
}
