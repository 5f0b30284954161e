/*
 * Holds a RequestMapper showChildren call for around advice. Its request slot must be a Spring
 * MultipartHttpServletRequest.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.web.multipart.MultipartHttpServletRequest;

public class RequestMapper$AjcClosure115 extends AroundClosure {
    public RequestMapper$AjcClosure115(Object[] args) {
        super(args);
    }

    /**
     * Slot 5 is cast to MultipartHttpServletRequest, so a plain request there would throw
     * ClassCastException. Three Strings follow the user ahead of it, and null is returned.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        RequestMapper.showChildren_aroundBody114((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (String) state[4], (MultipartHttpServletRequest) state[5], (HttpServletResponse) state[6], (JoinPoint) state[7]);
        return null;
    }
}
