/*
 * Lets around advice run the controller's activation body at a later point, using arguments
 * captured when the closure was built, and passes back the body's wrapped response.
 */
package com.elverel.api.rest.licensing;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiLicensingController$AjcClosure1 extends AroundClosure {
    public RestApiLicensingController$AjcClosure1(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args parameter is ignored. Slots 0 to 6 of the captured state are cast in the body's
        // parameter order, so building state in any other order fails with a ClassCastException.
        return RestApiLicensingController.powerToolActivation_aroundBody0((RestApiLicensingController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (TsRequest) state[3], (HttpServletRequest) state[4], (HttpServletResponse) state[5], (JoinPoint) state[6]);
    }
}
