/*
 * Resumes runExtractRefreshSubscriptionsForEmbeddedDatasource from around advice. It restores the
 * datasource id, refresh outcome and job id, then calls the static body, which returns nothing.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure61 extends AroundClosure {

    public SubscriptionService$AjcClosure61(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int datasourceId = Conversions.intValue(state[2]);
        // booleanValue unboxes the refresh outcome into a primitive, so the body receives true or
        // false, never a null wrapper.
        boolean refreshSucceeded = Conversions.booleanValue(state[3]);
        int jobId = Conversions.intValue(state[4]);
        
        SubscriptionService.runExtractRefreshSubscriptionsForEmbeddedDatasource_aroundBody60(service, user, datasourceId, refreshSucceeded, jobId);
        
        // With a void body there is no value to hand back, so proceed returns null.
        return null;
    }
}
