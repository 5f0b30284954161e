/*
 * Adapts the static not-acceptable handler body to AspectJ's AroundClosure; run casts state slots
 * 0 to 2 to advice, HttpMediaTypeNotAcceptableException and join point, then returns null since
 * the body is void.
 */
package com.elverel.api.webclient.rest.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.HttpMediaTypeNotAcceptableException;

public class WebClientRestControllerAdvice$AjcClosure17 extends AroundClosure {

    public WebClientRestControllerAdvice$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WebClientRestControllerAdvice
                .handleNotAcceptableException_aroundBody16((WebClientRestControllerAdvice) state[0],
                        (HttpMediaTypeNotAcceptableException) state[1],
                        (JoinPoint) state[2]);
        return null;
    }
}
