/*
 * Lets around advice on authorizeView proceed into RequestMapper.authorizeView_aroundBody44 by
 * replaying the six values captured when the closure was built.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure45
        extends AroundClosure {
    public RequestMapper$AjcClosure45(Object[] args) {
        super(args);
    }
    
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        // Values come from this.state, not from the args given to run: index 0 is the
        // RequestMapper and index 5 the JoinPoint, and a wrongly ordered array fails here with
        // ClassCastException.
        RequestMapper.authorizeView_aroundBody44((RequestMapper)state[0], (IAuthenticatedUser)state[1], (String)
                state[2], (HttpServletRequest)state[3], (HttpServletResponse)state[4], (JoinPoint)state[5]);
        // The body returns nothing, so null is handed back as the proceed result.
        return null;
    }
}
