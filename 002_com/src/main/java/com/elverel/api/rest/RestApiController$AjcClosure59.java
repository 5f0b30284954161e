/*
 * Replays an intercepted datasource revision download by feeding the arguments captured in the
 * state array into the static body method once around advice proceeds.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure59 extends AroundClosure {
    public RestApiController$AjcClosure59(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 3 and 4 are both Strings, so swapping their order would still compile and run but
        // would pass the values in the wrong positions.
        RestApiController.downloadDatasourceRevision_aroundBody58((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (String) state[4], (HttpServletRequest) state[5], (HttpServletResponse) state[6], (JoinPoint) state[7]);
        return null;
    }
}
