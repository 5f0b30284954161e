/*
 * An AspectJ around closure. Its run method unpacks the captured state and calls
 * ClientXmlAppService's around-body for Active Directory server initialization.
 */
package com.elverel.api.clientxml.impl;

public class ClientXmlAppService$AjcClosure5 extends org.aspectj.runtime.internal.AroundClosure {
	public ClientXmlAppService$AjcClosure5(Object[] args) {
		super(args);
	}
	public Object run(Object[] args) {
		Object[] state = super.state;
		// Slot 0 is the receiver, slot 1 the service, slots 2–5 four strings and slot 6 the join
		// point.
		ClientXmlAppService.initializeServerWithActiveDirectoryUser_aroundBody4(
				(com.elverel.api.clientxml.impl.ClientXmlAppService) state[0],
				(com.elverel.app.vizportal.ServerInitializationAppService) state[1],
				(java.lang.String) state[2],
				(java.lang.String) state[3],
				(java.lang.String) state[4],
				(java.lang.String) state[5],
				(org.aspectj.lang.JoinPoint) state[6]);
		// Always returns null.
		return null;
	}
}
