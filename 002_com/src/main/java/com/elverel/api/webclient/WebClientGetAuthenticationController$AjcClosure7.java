/*
 * Carries the arguments of one sspiLogin call for AspectJ around advice; run unpacks the stored
 * state by position into sspiLogin_aroundBody6.
 */
package com.elverel.api.webclient;

import com.elverel.core.localization.LanguageCode;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientGetAuthenticationController$AjcClosure7 extends AroundClosure {
    public WebClientGetAuthenticationController$AjcClosure7(Object[] data) {
        super(data);
    }

    public Object run(Object[] data) {
        // The data parameter is ignored. The state must hold the controller, two strings,
        // language, request, response and join point in that order; run always returns null.
        Object[] data2 = this.state;
        WebClientGetAuthenticationController.sspiLogin_aroundBody6((WebClientGetAuthenticationController) data2[0], (String) data2[1], (String) data2[2], (LanguageCode) data2[3], (HttpServletRequest) data2[4], (HttpServletResponse) data2[5], (JoinPoint) data2[6]);
        return null;
    }
}
