/*
 * Lets around advice on getWorkbookPermissions continue into the real method body, using seven
 * values captured in the closure's state.
 */
package com.elverel.api.rest.permissions;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiPermissionsController$AjcClosure65 extends AroundClosure {
    public RestApiPermissionsController$AjcClosure65(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The controller is at slot 0 and the join point at slot 6, with the servlet request and
        // response at 4 and 5; the body's result is returned as is.
        return RestApiPermissionsController.getWorkbookPermissions_aroundBody64((RestApiPermissionsController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (HttpServletRequest) state[4], (HttpServletResponse) state[5], (JoinPoint) state[6]);
    }
}
