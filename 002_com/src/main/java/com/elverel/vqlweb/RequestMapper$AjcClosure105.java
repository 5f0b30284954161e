/*
 * Wraps a RequestMapper viewData call for AspectJ around advice, carrying the Spring Model and a
 * LanguageCode along with the request data in its state array.
 */
package com.elverel.vqlweb;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.springframework.ui.Model;

public class RequestMapper$AjcClosure105 extends AroundClosure {
    public RequestMapper$AjcClosure105(Object[] args) {
        super(args);
    }

    /**
     * Unpacks nine slots: target, user, two Strings, Model, request, response, LanguageCode, join
     * point. The body's return value is handed back to the advice.
     */
    public Object run(Object[] args) throws Throwable {
        Object[] state = this.state;
        return RequestMapper.viewData_aroundBody104((RequestMapper) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (Model) state[4], (HttpServletRequest) state[5], (HttpServletResponse) state[6], (LanguageCode) state[7], (JoinPoint) state[8]);
    }
}
