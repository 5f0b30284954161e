/*
 * Lets around advice proceed into the static
 * RequestMapper.handleSheetImageApiAuthException_aroundBody246 by replaying the five values held
 * in the inherited state array.
 */
package com.elverel.vqlweb;

import com.elverel.model.vizql.exception.vizexport.SheetImageApiAuthException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure247 extends AroundClosure {
    public RequestMapper$AjcClosure247(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) throws Throwable {
        RequestMapper.handleSheetImageApiAuthException_aroundBody246((RequestMapper) this.state[0], (SheetImageApiAuthException) this.state[1], (HttpServletRequest) this.state[2], (HttpServletResponse) this.state[3], (JoinPoint) this.state[4]);
        // The closure hands null back to proceed whatever the body yields, and checked exceptions
        // from the body pass through via throws Throwable.
        return null;
    }
}
