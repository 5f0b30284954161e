/*
 * Wraps a putServerMetrics call: its four stored values go to
 * RequestMapper.putServerMetrics_aroundBody26 when around advice proceeds.
 */
package com.elverel.vqlweb;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure27 extends AroundClosure {
    public RequestMapper$AjcClosure27(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) throws Throwable {
        // The order is mapper, request, response, join point, so a three-entry state array would
        // fail at index 3.
        RequestMapper.putServerMetrics_aroundBody26((RequestMapper) this.state[0], (HttpServletRequest) this.state[1], (HttpServletResponse) this.state[2], (JoinPoint) this.state[3]);
        return null;
    }
}
