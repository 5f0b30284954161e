/*
 * Lets around advice continue into monitorJob with the captured arguments and returns whatever the
 * body returns.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ClientXmlTabCmdController$AjcClosure35 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure35(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // Slot 2 goes through Conversions.intValue because the body expects a primitive int,
            // so the array holds it boxed and it is unboxed here.
            return ClientXmlTabCmdController.monitorJob_aroundBody34((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], Conversions.intValue(newState[2]), (String) newState[3], (JoinPoint) newState[4]);
        }
    }
