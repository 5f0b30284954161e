/*
 * Resumes createSubscriptionForWorkbook from around advice. It passes the service, user, user id,
 * subject, schedule id and workbook id to the static body and boxes its int result.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure49 extends AroundClosure {

    public SubscriptionService$AjcClosure49(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int userId = Conversions.intValue(state[2]);
        String subject = (String)state[3];
        // The schedule id stays a nullable Integer, while the user and workbook ids are unboxed to
        // int, so only the schedule id can reach the body as null.
        Integer scheduleId = (Integer)state[4];
        int workbookId = Conversions.intValue(state[5]);
        
        return Conversions.intObject(SubscriptionService.createSubscriptionForWorkbook_aroundBody48(service, user, userId, subject, scheduleId, workbookId));
    }
}
