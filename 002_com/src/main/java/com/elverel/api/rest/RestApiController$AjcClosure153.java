/*
 * Carries the stored arguments for the data acceleration report body and invokes it when advice
 * proceeds.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure153 extends AroundClosure {
    public RestApiController$AjcClosure153(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Five slots are read: controller, version, user, id string, JoinPoint; the body's result
        // is passed back as is.
        Object[] state = (Object[])this.state;
        return RestApiController.dataAccelerationReport_aroundBody152 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3], (JoinPoint)state[4]);
    }
}
