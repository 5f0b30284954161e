/*
 * Lets around advice proceed into RequestMapper.showScratchpadNoDatasource_aroundBody56 and
 * returns that body's result to the advice.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure57
        extends AroundClosure {
    public RequestMapper$AjcClosure57(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // Nine state slots feed the call in a fixed order: the RequestMapper, three Strings, the
        // Model, user, request, response and the JoinPoint at index 8.
        return RequestMapper.showScratchpadNoDatasource_aroundBody56((RequestMapper)state[0], (String)state[1], (String)
                state[2], (String)state[3], (Model)state[4], (IAuthenticatedUser)state[5], (HttpServletRequest)state[6],
                (HttpServletResponse)state[7], (JoinPoint)state[8]);
    }
}
