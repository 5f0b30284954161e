/*
 * Resumes an intercepted call that tags a metric: the state array captured at construction feeds
 * the static body method, and run returns its result to the advice.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure9 extends AroundClosure {
    public RestApiController$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        return RestApiController.addTagsToMetric_aroundBody8((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (TsRequest) state[4], (JoinPoint) state[5]);
    }
}
