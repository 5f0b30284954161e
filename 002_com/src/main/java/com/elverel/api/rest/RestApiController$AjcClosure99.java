/*
 * Resumes an intercepted datasource connection update by handing the six captured state slots to
 * the static body method and returning its result to the advice that proceeded.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure99 extends AroundClosure {
    public RestApiController$AjcClosure99(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return RestApiController.updateDatasourceConnection_aroundBody98((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (TsRequest) state[4], (JoinPoint) state[5]);
    }
}
