/*
 * Replays a getTrustedTicketClientIp call into RequestMapper.getTrustedTicketClientIp_aroundBody30
 * using four stored values when around advice proceeds.
 */
package com.elverel.vqlweb;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure31 extends AroundClosure {
    public RequestMapper$AjcClosure31(Object[] args) {
        super(args);
    }

    /**
     * Null is always returned to proceed, so any result of the body is not visible to the advice
     * through this closure.
     */
    public Object run(Object[] args) throws Throwable {
        RequestMapper.getTrustedTicketClientIp_aroundBody30((RequestMapper) this.state[0], (HttpServletRequest) this.state[1], (HttpServletResponse) this.state[2], (JoinPoint) this.state[3]);
        return null;
    }
}
