/*
 * Resumes deleteAllSubscriptionsForFlow from around advice, reading the user and flow id from
 * state, and hands the body's int result back to the advice as an object.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure21 extends AroundClosure {

    public SubscriptionService$AjcClosure21(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int flowId = Conversions.intValue(state[2]);
        
        // The body returns a primitive int, so Conversions.intObject boxes it. Advice calling
        // proceed receives an Integer; for example, 3 becomes Integer 3.
        return Conversions.intObject(SubscriptionService.deleteAllSubscriptionsForFlow_aroundBody20(service, user, flowId));
    }
}
