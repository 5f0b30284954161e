/*
 * Lets around advice on deleteTablePermission continue into the real method body, using nine
 * values captured in the closure's state.
 */
package com.elverel.api.rest.permissions;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiPermissionsController$AjcClosure85 extends AroundClosure {
    public RestApiPermissionsController$AjcClosure85(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 4 must hold the grantee type and slots 5 to 7 strings, with the join point at 8; a
        // mismatched slot throws ClassCastException.
        RestApiPermissionsController.deleteTablePermission_aroundBody84((RestApiPermissionsController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (IPermission.GranteeType) state[4], (String) state[5], (String) state[6], (String) state[7], (JoinPoint) state[8]);
        // Null marks the body's missing return value.
        return null;
    }
}
