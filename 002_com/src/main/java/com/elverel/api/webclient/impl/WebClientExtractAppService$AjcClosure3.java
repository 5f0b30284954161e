/*
 * Around-advice closure for createExtractTasks, replaying the call with the service, user, three
 * strings and a list stored in its state array.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure3 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure3(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Slots follow the parameter order with the join point at index 6; an array shorter than
        // seven entries throws ArrayIndexOutOfBoundsException.
        Object rv = WebClientExtractAppService.createExtractTasks_aroundBody2((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (String) state[2], (String) state[3], (String) state[4], (List) state[5], (JoinPoint) state[6]);
        return rv;
    }
}
