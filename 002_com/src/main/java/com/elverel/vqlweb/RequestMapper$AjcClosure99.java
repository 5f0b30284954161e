/*
 * AspectJ AroundClosure that runs RequestMapper.doHealthCheck_aroundBody98 from state slots 0 to 3
 * (target, request, response, JoinPoint).
 */
package com.elverel.vqlweb;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure99 extends AroundClosure {
    public RequestMapper$AjcClosure99(Object[] args) {
        super(args);
    }

    /**
     * Declares no throws clause, so the called body can raise only unchecked exceptions; run
     * always returns null.
     */
    public Object run(Object[] ajc$args) {
        Object[] state = this.state;
        RequestMapper.doHealthCheck_aroundBody98((RequestMapper) state[0], (HttpServletRequest) state[1], (HttpServletResponse) state[2], (JoinPoint) state[3]);
        return null;
    }
}
