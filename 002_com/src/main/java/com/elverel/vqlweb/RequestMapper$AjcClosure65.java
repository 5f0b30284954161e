/*
 * Lets around advice proceed into
 * RequestMapper.showNewNlpWorkbookWithExplorationLayout_aroundBody64 and returns that body's
 * result.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure65
        extends AroundClosure {
    public RequestMapper$AjcClosure65(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // Uses the nine captured values, not the args passed to run: the RequestMapper, three
        // Strings, the Model, user, request, response and finally the JoinPoint.
        return RequestMapper.showNewNlpWorkbookWithExplorationLayout_aroundBody64((RequestMapper)state[0], (String)
                state[1], (String)state[2], (String)state[3], (Model)state[4], (IAuthenticatedUser)state[5], (HttpServletRequest)
                state[6], (HttpServletResponse)state[7], (JoinPoint)state[8]);
    }
}
