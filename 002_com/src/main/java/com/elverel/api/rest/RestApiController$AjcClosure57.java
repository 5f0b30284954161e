/*
 * Replays a captured datasource download call: when around advice proceeds, run casts the stored
 * arguments back from the inherited state array and passes them to the static body method.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RestApiController$AjcClosure57 extends AroundClosure {
    public RestApiController$AjcClosure57(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 4 is unboxed through Conversions.booleanValue; the body returns nothing, so run
        // reports null.
        RestApiController.downloadDatasource_aroundBody56((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], Conversions.booleanValue(state[4]), (HttpServletRequest) state[5], (HttpServletResponse) state[6], (JoinPoint) state[7]);
        return null;
    }
}
