/*
 * Lets around advice proceed into RequestMapper.showNewWorkbookJsonOnly_aroundBody72 with the
 * eight values captured at construction.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure73
        extends AroundClosure {
    public RequestMapper$AjcClosure73(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // The RequestMapper, three Strings, user, request, response and the JoinPoint are taken
        // from state indexes 0 to 7; the args passed to run are ignored.
        RequestMapper.showNewWorkbookJsonOnly_aroundBody72((RequestMapper)state[0], (String)state[1], (String)
                state[2], (String)state[3], (IAuthenticatedUser)state[4], (HttpServletRequest)state[5], (HttpServletResponse)
                state[6], (JoinPoint)state[7]);
        // The body returns nothing, so null is the proceed result.
        return null;
    }
}
