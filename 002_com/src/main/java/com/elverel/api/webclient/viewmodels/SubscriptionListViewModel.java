/*
 * Holds a page of subscriptions next to separate lists of the schedules, sites and users they
 * refer to, all final and set once.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

/**
 * One page of subscriptions, with the schedules, sites and users they refer to.
 */
public class SubscriptionListViewModel
{
    /**
     * Boxed, so unlike moreItems it may be null.
     */
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<SubscriptionViewModel> subscriptions;
    public final List<ScheduleViewModel> schedules;
    public final List<SiteViewModel> sites;
    public final List<UserViewModel> users;

    /**
     * Stores each list reference as given, so later changes by the caller show through.
     */
    public SubscriptionListViewModel(Integer totalCount, boolean moreItems, List<SubscriptionViewModel> subscriptions,
                                     List<ScheduleViewModel> schedules, List<SiteViewModel> sites,
                                     List<UserViewModel> users)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.subscriptions = subscriptions;
        this.schedules = schedules;
        this.sites = sites;
        this.users = users;
    }
}
