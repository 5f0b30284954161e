/*
 * Adapts the static IllegalCharsetNameException handler body to AspectJ's AroundClosure: run reads
 * the state array kept by the constructor and ignores its own args.
 */
package com.elverel.api.webclient.rest.util;

import java.nio.charset.IllegalCharsetNameException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientRestControllerAdvice$AjcClosure11 extends AroundClosure {

    public WebClientRestControllerAdvice$AjcClosure11(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slots 0 to 4 must hold advice, request, response, exception and join point; a shorter or
        // reordered array fails at the index or at the cast.
        Object[] state = this.state;
        WebClientRestControllerAdvice
                .handleIllegalCharsetNameException_aroundBody10((WebClientRestControllerAdvice) state[0],
                        (HttpServletRequest) state[1],
                        (HttpServletResponse) state[2],
                        (IllegalCharsetNameException) state[3],
                        (JoinPoint) state[4]);
        return null;
    }
}
