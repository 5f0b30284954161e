/*
 * Resumes the batch tag deletion body for AspectJ around advice with stored arguments.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure47 extends AroundClosure {
    public RestApiController$AjcClosure47(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // With no id string, the TsRequest occupies slot 3 and the JoinPoint slot 4; the void body
        // leaves run returning null.
        Object[] state = (Object[])this.state;
        RestApiController.batchDeleteTags_aroundBody46 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(TsRequest)state[3], (JoinPoint)state[4]);
        return null;
    }
}
