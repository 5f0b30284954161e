/*
 * Wraps a call to getResourceVersionTransactional_aroundBody6 as an AspectJ around closure: run
 * takes the handler, resource, version number, site id and join point from the stored state and
 * returns the body's result.
 */
package com.elverel.domain.content.publishing;

import com.elverel.domain.publishing.IPublishedResource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedResourceFileStoringHandler$AjcClosure7 extends AroundClosure {
    public PublishedResourceFileStoringHandler$AjcClosure7(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        Object obj0 = state[0];
        Object obj1 = state[1];
        Object obj2 = state[2];
        // Only the version number is unboxed; the site id stays an Integer, matching the body's
        // parameter.
        Object obj3 = state[3];
        Object obj4 = state[4];
        return PublishedResourceFileStoringHandler.getResourceVersionTransactional_aroundBody6((PublishedResourceFileStoringHandler) obj0,
                (IPublishedResource) obj1,
                Conversions.intValue(obj2),
                (Integer) obj3,
                (JoinPoint) obj4);
    }
}
