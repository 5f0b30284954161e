/*
 * Resumes an intercepted datasource download: the constructor keeps its arguments in the inherited
 * state array, and run, called when around advice proceeds, replays them into the static body
 * method.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RestApiController$AjcClosure55 extends AroundClosure {
    public RestApiController$AjcClosure55(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 is the controller receiver and slot 7 the join point; slot 4 holds a boxed flag
        // unwrapped to a primitive boolean.
        RestApiController.downloadDatasource_aroundBody54((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], Conversions.booleanValue(state[4]), (HttpServletRequest) state[5], (HttpServletResponse) state[6], (JoinPoint) state[7]);
        return null;
    }
}
