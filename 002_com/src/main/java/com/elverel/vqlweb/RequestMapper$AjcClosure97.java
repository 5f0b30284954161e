/*
 * AspectJ AroundClosure that runs RequestMapper.checkStatus_aroundBody96 with the target, request,
 * response and JoinPoint held in state slots 0 to 3.
 */
package com.elverel.vqlweb;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure97 extends AroundClosure {
    public RequestMapper$AjcClosure97(Object[] args) {
        super(args);
    }

    public Object run(Object[] ajc$args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.checkStatus_aroundBody96((RequestMapper) state[0], (HttpServletRequest) state[1], (HttpServletResponse) state[2], (JoinPoint) state[3]);
        // The body returns nothing, so advice receives null.
        return null;
    }
}
