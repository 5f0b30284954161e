/*
 * Replays a held UserCannotSeeException handler call into
 * RequestMapper.handleUserCannotSeeException_aroundBody276 when around advice proceeds.
 */
package com.elverel.vqlweb;

import com.elverel.domain.exceptions.UserCannotSeeException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure277 extends AroundClosure {
    public RequestMapper$AjcClosure277(Object[] args) {
        super(args);
    }

    /**
     * Casts five state entries in constructor order and returns null, while exceptions from the
     * body pass through the throws Throwable clause.
     */
    public Object run(Object[] args) throws Throwable {
        RequestMapper.handleUserCannotSeeException_aroundBody276((RequestMapper) this.state[0], (UserCannotSeeException) this.state[1], (HttpServletRequest) this.state[2], (HttpServletResponse) this.state[3], (JoinPoint) this.state[4]);
        return null;
    }
}
