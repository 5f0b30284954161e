/*
 * Resumes an intercepted extract refresh deletion by passing the five captured state slots to the
 * static body method.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure91 extends AroundClosure {
    public RestApiController$AjcClosure91(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        RestApiController.deleteExtractRefresh_aroundBody90((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (JoinPoint) state[4]);
        // The body returns nothing, so run yields null to satisfy its Object return type.
        return null;
    }
}
