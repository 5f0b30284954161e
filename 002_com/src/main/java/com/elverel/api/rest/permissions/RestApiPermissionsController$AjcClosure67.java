/*
 * Lets around advice on addMetricPermissions continue into the real method body, using eight
 * values captured in the closure's state.
 */
package com.elverel.api.rest.permissions;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiPermissionsController$AjcClosure67 extends AroundClosure {
    /**
     * The array is kept as state, in the same order as the body's parameters, ending with the join
     * point at slot 7.
     */
    public RestApiPermissionsController$AjcClosure67(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args parameter is ignored and every value is cast from state, so a reordered slot
        // throws before the body runs; the result passes back unchanged.
        return RestApiPermissionsController.addMetricPermissions_aroundBody66((RestApiPermissionsController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (TsRequest) state[4], (HttpServletRequest) state[5], (HttpServletResponse) state[6], (JoinPoint) state[7]);
    }
}
