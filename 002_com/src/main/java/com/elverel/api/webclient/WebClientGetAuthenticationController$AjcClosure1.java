/*
 * Carries the arguments of one signin call so that AspectJ around advice can resume it. The
 * constructor stores the array as closure state, and run unpacks it by position into
 * signin_aroundBody0.
 */
package com.elverel.api.webclient;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientGetAuthenticationController$AjcClosure1 extends AroundClosure {
    public WebClientGetAuthenticationController$AjcClosure1(Object[] data) {
        super(data);
    }

    public Object run(Object[] data) {
        // The data parameter is ignored. The state order must be controller, user, two strings,
        // language, request, response and join point; a mismatch fails the cast. run always
        // returns null.
        Object[] data2 = this.state;
        WebClientGetAuthenticationController.signin_aroundBody0((WebClientGetAuthenticationController) data2[0], (IAuthenticatedUser) data2[1], (String) data2[2], (String) data2[3], (LanguageCode) data2[4], (HttpServletRequest) data2[5], (HttpServletResponse) data2[6], (JoinPoint) data2[7]);
        return null;
    }
}
