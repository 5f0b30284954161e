/*
 * Resumes an intercepted call that adds tags to a workbook: run unpacks receiver, version, user,
 * string, request body and join point from the state array and returns the body method's result.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure7 extends AroundClosure {
    public RestApiController$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return RestApiController.addTagsToWorkbook_aroundBody6((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (TsRequest) state[4], (JoinPoint) state[5]);
    }
}
