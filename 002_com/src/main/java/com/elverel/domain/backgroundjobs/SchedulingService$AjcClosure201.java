/*
 * Resumes the intercepted getSchedulesForIds call by passing the user and a raw Set to
 * aroundBody200, returning its result.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure201 extends AroundClosure {
    public SchedulingService$AjcClosure201(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver is args[0]; the Set cast does not check element types.
        return SchedulingService.getSchedulesForIds_aroundBody200((SchedulingService)args[0], (IAuthenticatedUser)state[1], (Set)state[2], (JoinPoint)state[3]);
    }
}
