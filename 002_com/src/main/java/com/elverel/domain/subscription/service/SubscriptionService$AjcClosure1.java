/*
 * Lets AspectJ around advice on findById proceed into its underlying body. It passes the service,
 * user and subscription id to the static body method.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure1 extends AroundClosure {

    public SubscriptionService$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Only args[0] is read from the proceed call; every other value comes from the captured
        // state, starting at index 1.
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int subscriptionId = Conversions.intValue(state[2]);
        
        return SubscriptionService.findById_aroundBody0(service, user, subscriptionId);
    }
}
