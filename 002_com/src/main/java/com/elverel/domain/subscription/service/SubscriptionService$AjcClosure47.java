/*
 * Resumes createSubscriptionLegacy from around advice. It restores eight values from the captured
 * state and boxes the body's int result for the advice.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure47 extends AroundClosure {

    public SubscriptionService$AjcClosure47(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int userId = Conversions.intValue(state[2]);
        String subject = (String)state[3];
        List targetIds = (List)state[4];
        ContentType contentType = (ContentType)state[5];
        // Here userId at index 2 and scheduleId at index 6 are both unboxed to primitive int, so
        // the body receives plain ints. The view and workbook closures keep the schedule id as a
        // nullable Integer.
        int scheduleId = Conversions.intValue(state[6]);
        String targetName = (String)state[7];
        ISubscription.DataConditionType dataCondition = (ISubscription.DataConditionType)state[8];
        
        // intObject boxes the returned int because run must return an Object; for example, 42
        // becomes Integer 42.
        return Conversions.intObject(SubscriptionService.createSubscriptionLegacy_aroundBody46(service, user, userId, subject, targetIds, contentType, scheduleId, targetName, dataCondition));
    }
}
