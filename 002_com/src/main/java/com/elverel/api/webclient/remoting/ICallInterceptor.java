/*
 * Hook that receives the call context, the target object and the reflected method for one call.
 */
package com.elverel.api.webclient.remoting;

import java.lang.reflect.Method;

interface ICallInterceptor {
	 void beforeInvoke(HttpCallContext callContext, Object target, Method method);
}
