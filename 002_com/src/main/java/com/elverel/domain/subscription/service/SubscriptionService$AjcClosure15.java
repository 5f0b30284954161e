/*
 * Resumes deleteSubscriptions from around advice. The static body gets the service from the
 * proceed arguments and the user and raw subscription id list from the captured state.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;

public class SubscriptionService$AjcClosure15 extends AroundClosure {

    public SubscriptionService$AjcClosure15(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        List subscriptionIds = (List)state[2];
        
        SubscriptionService.deleteSubscriptions_aroundBody14(service, user, subscriptionIds);
        
        // The body is void, so null is what proceed returns to the advice here.
        return null;
    }
}
