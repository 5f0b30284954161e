/*
 * Runs the project creation body for around advice, forwarding eight captured values including the
 * servlet response.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure25 extends AroundClosure {
    public RestApiController$AjcClosure25(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // TsRequest precedes the user here, in slot 2; slot 5 holds the HttpServletResponse, slot
        // 6 a second string, and slot 7 the JoinPoint.
        Object[] state = (Object[])this.state;
        return RestApiController.createProject_aroundBody24 ((RestApiController)state[0],(RestApiVersion)state[1],(TsRequest)state[2],(IAuthenticatedUser)state[3],(String)state[4],(HttpServletResponse) state[5],(String) state[6], (JoinPoint)state[7]);
    }
}
