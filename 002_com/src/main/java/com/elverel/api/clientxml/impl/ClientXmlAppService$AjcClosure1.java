/*
 * An AspectJ around closure. Its run method unpacks the captured state and calls
 * ClientXmlAppService's around-body for initializing a server with a local user.
 */
package com.elverel.api.clientxml.impl;

public class ClientXmlAppService$AjcClosure1 extends org.aspectj.runtime.internal.AroundClosure {
	public ClientXmlAppService$AjcClosure1(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slot 0 is the receiver, slot 1 the service, slots 2–6 five strings and slot 7 the join
		// point.
		ClientXmlAppService.initializeServerWithLocalUser_aroundBody0(
				(com.elverel.api.clientxml.impl.ClientXmlAppService) state[0],
				(com.elverel.app.vizportal.ServerInitializationAppService) state[1],
				(java.lang.String) state[2],
				(java.lang.String) state[3],
				(java.lang.String) state[4],
				(java.lang.String) state[5],
				(java.lang.String) state[6],
				(org.aspectj.lang.JoinPoint) state[7]);
		// Always returns null.
		return null;
	}
}
