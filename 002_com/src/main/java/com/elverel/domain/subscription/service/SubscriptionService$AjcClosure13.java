/*
 * Resumes deleteViewAndCustomizedViewSubscriptions from around advice by calling its static body
 * with the service, user and view id collection from this closure's state.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;

import org.aspectj.runtime.internal.AroundClosure;

public class SubscriptionService$AjcClosure13 extends AroundClosure {

    public SubscriptionService$AjcClosure13(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        Collection viewIds = (Collection)state[2];
        
        SubscriptionService.deleteViewAndCustomizedViewSubscriptions_aroundBody12(service, user, viewIds);
        
        // The body returns nothing, but run must return an Object, so proceed yields null to the
        // advice.
        return null;
    }
}
