/*
 * Lets around advice proceed into the add-tags-to-datasource body, replaying arguments captured at
 * construction.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure3 extends AroundClosure {
    public RestApiController$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The state array comes from the AroundClosure constructor; its six slots are cast in
        // parameter order and the body's result returned.
        Object[] state = (Object[])this.state;
        return RestApiController.addTagsToDatasource_aroundBody2 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(TsRequest)state[4], (JoinPoint)state[5]);
    }
}
