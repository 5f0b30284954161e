/*
 * Resumes a held logCspReport call by handing four state values, the mapper, request, response and
 * join point, to RequestMapper.logCspReport_aroundBody256.
 */
package com.elverel.vqlweb;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure257 extends AroundClosure {
    public RequestMapper$AjcClosure257(Object[] args) {
        super(args);
    }

    /**
     * Returns null to proceed regardless of the body, and throws Throwable lets the body's checked
     * exceptions reach the advice.
     */
    public Object run(Object[] args) throws Throwable {
        RequestMapper.logCspReport_aroundBody256((RequestMapper) this.state[0], (HttpServletRequest) this.state[1], (HttpServletResponse) this.state[2], (JoinPoint) this.state[3]);
        return null;
    }
}
