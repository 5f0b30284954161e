/*
 * Resumes suspendSubscription from around advice. It passes the service, user, subscription id and
 * status object to the static body and returns null, because that body produces no value.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.subscription.ISubscriptionStatus;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure37 extends AroundClosure {

    public SubscriptionService$AjcClosure37(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int subscriptionId = Conversions.intValue(state[2]);
        // A state entry of any type other than ISubscriptionStatus fails this cast with
        // ClassCastException before the body runs.
        ISubscriptionStatus status = (ISubscriptionStatus)state[3];
        
        SubscriptionService.suspendSubscription_aroundBody36(service, user, subscriptionId, status);
        
        return null;
    }
}
