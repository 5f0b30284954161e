/*
 * Around-advice closure for performExtractEncryptionActionOnDatasources, replaying the call from
 * the captured service, user, list and string.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure45 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure45(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The state order must match the body's parameter order; the join point at index 4 is
        // forwarded last.
        Object rv = WebClientExtractAppService.performExtractEncryptionActionOnDatasources_aroundBody44((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (String) state[3], (JoinPoint) state[4]);
        return rv;
    }
}
