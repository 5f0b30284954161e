/*
 * Lets around advice resume getWorkbookTWB_aroundBody44 from ten stored entries and yields null,
 * since the body's result is not used.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure45 extends AroundClosure {
    public ClientXmlApiController$AjcClosure45(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // LanguageCode sits at index 5 and ClientType at index 6. The closure for
        // getWorkbookTWBX_aroundBody46 swaps them, so copying one cast list into the other would
        // throw ClassCastException for non-null entries.
        ClientXmlApiController.getWorkbookTWB_aroundBody44((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (Boolean) state[4], (LanguageCode) state[5], (ClientType) state[6], (HttpServletRequest) state[7], (HttpServletResponse) state[8], (JoinPoint) state[9]);
        return null;
    }
}
