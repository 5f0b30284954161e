/*
 * Lets around advice on deleteProjectPermissionTemplateForMetrics continue into the real method
 * body, using eleven values stored as the closure's state.
 */
package com.elverel.api.rest.permissions;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.authorization.IPermission;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiPermissionsController$AjcClosure51 extends AroundClosure {
    /**
     * The array is kept as state, ordered as the body's parameters: controller first, join point
     * last at slot 10.
     */
    public RestApiPermissionsController$AjcClosure51(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args parameter is not read; every value is cast out of state, so a wrong type in any
        // slot fails before the body runs.
        RestApiPermissionsController.deleteProjectPermissionTemplateForMetrics_aroundBody50(
                (RestApiPermissionsController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2],
                (String) state[3], (IPermission.GranteeType) state[4], (String) state[5], (String) state[6],
                (String) state[7], (HttpServletRequest) state[8], (HttpServletResponse) state[9], (JoinPoint) state[10]);
        // Null marks the absence of a return value from the body.
        return null;
    }
}
