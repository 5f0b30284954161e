/*
 * Resumes createSubscriptions from around advice. It gives the static body the service, user and a
 * single SubscriptionParameter and returns whatever the body returns.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.subscription.SubscriptionParameter;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class SubscriptionService$AjcClosure45 extends AroundClosure {

    public SubscriptionService$AjcClosure45(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        // All creation settings travel in this one parameter object, so only state indexes 1 and 2
        // are read.
        SubscriptionParameter parameter = (SubscriptionParameter)state[2];
        
        return SubscriptionService.createSubscriptions_aroundBody44(service, user, parameter);
    }
}
