/*
 * Closure that lets around advice proceed with a deleteExtractTaskInTransaction call, passing the
 * user, an ArrayList and an Integer from the captured state to the static body method.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure15 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure15(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The body yields no value, so run always returns null to the advice.
        Object rv = null;
        WebClientExtractAppService.deleteExtractTaskInTransaction_aroundBody14((WebClientExtractAppService) args[0], (IAuthenticatedUser) state[1], (ArrayList) state[2], (Integer) state[3], (JoinPoint) state[4]);
        return rv;
    }
}
