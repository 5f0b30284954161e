/*
 * The smallest closure here: getCurrentTransformCapabilities takes no request values, so state
 * holds only the controller and the join point.
 */
package com.elverel.api.clientxml;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure179 extends AroundClosure {

public ClientXmlApiController$AjcClosure179(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	return ClientXmlApiController.getCurrentTransformCapabilities_aroundBody178((ClientXmlApiController)state[0],(JoinPoint)state[1]);
}
}
