/*
 * Closure that resumes an intercepted getItemById call, taking its service instance from the
 * arguments handed to run.
 */
package com.elverel.domain.content.publishedconnections;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionTableService$AjcClosure89 extends AroundClosure {

    public PublishedConnectionTableService$AjcClosure89(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;

        // The caller of run must place the service at args index 0; state slot 0 is left unused,
        // and slot 3 is unboxed to int through Conversions.intValue.
        return PublishedConnectionTableService.getItemById_aroundBody88((PublishedConnectionTableService) args[0], (IAuthenticatedUser) state[1], (ContentType) state[2], Conversions.intValue(state[3]), (JoinPoint) state[4]);
    }
}
