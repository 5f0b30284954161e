/*
 * Carries the arguments of one oauthRedirectLogin call for AspectJ around advice; run unpacks the
 * stored state by position into oauthRedirectLogin_aroundBody18.
 */
package com.elverel.api.webclient;

import com.elverel.domain.user.auth.OAuthProvider;
import com.elverel.web.utils.SafeRedirectHttpServletResponse;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientGetAuthenticationController$AjcClosure19 extends AroundClosure {
    public WebClientGetAuthenticationController$AjcClosure19(Object[] data) {
        super(data);
    }

    public Object run(Object[] data) {
        // The data parameter is ignored. The state order must be controller, OAuth provider, four
        // strings, request, redirect-checking response and join point; a mismatch fails the cast.
        // run always returns null.
        Object[] data2 = this.state;
        WebClientGetAuthenticationController.oauthRedirectLogin_aroundBody18((WebClientGetAuthenticationController) data2[0], (OAuthProvider) data2[1], (String) data2[2], (String) data2[3], (String) data2[4], (String) data2[5], (HttpServletRequest) data2[6], (SafeRedirectHttpServletResponse) data2[7], (JoinPoint) data2[8]);
        return null;
    }
}
