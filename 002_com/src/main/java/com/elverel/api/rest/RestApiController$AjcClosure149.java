/*
 * Replays captured arguments into the workbook extract deletion body when AspectJ around advice
 * proceeds.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure149 extends AroundClosure {
    public RestApiController$AjcClosure149(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Slot order must match the body's parameters: controller, version, user, id string,
        // TsRequest, then JoinPoint. A mismatch fails with ClassCastException, and null is
        // returned because the body is void.
        Object[] state = (Object[])this.state;
        RestApiController.deleteExtractsForWorkbook_aroundBody148 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(TsRequest)state[4], (JoinPoint)state[5]);
        return null;
    }
}
