/*
 * Lets around advice resume getWorkbookTWBX_aroundBody46 from ten stored entries and yields null
 * once the body returns.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure47 extends AroundClosure {
    public ClientXmlApiController$AjcClosure47(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Here ClientType is index 5 and LanguageCode index 6, the reverse of the closure for
        // getWorkbookTWB_aroundBody44. The Boolean at index 4 stays boxed, so a null entry passes
        // the cast.
        ClientXmlApiController.getWorkbookTWBX_aroundBody46((ClientXmlApiController) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (Boolean) state[4], (ClientType) state[5], (LanguageCode) state[6], (HttpServletRequest) state[7], (HttpServletResponse) state[8], (JoinPoint) state[9]);
        return null;
    }
}
