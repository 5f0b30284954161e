/*
 * AspectJ around-closure that resumes the advised createSubscriptionTask body. run ignores its
 * argument array and reads the service, the user, six int values and the join point from the
 * stored state array. It unboxes the ints and boxes the int result for the advice chain.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SchedulingService$AjcClosure97 extends AroundClosure {
    public SchedulingService$AjcClosure97(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        return Conversions.intObject(SchedulingService.createSubscriptionTask_aroundBody96((SchedulingService) state[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), Conversions.intValue(state[4]), Conversions.intValue(state[5]), Conversions.intValue(state[6]), Conversions.intValue(state[7]), (JoinPoint) state[8]));
    }
}
