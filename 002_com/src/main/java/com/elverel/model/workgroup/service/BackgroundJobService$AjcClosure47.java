/*
 * Lets around advice resume queueJob_aroundBody46, reading the service, user, int and join point
 * from captured state.
 */
package com.elverel.model.workgroup.service;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BackgroundJobService$AjcClosure47 extends AroundClosure {
    public BackgroundJobService$AjcClosure47(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) {
        // Matches the 45 closure except that state[0] supplies the service, so run's args play no
        // part.
        return BackgroundJobService.queueJob_aroundBody46((BackgroundJobService) super.state[0], (IAuthenticatedUser) super.state[1], Conversions.intValue(super.state[2]), (JoinPoint) super.state[3]);
    }
}
