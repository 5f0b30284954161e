/*
 * Replays the controller's validateSiteSamlCertificates body from a stored eight-slot array and
 * returns that body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ClientXmlTabCmdController$AjcClosure61 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure61(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slots 3 and 4 hold boxed integers that Conversions.intValue turns into primitive ints;
        // they sit between the two String slots, 2 and 5.
        return ClientXmlTabCmdController.validateSiteSamlCertificates_aroundBody60((ClientXmlTabCmdController) state[0], (IAuthenticatedUser) state[1], (String) state[2], Conversions.intValue(state[3]),
                Conversions.intValue(state[4]), (String) state[5], (LanguageCode) state[6], (JoinPoint) state[7]);
    }
}
