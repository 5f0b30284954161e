/*
 * AspectJ around-closure that runs the setProgressById body when advice proceeds, and returns null
 * because that body yields no value.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure75 extends AroundClosure {
    public BackgroundJobService$AjcClosure75(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The service comes from args[0]. The user is cast, and the two int arguments at state[2]
        // and state[3] are unboxed through Conversions.intValue.
        BackgroundJobService.setProgressById_aroundBody74((BackgroundJobService) args[0], (IAuthenticatedUser) state[1], Conversions.intValue(state[2]), Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
