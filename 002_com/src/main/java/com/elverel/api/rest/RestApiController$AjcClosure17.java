/*
 * Resumes the add-tags-to-column body for around advice with the arguments captured when the
 * closure was created.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure17 extends AroundClosure {
    public RestApiController$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Each cast assumes the advice built state in declared parameter order; the body's return
        // value goes straight back.
        Object[] state = (Object[])this.state;
        return RestApiController.addTagsToColumn_aroundBody16 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(TsRequest)state[4], (JoinPoint)state[5]);
    }
}
