/*
 * Resumes getExtractRefreshSubscriptionsBySiteIdTargetIdsAndTargetType from around advice. It
 * restores the five arguments in the body's order (service, user, target ids, target type, site
 * id) and returns the body's result.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure27 extends AroundClosure {

    public SubscriptionService$AjcClosure27(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        List targetIds = (List)state[2];
        ISubscription.TargetType targetType = (ISubscription.TargetType)state[3];
        // The site id sits last in state, at index 4, and is the only primitive, so it alone is
        // unboxed; reordering the state would break these fixed-index casts.
        int siteId = Conversions.intValue(state[4]);
        
        return SubscriptionService.getExtractRefreshSubscriptionsBySiteIdTargetIdsAndTargetType_aroundBody26(service, user, targetIds, targetType, siteId);
    }
}
