/*
 * Adapts the static OAuthException handler body to AspectJ's AroundClosure and, unlike the
 * closures for void handlers, hands back the body's ResponseEntity as the result of run.
 */
package com.elverel.api.webclient.rest.util;

import com.elverel.domain.exceptions.OAuthException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRestControllerAdvice$AjcClosure13 extends AroundClosure {

    public WebClientRestControllerAdvice$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // State order is advice, request, response, exception, join point; the args parameter of
        // run is not read.
        Object[] state = this.state;
        return WebClientRestControllerAdvice.handleOAuthException_aroundBody12((WebClientRestControllerAdvice) state[0],
                (HttpServletRequest) state[1],
                (HttpServletResponse) state[2],
                (OAuthException) state[3],
                (JoinPoint) state[4]);
    }
}
