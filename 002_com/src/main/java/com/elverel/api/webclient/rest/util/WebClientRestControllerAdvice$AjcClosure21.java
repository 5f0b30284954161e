/*
 * Adapts the static catch-all Exception handler body to AspectJ's AroundClosure; run passes state
 * slots 0 to 2 to the body and returns null, leaving its args unused.
 */
package com.elverel.api.webclient.rest.util;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRestControllerAdvice$AjcClosure21 extends AroundClosure {

    public WebClientRestControllerAdvice$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WebClientRestControllerAdvice.handleGenericException_aroundBody20((WebClientRestControllerAdvice) state[0],
                (Exception) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
