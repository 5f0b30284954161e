/*
 * Lets around advice proceed into the add-tags-to-view body using arguments captured at
 * construction.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure5 extends AroundClosure {
    public RestApiController$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The six slots end with the JoinPoint; whatever the body returns is passed back to the
        // advice unchanged.
        Object[] state = (Object[])this.state;
        return RestApiController.addTagsToView_aroundBody4 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(TsRequest)state[4], (JoinPoint)state[5]);
    }
}
