/*
 * Adapts the static not-found handler body to AspectJ's AroundClosure, whose constructor keeps the
 * argument array as state for a later run call.
 */
package com.elverel.api.webclient.rest.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRestControllerAdvice$AjcClosure1 extends AroundClosure {

    public WebClientRestControllerAdvice$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WebClientRestControllerAdvice.handleAsNotFound_aroundBody0((WebClientRestControllerAdvice) state[0],
                (Exception) state[1],
                (JoinPoint) state[2]);
        // Returns null because the body it calls is void.
        return null;
    }
}
