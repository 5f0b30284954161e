/*
 * Closure that lets around advice resume a second native-exception handler body. It forwards the
 * controller, exception, string, language code and join point from state.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure161 extends AroundClosure {

public ClientXmlApiController$AjcClosure161(Object[] args) {
	super(args);
}

public Object run(Object[] args) {
	Object[] state = this.state;
	return ClientXmlApiController.handleTableauNativeException_aroundBody160((ClientXmlApiController)state[0],(Exception)state[1],(String)state[2],(LanguageCode)state[3],(JoinPoint)state[4]);
}
}
