/*
 * Carries the arguments of one handleLoginFailedException call for AspectJ around advice; run
 * unpacks the stored state into handleLoginFailedException_aroundBody26.
 */
package com.elverel.api.webclient;

import com.elverel.domain.exceptions.LoginFailedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientGetAuthenticationController$AjcClosure27 extends AroundClosure {
    public WebClientGetAuthenticationController$AjcClosure27(Object[] data) {
        super(data);
    }

    public Object run(Object[] data) {
        // The data parameter is ignored. The state must hold the controller, request, response,
        // LoginFailedException and join point in that order; any other exception type fails the
        // cast. run always returns null.
        Object[] data2 = this.state;
        WebClientGetAuthenticationController.handleLoginFailedException_aroundBody26((WebClientGetAuthenticationController) data2[0], (HttpServletRequest) data2[1], (HttpServletResponse) data2[2], (LoginFailedException) data2[3], (JoinPoint) data2[4]);
        return null;
    }
}
