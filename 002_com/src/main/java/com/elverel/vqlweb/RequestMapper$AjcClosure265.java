/*
 * Holds an InvalidSessionException handler call for around advice; on proceed,
 * RequestMapper.handleInvalidSessionException_aroundBody264 receives the five stored values.
 */
package com.elverel.vqlweb;

import com.elverel.domain.exceptions.InvalidSessionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure265 extends AroundClosure {
    public RequestMapper$AjcClosure265(Object[] args) {
        super(args);
    }

    /**
     * This closure always hands back null, and anything the body throws, checked or not,
     * propagates out through run.
     */
    public Object run(Object[] args) throws Throwable {
        RequestMapper.handleInvalidSessionException_aroundBody264((RequestMapper) this.state[0], (InvalidSessionException) this.state[1], (HttpServletRequest) this.state[2], (HttpServletResponse) this.state[3], (JoinPoint) this.state[4]);
        return null;
    }
}
