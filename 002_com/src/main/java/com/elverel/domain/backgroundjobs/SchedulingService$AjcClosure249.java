/*
 * Resumes the subscription-schedule count for an AspectJ around advice, calling
 * SchedulingService's static body method with the captured user and join point.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure249 extends AroundClosure {
    
    public SchedulingService$AjcClosure249(Object[] state) {
        super(state);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The body returns a primitive int, which Conversions.intObject boxes because run must
        // return an Object. The service comes from args[0].
        return Conversions.intObject(SchedulingService.getNumberOfSubscriptionSchedules_aroundBody248((SchedulingService) args[0], (IAuthenticatedUser) state[1], (JoinPoint) state[2]));
    }
}
