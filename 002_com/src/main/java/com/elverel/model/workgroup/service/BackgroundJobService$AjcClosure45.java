/*
 * Lets around advice resume queueJob_aroundBody44 for a captured user and int, using the service
 * passed to run.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure45 extends AroundClosure {
    public BackgroundJobService$AjcClosure45(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        // The service comes from args[0], while the user and int are read from state[1] and
        // state[2].
        return BackgroundJobService.queueJob_aroundBody44((BackgroundJobService) args[0], (IAuthenticatedUser) super.state[1], Conversions.intValue(super.state[2]), (JoinPoint) super.state[3]);
    }
}
