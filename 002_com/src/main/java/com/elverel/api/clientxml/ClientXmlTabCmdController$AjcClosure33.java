/*
 * Replays syncOrImportGroup into its static body when around advice proceeds, and returns the
 * body's result.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ClientXmlTabCmdController$AjcClosure33 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure33(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // Slot 4 is unboxed with Conversions.booleanValue because the body takes a primitive
            // boolean there, while slot 5 remains a boxed Boolean cast.
            return ClientXmlTabCmdController.syncOrImportGroup_aroundBody32((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (String) newState[3], Conversions.booleanValue(newState[4]), (Boolean) newState[5], (String) newState[6], (JoinPoint) newState[7]);
        }
    }
