/*
 * Resumes the intercepted deleteExtractTask call via aroundBody178, reading the receiver from
 * state[0].
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure179 extends AroundClosure {
    public SchedulingService$AjcClosure179(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // The Integer in state[2] is passed boxed, so a null is not converted here; null is
        // returned afterwards.
        SchedulingService.deleteExtractTask_aroundBody178((SchedulingService)state[0], (IAuthenticatedUser)state[1], (Integer)state[2], (JoinPoint)state[3]);
        return null;
    }
}
