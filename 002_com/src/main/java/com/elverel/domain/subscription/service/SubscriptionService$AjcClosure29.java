/*
 * Resumes resumeSubscription from around advice by calling its static body with the service, user
 * and subscription id. It then returns null, since the body has no result.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure29 extends AroundClosure {

    public SubscriptionService$AjcClosure29(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        // The Object state array can hold the id only as a boxed number, so it is unboxed to int
        // before the call.
        int subscriptionId = Conversions.intValue(state[2]);
        
        SubscriptionService.resumeSubscription_aroundBody28(service, user, subscriptionId);
        
        return null;
    }
}
