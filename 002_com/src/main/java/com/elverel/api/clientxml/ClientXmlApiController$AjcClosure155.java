/*
 * Replays the concurrent-update handler for AspectJ around advice. It pulls the controller, the
 * exception, a string, a language code and the join point out of the stored state.
 */
package com.elverel.api.clientxml;

import com.elverel.core.localization.LanguageCode;
import com.elverel.core.lock.ConcurrentUpdateException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ClientXmlApiController$AjcClosure155 extends AroundClosure {

public ClientXmlApiController$AjcClosure155(Object[] args) {
	super(args);
}

/**
 * The args parameter is unused; only the state captured at construction feeds the call.
 */
public Object run(Object[] args) {
	Object[] state = this.state;
	return ClientXmlApiController.handleConcurrentException_aroundBody154((ClientXmlApiController)state[0],(ConcurrentUpdateException)state[1],(String)state[2],(LanguageCode)state[3],(JoinPoint)state[4]);
}
}
