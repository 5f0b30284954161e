/*
 * Supplies AspectJ around advice with a way to run the batch tag creation body on saved arguments.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure19 extends AroundClosure {
    public RestApiController$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // No id string here: the TsRequest is slot 3 and the JoinPoint slot 4, and the result is
        // returned unchanged.
        Object[] state = (Object[])this.state;
        return RestApiController.batchCreateTags_aroundBody18 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(TsRequest)state[3], (JoinPoint)state[4]);
    }
}
