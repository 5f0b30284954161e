package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;

public class SubscriptionService$AjcClosure3 extends AroundClosure {

    public SubscriptionService$AjcClosure3(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        // The list is passed on as the same reference, and its elements are not inspected here.
        List subscriptions = (List)state[2];
        
        return SubscriptionService.toDomainSubscriptionBatch_aroundBody2(service, user, subscriptions);
    }
}
