/*
 * Adapts the static method-not-supported handler body to AspectJ's AroundClosure; run casts state
 * slots 0 to 2 to advice, HttpRequestMethodNotSupportedException and join point, then returns null
 * since the body is void.
 */
package com.elverel.api.webclient.rest.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.HttpRequestMethodNotSupportedException;

public class WebClientRestControllerAdvice$AjcClosure19 extends AroundClosure {

    public WebClientRestControllerAdvice$AjcClosure19(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WebClientRestControllerAdvice
                .handleMethodNotSupportedException_aroundBody18((WebClientRestControllerAdvice) state[0],
                        (HttpRequestMethodNotSupportedException) state[1],
                        (JoinPoint) state[2]);
        return null;
    }
}
