/*
 * Sets the data condition type fixed at construction on the subscription whose id is passed to
 * applyTo. For a system admin, the setSubscriptionDataCondition call is handed to the cross-site
 * query handler as a lambda. For any other user it runs directly on the subscription service.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.util.IWebClientOnIdActionDelegate;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.user.IAuthenticatedUser;

class SetSubscriptionDataConditionDelegate implements IWebClientOnIdActionDelegate
{
    final WebClientSubscriptionAppService appService;
    final IAuthenticatedUser user;
    final ISubscription.DataConditionType dataConditionType;

    SetSubscriptionDataConditionDelegate(WebClientSubscriptionAppService appService, IAuthenticatedUser user,ISubscription.DataConditionType dataConditionType){
        this.appService = appService;
        this.user = user;
        this.dataConditionType = dataConditionType;
    }

    @Override
    public void applyTo(final Integer id) throws Exception
    {
        // The lambda captures id and the final fields, so it runs with exactly the same arguments
        // as the direct call in the else branch.
        if (user.isSystemAdmin())
        {
            appService.m_crossSiteQueryHandler.makeCrossSiteQuery("System Admin allowed to query subscriptions cross site", () -> appService.m_subscriptionService.setSubscriptionDataCondition(user, id, dataConditionType));
        }
        else
        {
            appService.m_subscriptionService.setSubscriptionDataCondition(user, id, dataConditionType);
        }
    }

}
