/*
 * Resumes getSubscriptionSerialId from around advice. It passes the service, user, site id and
 * subscription id to the static body and returns its result.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure59 extends AroundClosure {

    public SubscriptionService$AjcClosure59(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int siteId = Conversions.intValue(state[2]);
        // The two int ids are unboxed in state order, site id at index 2 before subscription id at
        // index 3. Swapping them would still compile but pass each id as the other.
        int subscriptionId = Conversions.intValue(state[3]);
        
        return SubscriptionService.getSubscriptionSerialId_aroundBody58(service, user, siteId, subscriptionId);
    }
}
