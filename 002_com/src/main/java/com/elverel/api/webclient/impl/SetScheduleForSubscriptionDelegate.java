/*
 * Puts a subscription, chosen by the id passed to applyTo, on the schedule fixed at construction,
 * together with the refresh flag. The constructor captures the user, schedule id and flag, so
 * repeated applyTo calls send the same values for different ids. Both branches make the same
 * setScheduleForSubscription call and differ only in the wrapping.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.util.IWebClientOnIdActionDelegate;
import com.elverel.domain.user.IAuthenticatedUser;

class SetScheduleForSubscriptionDelegate implements IWebClientOnIdActionDelegate
{
    final WebClientSubscriptionAppService appService;
    final IAuthenticatedUser user;
    final int scheduleId;
    /**
     * This flag is boxed and passed on unchecked, so a null reaches the subscription service as it
     * is.
     */
    final Boolean refreshExtractTriggered;

    SetScheduleForSubscriptionDelegate(WebClientSubscriptionAppService appService, IAuthenticatedUser user, int scheduleId, Boolean refreshExtractTriggered)
    {
        this.appService = appService;
        this.user = user;
        this.scheduleId = scheduleId;
        this.refreshExtractTriggered = refreshExtractTriggered;
    }

    // System admins may act on subscriptions of any site, so the call runs as a cross-site query.
    @Override
    public void applyTo(final Integer id) throws Exception
    {
        if (user.isSystemAdmin())
        {
            appService.m_crossSiteQueryHandler.makeCrossSiteQuery("System Admin allowed to query subscriptions cross site", () -> appService.m_subscriptionService.setScheduleForSubscription(user, id, scheduleId, refreshExtractTriggered));
        }
        else
        {
            appService.m_subscriptionService.setScheduleForSubscription(user, id, scheduleId, refreshExtractTriggered);
        }
    }
}
