/*
 * Lets around advice on setIgnore proceed into RequestMapper.setIgnore_aroundBody6 using five
 * captured values.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure7
        extends AroundClosure {
    public RequestMapper$AjcClosure7(Object[] args) {
        super(args);
    }
    
    /**
     * No throws clause is declared because the called body declares no checked exceptions.
     */
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unlike its neighbours, this one has no String slot: the RequestMapper, user, request,
        // response and the JoinPoint at index 4.
        RequestMapper.setIgnore_aroundBody6((RequestMapper)state[0], (IAuthenticatedUser)state[1], (HttpServletRequest)
                state[2], (HttpServletResponse)state[3], (JoinPoint)state[4]);
        return null;
    }
}
