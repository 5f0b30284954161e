/*
 * Replays performExtractEncryptionActionOnWorkbooks for around advice with the service, user, list
 * and string held in its state array.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientExtractAppService$AjcClosure47 extends AroundClosure {
    public WebClientExtractAppService$AjcClosure47(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The body's result is returned as Object; values passed to run as args have no effect.
        Object rv = WebClientExtractAppService.performExtractEncryptionActionOnWorkbooks_aroundBody46((WebClientExtractAppService) state[0], (IAuthenticatedUser) state[1], (List) state[2], (String) state[3], (JoinPoint) state[4]);
        return rv;
    }
}
