/*
 * Carries the long argument list of createSite and replays it into the controller's static body
 * when around advice proceeds. The body's result is returned as is.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ClientXmlTabCmdController$AjcClosure13 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure13(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] newState = super.state;
        // The array holds 33 elements, indexes 0 to 32. Slot 10 is the only one converted with
        // Conversions.booleanValue, because that body parameter is a primitive boolean; every
        // other flag stays a boxed Boolean. Adding a site option means shifting every later index,
        // including the language at 31 and the join point at 32.
        return ClientXmlTabCmdController.createSite_aroundBody12((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (String) newState[3], (Integer) newState[4], (Boolean) newState[5], (Integer) newState[6], (Long) newState[7], (Boolean) newState[8], (Integer) newState[9], Conversions.booleanValue(newState[10]), (Boolean) newState[11], (String) newState[12], (Boolean) newState[13], (String) newState[14], (Boolean) newState[15], (Boolean) newState[16], (Boolean) newState[17], (Boolean) newState[18], (Boolean) newState[19], (Boolean) newState[20], (Boolean) newState[21], (Boolean) newState[22], (Boolean) newState[23], (Boolean) newState[24], (Boolean) newState[25], (String) newState[26], (Boolean) newState[27], (Boolean) newState[28], (String) newState[29], (Boolean) newState[30], (LanguageCode) newState[31], (JoinPoint) newState[32]);
    }
}
