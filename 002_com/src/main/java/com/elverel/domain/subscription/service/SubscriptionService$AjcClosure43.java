/*
 * Resumes setSubscriptionDataCondition from around advice. It rebuilds the service, user,
 * subscription id and data condition, calls the static body and returns null afterwards.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure43 extends AroundClosure {

    public SubscriptionService$AjcClosure43(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int subscriptionId = Conversions.intValue(state[2]);
        // The data condition comes from state index 3; a null entry casts without error and is
        // passed to the body as null.
        ISubscription.DataConditionType dataCondition = (ISubscription.DataConditionType)state[3];
        
        SubscriptionService.setSubscriptionDataCondition_aroundBody42(service, user, subscriptionId, dataCondition);
        
        return null;
    }
}
