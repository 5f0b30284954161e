/*
 * Around-advice closure for setExtractTasksSelfServiceSchedule, holding the intercepted call's
 * arguments in state and replaying them through the static body method when advice proceeds.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.SelfServiceScheduleViewModel;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure23 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure23(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Slot 3 must hold a SelfServiceScheduleViewModel and slot 4 a String; any other layout of
        // the state array fails at the cast.
        Object rv = WebClientExtractAppService.setExtractTasksSelfServiceSchedule_aroundBody22((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (SelfServiceScheduleViewModel) state[3], (String) state[4], (JoinPoint) state[5]);
        return rv;
    }
}
