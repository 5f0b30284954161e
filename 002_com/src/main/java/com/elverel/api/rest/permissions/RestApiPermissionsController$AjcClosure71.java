/*
 * Lets around advice on getMetricPermissions continue into the real method body, using seven
 * values captured in the closure's state.
 */
package com.elverel.api.rest.permissions;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiPermissionsController$AjcClosure71 extends AroundClosure {
    public RestApiPermissionsController$AjcClosure71(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 1 to 5 are version, user, id string, servlet request and servlet response, and
        // slot 6 is the join point; the body's result returns unchanged.
        return RestApiPermissionsController.getMetricPermissions_aroundBody70((RestApiPermissionsController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (HttpServletRequest) state[4], (HttpServletResponse) state[5], (JoinPoint) state[6]);
    }
}
