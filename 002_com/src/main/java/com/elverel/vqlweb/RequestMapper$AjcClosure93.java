/*
 * AspectJ AroundClosure that lets around advice proceed into
 * RequestMapper.showSharedView_aroundBody92 and hands its result back. It reads the target, six
 * handler arguments and the JoinPoint from the inherited state array.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure93 extends AroundClosure {
    public RequestMapper$AjcClosure93(Object[] args) {
        super(args);
    }

    public Object run(Object[] ajc$args) throws Throwable {
        Object[] state = this.state;
        // Each cast fails at run time if state was filled in a different order than the
        // constructor's array.
        return RequestMapper.showSharedView_aroundBody92((RequestMapper) state[0], (String) state[1], (String) state[2], (Model) state[3], (IAuthenticatedUser) state[4], (HttpServletRequest) state[5], (HttpServletResponse) state[6], (JoinPoint) state[7]);
    }
}
