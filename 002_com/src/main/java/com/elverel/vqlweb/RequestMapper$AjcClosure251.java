/*
 * Carries the mapper, NotFoundException, request, response and join point for
 * RequestMapper.handleNotFoundException_aroundBody250, which run invokes when around advice
 * proceeds.
 */
package com.elverel.vqlweb;

import com.elverel.domain.exceptions.NotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure251 extends AroundClosure {
    public RequestMapper$AjcClosure251(Object[] args) {
        super(args);
    }

    /**
     * No checked exceptions are declared, which Java allows only because the called body declares
     * none; the closure itself always returns null.
     */
    public Object run(Object[] args) {
        RequestMapper.handleNotFoundException_aroundBody250((RequestMapper) this.state[0], (NotFoundException) this.state[1], (HttpServletRequest) this.state[2], (HttpServletResponse) this.state[3], (JoinPoint) this.state[4]);
        return null;
    }
}
