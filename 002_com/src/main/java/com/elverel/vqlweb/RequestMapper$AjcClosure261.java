/*
 * Packs the arguments of a ServerRenderingNotFoundException handler into an AroundClosure, and run
 * calls RequestMapper.handleSeverRenderingNotFoundException_aroundBody260 with them.
 */
package com.elverel.vqlweb;

import com.elverel.nativeapi.exceptions.ServerRenderingNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure261 extends AroundClosure {
    /**
     * args is kept as the inherited state array, so the caller must supply five entries in the
     * exact order that run casts them.
     */
    public RequestMapper$AjcClosure261(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) throws Throwable {
        RequestMapper.handleSeverRenderingNotFoundException_aroundBody260((RequestMapper) this.state[0], (ServerRenderingNotFoundException) this.state[1], (HttpServletRequest) this.state[2], (HttpServletResponse) this.state[3], (JoinPoint) this.state[4]);
        return null;
    }
}
