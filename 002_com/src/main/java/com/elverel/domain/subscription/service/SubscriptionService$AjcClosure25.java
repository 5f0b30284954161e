/*
 * Resumes getSubscriptions from around advice. It passes the service, user and paging parameters
 * to the static body and returns the result to the advice unchanged.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.PagingParams;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;

public class SubscriptionService$AjcClosure25 extends AroundClosure {

    public SubscriptionService$AjcClosure25(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        // The paging parameters object is forwarded exactly as captured, with no checks made here.
        PagingParams pagingParams = (PagingParams)state[2];
        
        return SubscriptionService.getSubscriptions_aroundBody24(service, user, pagingParams);
    }
}
