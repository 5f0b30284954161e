/*
 * Resumes setSubscriptionSubject from around advice, handing the static body the service, user,
 * subscription id and subject string from the closure state.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure41 extends AroundClosure {

    public SubscriptionService$AjcClosure41(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int subscriptionId = Conversions.intValue(state[2]);
        // This closure neither trims nor checks the subject, so an empty or null subject reaches
        // the body as captured.
        String subject = (String)state[3];
        
        SubscriptionService.setSubscriptionSubject_aroundBody40(service, user, subscriptionId, subject);
        
        return null;
    }
}
