/*
 * AspectJ AroundClosure that lets around advice proceed into
 * RequestMapper.showMetricsView_aroundBody94 and returns its result. It reads the target, five
 * handler arguments and the JoinPoint from the inherited state array.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure95 extends AroundClosure {
    public RequestMapper$AjcClosure95(Object[] args) {
        super(args);
    }

    public Object run(Object[] ajc$args) throws Throwable {
        Object[] state = this.state;
        // There are seven slots here, not eight, because this body takes one String fewer than the
        // admin and shared views.
        return RequestMapper.showMetricsView_aroundBody94((RequestMapper) state[0], (String) state[1], (Model) state[2], (IAuthenticatedUser) state[3], (HttpServletRequest) state[4], (HttpServletResponse) state[5], (JoinPoint) state[6]);
    }
}
