/*
 * Lets around advice on getDatabasePermissions continue into the real method body, using five
 * values from the closure's state.
 */
package com.elverel.api.rest.permissions;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiPermissionsController$AjcClosure77 extends AroundClosure {
    public RestApiPermissionsController$AjcClosure77(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Only the controller, version, user, id string and join point are passed, at slots 0 to
        // 4, and the result is returned unchanged.
        return RestApiPermissionsController.getDatabasePermissions_aroundBody76((RestApiPermissionsController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (JoinPoint) state[4]);
    }
}
