/*
 * AspectJ around closure for createSite: it holds the call's arguments and forwards them to
 * createSite_aroundBody0 when the advice proceeds.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.SiteAdminSettingsViewModel;
import com.elverel.api.webclient.viewmodels.SiteSettingsViewModel;
import com.elverel.api.webclient.viewmodels.SiteSubscriptionSettingsViewModel;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientSiteAppService$AjcClosure1 extends AroundClosure {
    public WebClientSiteAppService$AjcClosure1(final Object[] state) {
        super(state);
    }

    public Object run(final Object[] array) {
        final Object[] state = super.state;
        // The state order is fixed: service, user, site settings, admin settings, subscription
        // settings, join point; any other order fails these casts with ClassCastException.
        return WebClientSiteAppService.createSite_aroundBody0((WebClientSiteAppService)state[0], (IAuthenticatedUser)state[1], (SiteSettingsViewModel)state[2], (SiteAdminSettingsViewModel)state[3], (SiteSubscriptionSettingsViewModel)state[4], (JoinPoint)state[5]);
    }
}
