/*
 * Lets around advice resume checkSiteQuota_aroundBody72 from nine stored entries and returns the
 * body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ClientXmlApiController$AjcClosure73 extends AroundClosure {
    public ClientXmlApiController$AjcClosure73(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The cast list, including the Conversions.longValue unboxing at index 2, matches the
        // closure for checkSiteQuotaWB_aroundBody70, so changing either body's parameters needs
        // its own closure updated.
        return ClientXmlApiController.checkSiteQuota_aroundBody72((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], Conversions.longValue(state[2]), (Integer) state[3], (String) state[4], (LanguageCode) state[5], (String) state[6], (HttpServletResponse) state[7], (JoinPoint) state[8]);
    }
}
