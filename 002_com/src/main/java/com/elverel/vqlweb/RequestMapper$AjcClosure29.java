/*
 * Wraps a getTrustedTicket call so that six stored values reach
 * RequestMapper.getTrustedTicket_aroundBody28 on proceed.
 */
package com.elverel.vqlweb;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure29 extends AroundClosure {
    public RequestMapper$AjcClosure29(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) throws Throwable {
        // The two String arguments sit in slots 1 and 2, in that order, and swapping them in the
        // state array would swap them silently because both casts succeed.
        RequestMapper.getTrustedTicket_aroundBody28((RequestMapper) this.state[0], (String) this.state[1], (String) this.state[2], (HttpServletRequest) this.state[3], (HttpServletResponse) this.state[4], (JoinPoint) this.state[5]);
        return null;
    }
}
