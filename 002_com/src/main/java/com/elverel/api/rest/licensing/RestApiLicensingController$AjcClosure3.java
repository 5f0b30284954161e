/*
 * Lets around advice run the controller's licensing body at a later point, using arguments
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

public class RestApiLicensingController$AjcClosure3 extends AroundClosure {
    public RestApiLicensingController$AjcClosure3(Object[] state) {
        super(state);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args parameter is ignored. Slots 0 to 6 of the captured state are cast in the body's
        // parameter order, so building state in any other order fails with a ClassCastException.
        return RestApiLicensingController.powerToolLicensing_aroundBody2((RestApiLicensingController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (TsRequest) state[3], (HttpServletRequest) state[4], (HttpServletResponse) state[5], (JoinPoint) state[6]);
    }
}
