/*
 * Deletes the subscription with a given id for the user captured at construction. applyTo checks
 * isSystemAdmin on each call: an admin's delete runs as a lambda inside the app service's
 * cross-site query handler, and anyone else's delete goes straight to the subscription service.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.util.IWebClientOnIdActionDelegate;
import com.elverel.domain.user.IAuthenticatedUser;

class DeleteSubscriptionDelegate implements IWebClientOnIdActionDelegate
{
    final WebClientSubscriptionAppService appService;
    final IAuthenticatedUser user;

    DeleteSubscriptionDelegate(WebClientSubscriptionAppService appService, IAuthenticatedUser user){

        this.appService = appService;
        this.user = user;
    }

    @Override
    public void applyTo(final Integer id) throws Exception
    {
        if (user.isSystemAdmin())
        {
            appService.m_crossSiteQueryHandler.makeCrossSiteQuery("System Admin allowed to query subscriptions cross site", () -> appService.m_subscriptionService.deleteSubscription(user,id));
        }
        else
        {
            appService.m_subscriptionService.deleteSubscription(user,id);
        }
    }
}
