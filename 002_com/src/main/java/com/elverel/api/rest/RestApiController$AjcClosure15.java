/*
 * Lets around advice proceed into the body that adds tags to a table, using arguments captured at
 * construction.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure15 extends AroundClosure {
    public RestApiController$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The body's own result is returned unchanged to the advice, so whatever it produces
        // reaches the caller through proceed.
        Object[] state = (Object[])this.state;
        return RestApiController.addTagsToTable_aroundBody14 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(TsRequest)state[4], (JoinPoint)state[5]);
    }
}
