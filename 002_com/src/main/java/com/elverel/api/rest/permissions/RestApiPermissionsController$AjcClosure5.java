/*
 * Lets around advice on getDatasourcePermissions continue into the real method body, using seven
 * values captured when the closure was built.
 */
package com.elverel.api.rest.permissions;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiPermissionsController$AjcClosure5 extends AroundClosure {
    public RestApiPermissionsController$AjcClosure5(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 is the controller and slot 6 the join point; slots 1 to 5 are the call's
        // arguments in order, and the body's result goes back to the advice as is.
        return RestApiPermissionsController.getDatasourcePermissions_aroundBody4((RestApiPermissionsController ) state[0], (RestApiVersion ) state[1], (IAuthenticatedUser ) state[2], (String ) state[3], (HttpServletRequest ) state[4], (HttpServletResponse ) state[5], (JoinPoint ) state[6]);
    }
}
