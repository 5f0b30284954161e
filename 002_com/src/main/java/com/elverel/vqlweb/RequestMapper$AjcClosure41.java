/*
 * Wraps a getAutocomplete call: run forwards seven stored values to
 * RequestMapper.getAutocomplete_aroundBody40 and returns its value to the proceeding advice.
 */
package com.elverel.vqlweb;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure41 extends AroundClosure {
    public RequestMapper$AjcClosure41(Object[] args) {
        super(args);
    }

    /**
     * Unlike the null-returning closures, this one hands back the body's result, so advice that
     * proceeds can read it.
     */
    public Object run(Object[] args) throws Throwable {
        return RequestMapper.getAutocomplete_aroundBody40((RequestMapper) this.state[0], (IAuthenticatedUser) this.state[1], (String) this.state[2], (String) this.state[3], (HttpServletRequest) this.state[4], (HttpServletResponse) this.state[5], (JoinPoint) this.state[6]);
    }
}
