/*
 * Lets around advice proceed into RequestMapper.showOfflineView_aroundBody86 and hands back that
 * body's result unchanged.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure87
        extends AroundClosure {
    public RequestMapper$AjcClosure87(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // Takes the RequestMapper, three Strings, the Model, user, request, response and the
        // JoinPoint from state indexes 0 to 8; an array filled in a different order fails here.
        return RequestMapper.showOfflineView_aroundBody86((RequestMapper)state[0], (String)state[1], (String)
                state[2], (String)state[3], (Model)state[4], (IAuthenticatedUser)state[5], (HttpServletRequest)state[6],
                (HttpServletResponse)state[7], (JoinPoint)state[8]);
    }
}
