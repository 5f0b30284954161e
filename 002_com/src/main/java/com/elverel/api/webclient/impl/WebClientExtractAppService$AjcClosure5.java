/*
 * Around-advice closure for createExtractTasksSelfServiceSchedulesWithExtraArgs, keeping ten
 * captured values in state and replaying the call through the static body method when advice
 * proceeds.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.viewmodels.SelfServiceScheduleViewModel;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure5 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure5(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The order is service, user, schedule view model, three strings, two lists, a string and
        // the join point at index 9; run's own args are not read.
        Object rv = WebClientExtractAppService.createExtractTasksSelfServiceSchedulesWithExtraArgs_aroundBody4((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (SelfServiceScheduleViewModel) state[2], (String) state[3], (String) state[4], (String) state[5], (List) state[6], (List) state[7], (String) state[8], (JoinPoint) state[9]);
        return rv;
    }
}
