/*
 * Lets around advice proceed into RequestMapper destroyCustomizedView, which takes no String
 * argument.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure143 extends AroundClosure {
    public RequestMapper$AjcClosure143(Object[] args) {
        super(args);
    }

    /**
     * Holds only five slots: target, user, request, response, join point. The request therefore
     * sits at index 2, and the body's result is returned.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        return RequestMapper.destroyCustomizedView_aroundBody142((RequestMapper) state[0], (IAuthenticatedUser) state[1], (HttpServletRequest) state[2], (HttpServletResponse) state[3], (JoinPoint) state[4]);
    }
}
