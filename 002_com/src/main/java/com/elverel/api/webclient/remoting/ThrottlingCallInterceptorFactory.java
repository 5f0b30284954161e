/*
 * Gives a method a ThrottlingCallInterceptor only when it carries @Throttled, passing on the
 * annotation's metric names. Other methods get an empty Optional and so no throttling. Every
 * interceptor shares the one token bucket factory.
 */
package com.elverel.api.webclient.remoting;

import com.elverel.api.shared.Throttled;
import com.elverel.tokenbucket.ITokenBucketFactory;

import java.lang.reflect.Method;
import java.util.Optional;

class ThrottlingCallInterceptorFactory implements ICallInterceptorFactory {
    private final ITokenBucketFactory m_tokenBucketFactory;

    public ThrottlingCallInterceptorFactory(ITokenBucketFactory tokenBucketFactory) {
        m_tokenBucketFactory = tokenBucketFactory;
    }

    @Override
    public Optional<ICallInterceptor> createInterceptor(Method method) {
        Throttled throttled = method.getAnnotation(Throttled.class);
        if (throttled == null) {
            return Optional.empty();
        } else {
            return Optional.of(new ThrottlingCallInterceptor(m_tokenBucketFactory, throttled.value()));
        }
    }
}
