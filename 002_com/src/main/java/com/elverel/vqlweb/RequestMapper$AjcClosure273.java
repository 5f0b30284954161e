/*
 * Wraps an ExtractException handler call; unlike the closures that return null, run passes the
 * value of RequestMapper.handleExtractException_aroundBody272 back to the proceeding advice.
 */
package com.elverel.vqlweb;

import com.elverel.domain.exception.ExtractException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure273 extends AroundClosure {
    public RequestMapper$AjcClosure273(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) throws Throwable {
        // Whatever the body returns comes out of run as an Object, so the advice can use it as the
        // handler's result.
        return RequestMapper.handleExtractException_aroundBody272((RequestMapper) this.state[0], (ExtractException) this.state[1], (HttpServletRequest) this.state[2], (HttpServletResponse) this.state[3], (JoinPoint) this.state[4]);
    }
}
