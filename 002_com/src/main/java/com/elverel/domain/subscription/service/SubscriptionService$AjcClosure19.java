/*
 * Resumes deleteAllSubscriptionsForWorkbook from around advice by rebuilding the service, user and
 * workbook id and calling the static body. It returns null because that body yields no value.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure19 extends AroundClosure {

    public SubscriptionService$AjcClosure19(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        // State index 0 is not read: the service comes from args[0], and the captured values used
        // here begin at index 1.
        int workbookId = Conversions.intValue(state[2]);
        
        SubscriptionService.deleteAllSubscriptionsForWorkbook_aroundBody18(service, user, workbookId);
        
        return null;
    }
}
