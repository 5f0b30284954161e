/*
 * Adapts the static AuthenticationException handler body to AspectJ's AroundClosure; run reads the
 * state array stored by the constructor and returns null because the body is void.
 */
package com.elverel.api.webclient.rest.util;

import com.elverel.domain.exceptions.AuthenticationException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRestControllerAdvice$AjcClosure23 extends AroundClosure {

    public WebClientRestControllerAdvice$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Expects advice, request, response, the domain AuthenticationException and join point in
        // slots 0 to 4, matching the body's parameter order.
        Object[] state = this.state;
        WebClientRestControllerAdvice
                .handleAuthenticationException_aroundBody22((WebClientRestControllerAdvice) state[0],
                        (HttpServletRequest) state[1],
                        (HttpServletResponse) state[2],
                        (AuthenticationException) state[3],
                        (JoinPoint) state[4]);
        return null;
    }
}
