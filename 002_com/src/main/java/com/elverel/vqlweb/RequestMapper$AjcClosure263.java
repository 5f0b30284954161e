/*
 * Lets advice proceed into RequestMapper.handleClientAbortException_aroundBody262, passing the
 * stored Tomcat ClientAbortException, the servlet request and response, and the join point.
 */
package com.elverel.vqlweb;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.connector.ClientAbortException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RequestMapper$AjcClosure263 extends AroundClosure {
    public RequestMapper$AjcClosure263(Object[] args) {
        super(args);
    }

    /**
     * No checked exceptions are declared, matching a body that declares none, and a wrong type in
     * any slot surfaces as a ClassCastException.
     */
    public Object run(Object[] args) {
        RequestMapper.handleClientAbortException_aroundBody262((RequestMapper) this.state[0], (ClientAbortException) this.state[1], (HttpServletRequest) this.state[2], (HttpServletResponse) this.state[3], (JoinPoint) this.state[4]);
        return null;
    }
}
