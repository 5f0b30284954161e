/*
 * Lets around advice proceed into
 * RequestMapper.showNewNlpLensWorkbookWithLandingLayout_aroundBody66 and hands that body's result
 * back to the advice.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure67
        extends AroundClosure {
    public RequestMapper$AjcClosure67(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // Nine state slots in fixed order: the RequestMapper, three Strings, the Model, user,
        // request, response and the JoinPoint; a slot of the wrong type throws ClassCastException.
        return RequestMapper.showNewNlpLensWorkbookWithLandingLayout_aroundBody66((RequestMapper)state[0], (String)
                state[1], (String)state[2], (String)state[3], (Model)state[4], (IAuthenticatedUser)state[5], (HttpServletRequest)
                state[6], (HttpServletResponse)state[7], (JoinPoint)state[8]);
    }
}
