/*
 * Lets around advice proceed into RequestMapper.showNewWorkbook_aroundBody70 and returns that
 * body's result.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure71
        extends AroundClosure {
    public RequestMapper$AjcClosure71(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // Nine state slots feed the call: the RequestMapper, three Strings, the Model, user,
        // request, response and the JoinPoint; an array filled in another order fails with
        // ClassCastException.
        return RequestMapper.showNewWorkbook_aroundBody70((RequestMapper)state[0], (String)state[1], (String)
                state[2], (String)state[3], (Model)state[4], (IAuthenticatedUser)state[5], (HttpServletRequest)state[6],
                (HttpServletResponse)state[7], (JoinPoint)state[8]);
    }
}
