/*
 * Resumes the intercepted getSchedulesForIds call via aroundBody202 and returns its result.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure203 extends AroundClosure {
    public SchedulingService$AjcClosure203(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The receiver and all arguments come from captured state; the args parameter is never
        // read.
        return SchedulingService.getSchedulesForIds_aroundBody202((SchedulingService)state[0], (IAuthenticatedUser)state[1], (Set)state[2], (JoinPoint)state[3]);
    }
}
