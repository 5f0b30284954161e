/*
 * Adapts the static forbidden-operation handler body to AspectJ's AroundClosure; run passes state
 * slots 0 to 2 (advice, exception, join point) to the body and returns null.
 */
package com.elverel.api.webclient.rest.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRestControllerAdvice$AjcClosure3 extends AroundClosure {

    public WebClientRestControllerAdvice$AjcClosure3(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WebClientRestControllerAdvice
                .handleForbiddenOperationException_aroundBody2((WebClientRestControllerAdvice) state[0],
                        (Exception) state[1],
                        (JoinPoint) state[2]);
        return null;
    }
}
