/*
 * AspectJ around closure that, when advice proceeds, forwards the stored service, user, list and
 * flag to setRunNowForSites_aroundBody22 and returns null.
 */
package com.elverel.api.webclient.impl;

import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class WebClientSiteAppService$AjcClosure23 extends AroundClosure {
    public WebClientSiteAppService$AjcClosure23(final Object[] state) {
        super(state);
    }

    public Object run(final Object[] array) {
        final Object[] state = super.state;
        // The flag is stored boxed in the Object array, so Conversions.booleanValue unboxes it
        // back to a primitive boolean.
        WebClientSiteAppService.setRunNowForSites_aroundBody22((WebClientSiteAppService)state[0], (IAuthenticatedUser)state[1], (List)state[2], Conversions.booleanValue(state[3]), (JoinPoint)state[4]);
        return null;
    }
}
