/*
 * Resumes the subscription-schedule count for an AspectJ around advice, with the service and other
 * arguments read from the captured state.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure251 extends AroundClosure {
    
    public SchedulingService$AjcClosure251(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The primitive int count is boxed through Conversions.intObject because run returns
        // Object. State order is service, user, join point.
        return Conversions.intObject(SchedulingService.getNumberOfSubscriptionSchedules_aroundBody250((SchedulingService) state[0], (IAuthenticatedUser) state[1], (JoinPoint) state[2]));
    }
}
