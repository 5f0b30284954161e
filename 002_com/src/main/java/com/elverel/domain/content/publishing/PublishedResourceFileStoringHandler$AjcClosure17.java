/*
 * Wraps a call to enforceVersionLimit_aroundBody16 as an AspectJ around closure: run passes the
 * stored handler, resource and join point to the body and returns null because that body is void.
 */
package com.elverel.domain.content.publishing;

import com.elverel.domain.publishing.IPublishedResource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedResourceFileStoringHandler$AjcClosure17 extends AroundClosure {
    public PublishedResourceFileStoringHandler$AjcClosure17(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        Object obj0 = state[0];
        Object obj1 = state[1];
        Object obj2 = state[2];
        PublishedResourceFileStoringHandler.enforceVersionLimit_aroundBody16((PublishedResourceFileStoringHandler) obj0,
                (IPublishedResource) obj1,
                (JoinPoint) obj2);
        return null;
    }
}
