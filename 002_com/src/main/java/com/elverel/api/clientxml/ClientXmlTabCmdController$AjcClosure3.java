/*
 * Resumes resetOpenIdSub by calling its static body with the stored arguments. The body yields
 * nothing, so null is returned.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure3 extends AroundClosure {

    public ClientXmlTabCmdController$AjcClosure3(Object[] state) {
        super(state);
    }

    public Object run(Object[] state) {
        Object[] newState = super.state;
        // Three values precede the join point: controller, user and one string.
        ClientXmlTabCmdController.resetOpenIdSub_aroundBody2((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (JoinPoint) newState[3]);
        return null;
    }
}
