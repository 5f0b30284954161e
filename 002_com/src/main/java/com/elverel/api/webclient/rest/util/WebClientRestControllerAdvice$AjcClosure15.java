/*
 * Adapts the static DomainException handler body to AspectJ's AroundClosure; run reads advice,
 * exception and join point from state slots 0 to 2 and returns null for the void body.
 */
package com.elverel.api.webclient.rest.util;

import com.elverel.domain.exceptions.DomainException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRestControllerAdvice$AjcClosure15 extends AroundClosure {

    public WebClientRestControllerAdvice$AjcClosure15(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        WebClientRestControllerAdvice.handleDomainException_aroundBody14((WebClientRestControllerAdvice) state[0],
                (DomainException) state[1],
                (JoinPoint) state[2]);
        return null;
    }
}
