/*
 * Resumes an intercepted workbook revision download by unpacking the state array into the static
 * body method when around advice proceeds.
 */
package com.elverel.api.rest;

import com.elverel.api.rest.util.RestApiVersion;
import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiController$AjcClosure63 extends AroundClosure {
    public RestApiController$AjcClosure63(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = this.state;
        // Receiver first, join point last, with the two String arguments in between kept in the
        // body's parameter order.
        RestApiController.downloadWorkbookRevision_aroundBody62((RestApiController) state[0], (RestApiVersion) state[1], (IAuthenticatedUser) state[2], (String) state[3], (String) state[4], (HttpServletRequest) state[5], (HttpServletResponse) state[6], (JoinPoint) state[7]);
        // The body is void, so run reports null as its result.
        return null;
    }
}
