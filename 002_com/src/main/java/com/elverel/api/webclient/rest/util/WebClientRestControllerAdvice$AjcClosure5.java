/*
 * Adapts the static bad-request handler body, named handleSpringException, to AspectJ's
 * AroundClosure; run forwards state slots 0 to 2 and returns null.
 */
package com.elverel.api.webclient.rest.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRestControllerAdvice$AjcClosure5 extends AroundClosure {

    public WebClientRestControllerAdvice$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WebClientRestControllerAdvice.handleSpringException_aroundBody4((WebClientRestControllerAdvice) state[0],
                (Exception) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
