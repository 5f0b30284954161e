/*
 * Proceeds into the workbook revision deletion body when around advice calls run.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure53 extends AroundClosure {
    public RestApiController$AjcClosure53(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slots 3 and 4 carry two strings in the body's parameter order, followed by the
        // JoinPoint; null stands for the void result.
        Object[] state = (Object[])this.state;
        RestApiController.deleteWorkbookRevision_aroundBody52 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(String)state[4], (JoinPoint)state[5]);
        return null;
    }
}
