/*
 * Lets around advice proceed into RequestMapper.showNewWorkbookFromDatasource_aroundBody50, the
 * variant that takes no Model, and yields null since that body returns nothing.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure51
        extends AroundClosure {
    public RequestMapper$AjcClosure51(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // Eight state slots are used: the RequestMapper, three Strings, user, request, response
        // and the JoinPoint at index 7; the args parameter of run is ignored.
        RequestMapper.showNewWorkbookFromDatasource_aroundBody50((RequestMapper)state[0], (String)state[1], (String)
                state[2], (String)state[3], (IAuthenticatedUser)state[4], (HttpServletRequest)state[5], (HttpServletResponse)
                state[6], (JoinPoint)state[7]);
        return null;
    }
}
