/*
 * Resumes deleteOrphanSubscriptionTasksTransactional from around advice. This body takes no user,
 * so state supplies just the site id at index 1 and the task list at index 2.
 */
package com.elverel.domain.subscription.service;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure33 extends AroundClosure {

    public SubscriptionService$AjcClosure33(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        int siteId = Conversions.intValue(state[1]);
        List tasks = (List)state[2];
        
        SubscriptionService.deleteOrphanSubscriptionTasksTransactional_aroundBody32(service, siteId, tasks);
        
        // Null is returned because the body produces nothing for the advice.
        return null;
    }
}
