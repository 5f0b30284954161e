/*
 * Forwards a captured deleteWorkbook call to its static body when around advice proceeds, and
 * returns null because that body yields no value.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlTabCmdController$AjcClosure43 extends AroundClosure {

        public ClientXmlTabCmdController$AjcClosure43(Object[] state) {
            super(state);
        }

        public Object run(Object[] state) {
            Object[] newState = super.state;
            // The slot layout matches deleteDatasource's, but the closure targets the workbook
            // body, so the two are not interchangeable.
            ClientXmlTabCmdController.deleteWorkbook_aroundBody42((ClientXmlTabCmdController) newState[0], (IAuthenticatedUser) newState[1], (String) newState[2], (String) newState[3], (String) newState[4], (JoinPoint) newState[5]);
            return null;
        }
    }
