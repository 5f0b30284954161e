/*
 * Lets around advice run the controller's registration body at a later point, using arguments
 * captured when the closure was built, and returns null because that body produces nothing.
 */
package com.elverel.api.rest.licensing;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiLicensingController$AjcClosure5 extends AroundClosure {
    public RestApiLicensingController$AjcClosure5(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slots 0 to 6 are cast in the body's parameter order. The null returned after this call
        // is the only result advice can get for the void registration endpoint.
        RestApiLicensingController.powerToolRegistration_aroundBody4((RestApiLicensingController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (TsRequest) state[3], (HttpServletRequest) state[4], (HttpServletResponse) state[5], (JoinPoint) state[6]);
        return null;
    }
}
