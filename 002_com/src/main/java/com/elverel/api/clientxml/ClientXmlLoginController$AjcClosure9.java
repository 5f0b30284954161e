/*
 * Resumes the login info call for AspectJ around advice. It unpacks eleven stored slots into the
 * static body and returns its result.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.user.IAuthenticatedUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlLoginController$AjcClosure9 extends AroundClosure{

    public ClientXmlLoginController$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = super.state;
        // Slot 0 is the controller and slot 10 the join point, with the user, five strings, client
        // type, request and response between them in parameter order.
        return ClientXmlLoginController.loginInfo_aroundBody8((ClientXmlLoginController)state[0], (IAuthenticatedUser)state[1], (String)state[2], (String)state[3], (String)state[4], (String)state[5], (String)state[6], (ClientType)state[7], (HttpServletRequest)state[8], (HttpServletResponse)state[9], (JoinPoint)state[10]);
    }
}
