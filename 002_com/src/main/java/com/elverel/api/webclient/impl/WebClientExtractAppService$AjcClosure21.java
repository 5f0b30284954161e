/*
 * Replays setExtractTasksSchedule for around advice from the captured state: service, user, list,
 * string and join point.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure21 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure21(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The body's result is handed back as a plain Object; the args given to run are not
        // consulted.
        Object rv = WebClientExtractAppService.setExtractTasksSchedule_aroundBody20((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (String) state[3], (JoinPoint) state[4]);
        return rv;
    }
}
