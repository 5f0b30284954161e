/*
 * Holds the captured call arguments so AspectJ around advice can proceed into the datasource
 * extract deletion body.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure147 extends AroundClosure {
    public RestApiController$AjcClosure147(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The args parameter is ignored; state keeps the constructor array in slot order,
        // JoinPoint last, and the void body yields null.
        Object[] state = (Object[])this.state;
        RestApiController.deleteExtractForDatasource_aroundBody146 ((RestApiController)state[0],(RestApiVersion)state[1],(IAuthenticatedUser)state[2],(String)state[3], (JoinPoint)state[4]);
        return null;
    }
}
