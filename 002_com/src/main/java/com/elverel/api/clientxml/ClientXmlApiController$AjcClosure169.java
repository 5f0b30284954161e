/*
 * Closure for the desktop-client-needs-upgrade handler. run casts five stored values, including
 * the specific upgrade exception, and passes the handler body's return value back to the advice.
 */
package com.elverel.api.clientxml;

import com.elverel.app.vizportal.exceptions.DesktopClientNeedsUpgradeException;
import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure169 extends AroundClosure {

public ClientXmlApiController$AjcClosure169(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	// Slot 1 must hold that upgrade exception type, not a general Exception, or the cast fails.
	return ClientXmlApiController.handleDesktopClientNeedsUpgradeException_aroundBody168((ClientXmlApiController)state[0],(DesktopClientNeedsUpgradeException)state[1],(String)state[2],(LanguageCode)state[3],(JoinPoint)state[4]);
}
}
