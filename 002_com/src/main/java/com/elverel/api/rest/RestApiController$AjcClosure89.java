/*
 * Resumes an intercepted extract refresh update, replaying the receiver, version, user, string and
 * request body held in the state array into the static body method.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure89 extends AroundClosure {
    public RestApiController$AjcClosure89(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The join point in slot 5 is passed along last.
        return RestApiController.updateExtractRefresh_aroundBody88((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (TsRequest) state[4], (JoinPoint) state[5]);
    }
}
