/*
 * Stores the arguments for the RequestMapper getDatasourcesForSheet body so around advice can
 * proceed into it.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure107 extends AroundClosure {
    public RequestMapper$AjcClosure107(Object[] args) {
        super(args);
    }

    /**
     * There is no throws clause, so the body invoked here can throw no checked exceptions. State
     * holds target, user, String, request, response and join point, and the result is returned.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        return RequestMapper.getDatasourcesForSheet_aroundBody106((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (HttpServletRequest) state[3], (HttpServletResponse) state[4], (JoinPoint) state[5]);
    }
}
