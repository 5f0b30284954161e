/*
 * Resumes getSubscriptionByLuid from around advice by calling the static body with the service,
 * user and luid string. The result is returned unchanged.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class SubscriptionService$AjcClosure5 extends AroundClosure {

    public SubscriptionService$AjcClosure5(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        // The luid is forwarded as captured, with no format check here.
        String luid = (String)state[2];
        
        return SubscriptionService.getSubscriptionByLuid_aroundBody4(service, user, luid);
    }
}
