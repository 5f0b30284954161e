/*
 * Resumes an intercepted workbook download: arguments captured at construction sit in the
 * inherited state array, and run passes them to the static body method.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RestApiController$AjcClosure61 extends AroundClosure {
    public RestApiController$AjcClosure61(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions.booleanValue turns the boxed slot 4 back into the primitive boolean the body
        // takes; the last slot carries the join point.
        RestApiController.downloadWorkbook_aroundBody60((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], Conversions.booleanValue(state[4]), (HttpServletRequest) state[5], (HttpServletResponse) state[6], (JoinPoint) state[7]);
        return null;
    }
}
