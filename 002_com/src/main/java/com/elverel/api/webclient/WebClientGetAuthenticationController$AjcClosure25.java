/*
 * Carries the arguments of one handleGenericException call for AspectJ around advice; run unpacks
 * the stored state into handleGenericException_aroundBody24.
 */
package com.elverel.api.webclient;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientGetAuthenticationController$AjcClosure25 extends AroundClosure {
    public WebClientGetAuthenticationController$AjcClosure25(Object[] data) {
        super(data);
    }

    public Object run(Object[] data) {
        // The data parameter is ignored. The state must hold the controller, request, response,
        // caught exception and join point in that order, and run always returns null.
        Object[] data2 = this.state;
        WebClientGetAuthenticationController.handleGenericException_aroundBody24((WebClientGetAuthenticationController) data2[0], (HttpServletRequest) data2[1], (HttpServletResponse) data2[2], (Exception) data2[3], (JoinPoint) data2[4]);
        return null;
    }
}
