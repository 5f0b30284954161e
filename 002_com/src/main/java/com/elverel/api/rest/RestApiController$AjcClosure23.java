/*
 * Lets AspectJ around advice continue into the add-datasource-to-schedule body with arguments
 * stored at construction.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure23 extends AroundClosure {
    public RestApiController$AjcClosure23(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Six slots are read in order, the JoinPoint last, and the result of the body is handed
        // back to the advice.
        Object[] state = (Object[])this.state;
        return RestApiController.addDatasourceToSchedule_aroundBody22 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3],(TsRequest)state[4], (JoinPoint)state[5]);
    }
}
