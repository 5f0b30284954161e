/*
 * Adapts the static FeatureNotEnabledException handler body to AspectJ's AroundClosure; run
 * returns the body's ResponseEntity rather than null.
 */
package com.elverel.api.webclient.rest.util;

import com.elverel.domain.exceptions.FeatureNotEnabledException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRestControllerAdvice$AjcClosure7 extends AroundClosure {

    public WebClientRestControllerAdvice$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slots 0 to 4 must hold advice, request, response, exception and join point in the body's
        // parameter order; the args of run are ignored.
        Object[] state = this.state;
        return WebClientRestControllerAdvice
                .handleFeatureNotEnabledException_aroundBody6((WebClientRestControllerAdvice) state[0],
                        (HttpServletRequest) state[1],
                        (HttpServletResponse) state[2],
                        (FeatureNotEnabledException) state[3],
                        (JoinPoint) state[4]);
    }
}
