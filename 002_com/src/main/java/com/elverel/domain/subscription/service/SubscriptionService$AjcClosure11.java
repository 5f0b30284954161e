/*
 * Bridges around advice back into getSubscriptionCountPerTargetIdBySiteIdAndType. It rebuilds the
 * four arguments from the proceed call and the captured state, then returns whatever the body
 * returns.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure11 extends AroundClosure {

    public SubscriptionService$AjcClosure11(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        // The site id is held boxed in the Object state array, and AspectJ's Conversions helper
        // unboxes it to int here.
        int siteId = Conversions.intValue(state[2]);
        ContentType contentType = (ContentType)state[3];
        
        return SubscriptionService.getSubscriptionCountPerTargetIdBySiteIdAndType_aroundBody10(service, user, siteId, contentType);
    }
}
