/*
 * Executes the add-workbook-to-schedule body when around advice proceeds, passing it the seven
 * captured values.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure21 extends AroundClosure {
    public RestApiController$AjcClosure21(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Besides the usual controller, version, user, id string and TsRequest, slot 5 carries a
        // LanguageCode and slot 6 the JoinPoint; the body's result is returned.
        Object[] state = (Object[])this.state;
        return RestApiController.addWorkbookToSchedule_aroundBody20 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(TsRequest)state[4],(LanguageCode) state[5], (JoinPoint)state[6]);
    }
}
