/*
 * Lets around advice resume queueJob_aroundBody42 for a user and an int, with the service and all
 * arguments taken from state.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure43 extends AroundClosure {
    public BackgroundJobService$AjcClosure43(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        // state[2] is unboxed with Conversions.intValue. The body's result has an object type and
        // is returned as is.
        return BackgroundJobService.queueJob_aroundBody42((BackgroundJobService) super.state[0], (IAuthenticatedUser) super.state[1], Conversions.intValue(super.state[2]), (JoinPoint) super.state[3]);
    }
}
