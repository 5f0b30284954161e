/*
 * Carries the arguments of one oauthLogin call for AspectJ around advice; run unpacks the stored
 * state by position into oauthLogin_aroundBody20.
 */
package com.elverel.api.webclient;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.auth.OAuthProvider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientGetAuthenticationController$AjcClosure21 extends AroundClosure {
    public WebClientGetAuthenticationController$AjcClosure21(Object[] data) {
        super(data);
    }

    public Object run(Object[] data) {
        // The data parameter is ignored. The state order must be controller, one string, OAuth
        // provider, four strings, language, request, response and join point; a mismatch fails the
        // cast. run always returns null.
        Object[] data2 = this.state;
        WebClientGetAuthenticationController.oauthLogin_aroundBody20((WebClientGetAuthenticationController) data2[0], (String) data2[1], (OAuthProvider) data2[2], (String) data2[3], (String) data2[4], (String) data2[5], (String) data2[6], (LanguageCode) data2[7], (HttpServletRequest) data2[8], (HttpServletResponse) data2[9], (JoinPoint) data2[10]);
        return null;
    }
}
