/*
 * Adapts the static IllegalArgumentException handler body to AspectJ's AroundClosure; run returns
 * that body's ResponseEntity.
 */
package com.elverel.api.webclient.rest.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRestControllerAdvice$AjcClosure9 extends AroundClosure {

    public WebClientRestControllerAdvice$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The constructor's array supplies advice, request, response, exception and join point in
        // slots 0 to 4; reordering them breaks the casts below.
        Object[] state = this.state;
        return WebClientRestControllerAdvice
                .handleIllegalArgumentException_aroundBody8((WebClientRestControllerAdvice) state[0],
                        (HttpServletRequest) state[1],
                        (HttpServletResponse) state[2],
                        (IllegalArgumentException) state[3],
                        (JoinPoint) state[4]);
    }
}
