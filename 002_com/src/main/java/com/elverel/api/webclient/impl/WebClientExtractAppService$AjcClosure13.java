/*
 * Around-advice closure that replays deleteExtractTasks from captured state when the advice
 * proceeds.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure13 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure13(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Slot order is service, user, list, join point; the body's return value passes straight
        // back to the advice.
        Object rv = WebClientExtractAppService.deleteExtractTasks_aroundBody12((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (JoinPoint) state[3]);
        return rv;
    }
}
