/*
 * Lets around advice proceed into RequestMapper.showCustomizedViewJsonOnly_aroundBody82 using ten
 * values captured at construction.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure83
        extends AroundClosure {
    public RequestMapper$AjcClosure83(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // Five Strings follow the RequestMapper at indexes 1 to 5, then user, request, response
        // and the JoinPoint at 9; there is no Model slot.
        RequestMapper.showCustomizedViewJsonOnly_aroundBody82((RequestMapper)state[0], (String)state[1], (String)
                state[2], (String)state[3], (String)state[4], (String)state[5], (IAuthenticatedUser)state[6], (HttpServletRequest)
                state[7], (HttpServletResponse)state[8], (JoinPoint)state[9]);
        // The body returns nothing, so run reports null.
        return null;
    }
}
