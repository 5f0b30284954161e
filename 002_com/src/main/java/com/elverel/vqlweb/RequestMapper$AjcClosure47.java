/*
 * Lets around advice proceed into RequestMapper.updateSessionKeychain_aroundBody46, replaying the
 * six values captured when the closure was built.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure47
        extends AroundClosure {
    /**
     * AroundClosure keeps the array as state, so it must be filled as RequestMapper, user, String,
     * request, response, JoinPoint to match the casts in run.
     */
    public RequestMapper$AjcClosure47(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.updateSessionKeychain_aroundBody46((RequestMapper)state[0], (IAuthenticatedUser)state[1], (String)
                state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
        // The body returns nothing, so run reports null to whatever called proceed.
        return null;
    }
}
