/*
 * Wraps a call to prepareResourceRevisionFile_aroundBody0 as an AspectJ around closure: the
 * constructor keeps the captured values as state, and run forwards them to that static body.
 */
package com.elverel.domain.content.publishing;

import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedResourceFileStoringHandler$AjcClosure1 extends AroundClosure {
    public PublishedResourceFileStoringHandler$AjcClosure1(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // Indices 0 to 3 must hold the handler, user, resource and join point in that order; any
        // other order fails the casts.
        Object[] state = (Object[]) this.state;
        Object obj0 = state[0];
        Object obj1 = state[1];
        Object obj2 = state[2];
        Object obj3 = state[3];
        return PublishedResourceFileStoringHandler.prepareResourceRevisionFile_aroundBody0((PublishedResourceFileStoringHandler) obj0,
                (IAuthenticatedUser) obj1,
                (IPublishedResource) obj2,
                (JoinPoint) obj3);
    }
}
