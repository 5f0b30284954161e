/*
 * Resumes deleteAllSubscriptionsForCustomizedView from around advice. It unpacks the user and
 * customized view id from the captured state and invokes the static body on the service passed as
 * the first proceed argument.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure17 extends AroundClosure {

    public SubscriptionService$AjcClosure17(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int customizedViewId = Conversions.intValue(state[2]);
        
        // Nothing here catches exceptions, so anything the body throws reaches the advice as it
        // is.
        SubscriptionService.deleteAllSubscriptionsForCustomizedView_aroundBody16(service, user, customizedViewId);
        
        return null;
    }
}
