/*
 * Resumes runExtractRefreshSubscriptionsForPublishedDatasource from around advice. It rebuilds the
 * service, user, datasource id, refresh outcome and job id before calling the static body.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure63 extends AroundClosure {

    public SubscriptionService$AjcClosure63(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int datasourceId = Conversions.intValue(state[2]);
        // The refresh flag is unboxed to a primitive boolean and sits between the two int ids,
        // datasource at index 2 and job at index 4.
        boolean refreshSucceeded = Conversions.booleanValue(state[3]);
        int jobId = Conversions.intValue(state[4]);
        
        SubscriptionService.runExtractRefreshSubscriptionsForPublishedDatasource_aroundBody62(service, user, datasourceId, refreshSucceeded, jobId);
        
        // Null is returned since the body yields no value for the advice.
        return null;
    }
}
