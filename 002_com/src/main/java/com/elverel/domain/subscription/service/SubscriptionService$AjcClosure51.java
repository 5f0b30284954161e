/*
 * Resumes createSubscriptionForView from around advice. It rebuilds six arguments from the proceed
 * call and the captured state and returns the body's int result boxed as an Integer.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure51 extends AroundClosure {

    public SubscriptionService$AjcClosure51(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int userId = Conversions.intValue(state[2]);
        String subject = (String)state[3];
        Integer scheduleId = (Integer)state[4];
        int viewId = Conversions.intValue(state[5]);
        // Index order is fixed: user 1, user id 2, subject 3, schedule id 4, view id 5, data
        // condition 6. Among the numeric values, only the schedule id stays a nullable Integer.
        ISubscription.DataConditionType dataCondition = (ISubscription.DataConditionType)state[6];
        
        return Conversions.intObject(SubscriptionService.createSubscriptionForView_aroundBody50(service, user, userId, subject, scheduleId, viewId, dataCondition));
    }
}
