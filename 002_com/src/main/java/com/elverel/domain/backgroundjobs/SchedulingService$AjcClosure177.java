/*
 * Resumes the intercepted deleteExtractTask call by passing the user, an Integer and the join
 * point to aroundBody176.
 */
package com.elverel.domain.backgroundjobs;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SchedulingService$AjcClosure177 extends AroundClosure {
    public SchedulingService$AjcClosure177(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        Object[] state = super.state;
        // state[2] is cast to Integer, not unboxed, so a null value reaches the body as null; the
        // receiver comes from args[0].
        SchedulingService.deleteExtractTask_aroundBody176((SchedulingService)args[0], (IAuthenticatedUser)state[1], (Integer)state[2], (JoinPoint)state[3]);
        return null;
    }
}
