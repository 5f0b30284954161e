/*
 * Lets around advice on addTablePermissions continue into the real method body, using six values
 * captured in the closure's state.
 */
package com.elverel.api.rest.permissions;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiPermissionsController$AjcClosure87 extends AroundClosure {
    public RestApiPermissionsController$AjcClosure87(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The request body at slot 4 is followed directly by the join point at slot 5, and the
        // body's return value is passed back unchanged.
        return RestApiPermissionsController.addTablePermissions_aroundBody86((RestApiPermissionsController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (TsRequest) state[4], (JoinPoint) state[5]);
    }
}
