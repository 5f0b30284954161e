/*
 * Closure for the redirect-to-other-pod handler, which takes both the servlet request and the
 * response. run rebuilds the call from state and returns null because the body is void.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.site.exceptions.RedirectToOtherPodException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure165 extends AroundClosure {

public ClientXmlApiController$AjcClosure165(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	// The request is slot 2 and the response slot 3; swapping them would fail the casts at run
	// time.
	ClientXmlApiController.handleRedirectToOtherPodException_aroundBody164((ClientXmlApiController)state[0],(RedirectToOtherPodException)state[1],(HttpServletRequest)state[2],(HttpServletResponse)state[3],(JoinPoint)state[4]);
	return null;
}
}
