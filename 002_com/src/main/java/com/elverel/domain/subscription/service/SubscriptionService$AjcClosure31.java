/*
 * Resumes deleteSubscription from around advice. The service comes from the first proceed argument
 * and the user and subscription id from the captured state, then the static body is called.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure31 extends AroundClosure {

    public SubscriptionService$AjcClosure31(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int subscriptionId = Conversions.intValue(state[2]);
        
        SubscriptionService.deleteSubscription_aroundBody30(service, user, subscriptionId);
        
        // The body has no return value, so null goes back through proceed.
        return null;
    }
}
