/*
 * AspectJ around closure for the resource-not-found handler. The constructor stores the captured
 * arguments as state, and run unpacks them into the handler body.
 */
package com.elverel.api.clientxml;

import com.elverel.domain.content.ContentNotFoundException;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure151 extends AroundClosure {

public ClientXmlApiController$AjcClosure151(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	ClientXmlApiController.handleResourceNotFoundException_aroundBody150((ClientXmlApiController)state[0],(ContentNotFoundException)state[1],(HttpServletResponse)state[2],(JoinPoint)state[3]);
	// The body returns void, so null is handed back to the around advice as the result.
	return null;
}
}
