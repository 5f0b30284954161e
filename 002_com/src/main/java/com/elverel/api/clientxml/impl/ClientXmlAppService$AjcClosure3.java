/*
 * An AspectJ around closure. Its run method unpacks the captured state and calls
 * ClientXmlAppService's around-body for initializing a server with an external user.
 */
package com.elverel.api.clientxml.impl;

public class ClientXmlAppService$AjcClosure3 extends org.aspectj.runtime.internal.AroundClosure {
	public ClientXmlAppService$AjcClosure3(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slot 0 is the receiver, slot 1 the service, slots 2–4 three strings and slot 5 the join
		// point.
		ClientXmlAppService.initializeServerWithExternalUser_aroundBody2(
				(com.elverel.api.clientxml.impl.ClientXmlAppService) state[0],
				(com.elverel.app.vizportal.ServerInitializationAppService) state[1],
				(java.lang.String) state[2],
				(java.lang.String) state[3],
				(java.lang.String) state[4],
				(org.aspectj.lang.JoinPoint) state[5]);
		return null;
	}
}
