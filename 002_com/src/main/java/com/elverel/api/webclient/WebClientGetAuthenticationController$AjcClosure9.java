/*
 * Carries the arguments of one openIdInitLoginHandler call for AspectJ around advice; run unpacks
 * the stored state by position into openIdInitLoginHandler_aroundBody8.
 */
package com.elverel.api.webclient;

import com.elverel.web.utils.SafeRedirectHttpServletResponse;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientGetAuthenticationController$AjcClosure9 extends AroundClosure {
    public WebClientGetAuthenticationController$AjcClosure9(Object[] data) {
        super(data);
    }

    public Object run(Object[] data) {
        // The data parameter is ignored. The state order must be controller, four strings, a
        // Boolean, request, redirect-checking response and join point; a mismatch fails the cast.
        // run always returns null.
        Object[] data2 = this.state;
        WebClientGetAuthenticationController.openIdInitLoginHandler_aroundBody8((WebClientGetAuthenticationController) data2[0], (String) data2[1], (String) data2[2], (String) data2[3], (String) data2[4], (Boolean) data2[5], (HttpServletRequest) data2[6], (SafeRedirectHttpServletResponse) data2[7], (JoinPoint) data2[8]);
        return null;
    }
}
