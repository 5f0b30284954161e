/*
 * Resumes an intercepted datasource lookup: run casts the five captured state slots back to their
 * types and returns whatever the static body method produces.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure67 extends AroundClosure {
    public RestApiController$AjcClosure67(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The join point comes last, in slot 4.
        return RestApiController.getDatasource_aroundBody66((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (JoinPoint) state[4]);
    }
}
