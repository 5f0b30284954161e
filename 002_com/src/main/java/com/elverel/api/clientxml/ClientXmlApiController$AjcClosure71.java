/*
 * Lets around advice resume checkSiteQuotaWB_aroundBody70 from nine stored entries and returns the
 * body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ClientXmlApiController$AjcClosure71 extends AroundClosure {
    public ClientXmlApiController$AjcClosure71(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The body takes a primitive long at index 2, so Conversions.longValue unboxes the stored
        // object instead of a plain cast; for example, a stored Long of 5000 arrives as 5000L.
        return ClientXmlApiController.checkSiteQuotaWB_aroundBody70((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], Conversions.longValue(state[2]), (Integer) state[3], (String) state[4], (LanguageCode) state[5], (String) state[6], (HttpServletResponse) state[7], (JoinPoint) state[8]);
    }
}
