/*
 * Creates an interceptor for a call target method, or an empty Optional when that method has none.
 */
package com.elverel.api.webclient.remoting;

import java.lang.reflect.Method;
import java.util.Optional;

public interface ICallInterceptorFactory {

    Optional<ICallInterceptor> createInterceptor(Method callTarget);

}
