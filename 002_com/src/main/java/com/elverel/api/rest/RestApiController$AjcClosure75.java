/*
 * Resumes an intercepted job lookup, replaying the captured state array into the static body
 * method and returning its result.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure75 extends AroundClosure {
    public RestApiController$AjcClosure75(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Here the language code occupies slot 2, ahead of the user in slot 3, matching the body's
        // parameter order.
        return RestApiController.getJob_aroundBody74((RestApiController) state[0], (RestApiVersion) state[1], (LanguageCode) state[2], (IAuthenticatedUser) state[3], (String) state[4], (JoinPoint) state[5]);
    }
}
