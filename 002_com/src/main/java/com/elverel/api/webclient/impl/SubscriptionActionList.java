/*
 * An Integer list created with exactly one element, the numeric value of the SUBSCRIPTION
 * scheduled action.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.backgroundjobs.ISchedule;

import java.util.ArrayList;

class SubscriptionActionList extends ArrayList<Integer> {
    final WebClientSiteAppService service;

    SubscriptionActionList(final WebClientSiteAppService service) {super();
        this.service = service;
        this.add(ISchedule.ScheduledAction.SUBSCRIPTION.getValue());
    }
}
