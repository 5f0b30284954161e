/*
 * Carries the arguments of one openIdLoginHandler call for AspectJ around advice; run unpacks the
 * stored state by position into openIdLoginHandler_aroundBody10.
 */
package com.elverel.api.webclient;

import com.elverel.core.localization.LanguageCode;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientGetAuthenticationController$AjcClosure11 extends AroundClosure {
    public WebClientGetAuthenticationController$AjcClosure11(Object[] data) {
        super(data);
    }

    public Object run(Object[] data) {
        // The data parameter is ignored. The state must hold the controller, language, request,
        // response and join point in that order, and run always returns null.
        Object[] data2 = this.state;
        WebClientGetAuthenticationController.openIdLoginHandler_aroundBody10((WebClientGetAuthenticationController) data2[0], (LanguageCode) data2[1], (HttpServletRequest) data2[2], (HttpServletResponse) data2[3], (JoinPoint) data2[4]);
        return null;
    }
}
