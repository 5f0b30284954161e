/*
 * Resumes updateSubscription from around advice. It restores twelve values from the captured
 * state, calls the static body and returns its result to the advice.
 */
package com.elverel.domain.subscription.service;

import com.elverel.domain.subscription.ISubscription;
import com.elverel.domain.subscription.PageOrientation;
import com.elverel.domain.subscription.PageSizeOption;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscriptionService$AjcClosure35 extends AroundClosure {

    public SubscriptionService$AjcClosure35(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        SubscriptionService service = (SubscriptionService)args[0];
        IAuthenticatedUser user = (IAuthenticatedUser)state[1];
        int subscriptionId = Conversions.intValue(state[2]);
        String subject = (String)state[3];
        // Only subscriptionId is unboxed; scheduleId, userId and the Boolean flags stay as wrapper
        // objects, so null values pass through to the body untouched.
        Integer scheduleId = (Integer)state[4];
        Integer userId = (Integer)state[5];
        ISubscription.DataConditionType dataCondition = (ISubscription.DataConditionType)state[6];
        Boolean attachImage = (Boolean)state[7];
        Boolean attachPdf = (Boolean)state[8];
        Boolean sendIfViewEmpty = (Boolean)state[9];
        Boolean suspended = (Boolean)state[10];
        PageOrientation pageOrientation = (PageOrientation)state[11];
        // State indexes 1 through 12 must match the body's parameter order exactly. For example,
        // attachImage at index 7 and attachPdf at index 8 are both Boolean, so swapping them would
        // compile but send each flag to the other parameter.
        PageSizeOption pageSizeOption = (PageSizeOption)state[12];
        
        return SubscriptionService.updateSubscription_aroundBody34(service, user, subscriptionId, subject, scheduleId, userId, dataCondition, attachImage, attachPdf, sendIfViewEmpty, suspended, pageOrientation, pageSizeOption);
    }
}
