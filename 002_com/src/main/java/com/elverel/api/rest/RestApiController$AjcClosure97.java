/*
 * Resumes an intercepted datasource refresh, replaying the captured state array into the static
 * body method and returning its result.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure97 extends AroundClosure {
    public RestApiController$AjcClosure97(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The servlet response sits in slot 5 and a second string in slot 6, between the request
        // body and the join point.
        return RestApiController.refreshDatasource_aroundBody96((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (TsRequest) state[4], (HttpServletResponse) state[5], (String) state[6], (JoinPoint) state[7]);
    }
}
