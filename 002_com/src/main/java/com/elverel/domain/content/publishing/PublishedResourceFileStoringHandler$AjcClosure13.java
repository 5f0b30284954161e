/*
 * Wraps a call to removeResourceRevisionFileReference_aroundBody12 as an AspectJ around closure:
 * run reads the handler, user, resource, version number and join point from the stored state and
 * forwards them.
 */
package com.elverel.domain.content.publishing;

import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.IUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedResourceFileStoringHandler$AjcClosure13 extends AroundClosure {
    public PublishedResourceFileStoringHandler$AjcClosure13(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        Object obj0 = state[0];
        Object obj1 = state[1];
        Object obj2 = state[2];
        // The version number is kept boxed in the state; Conversions.intValue unboxes it for the
        // body's int parameter.
        Object obj3 = state[3];
        Object obj4 = state[4];
        return PublishedResourceFileStoringHandler.removeResourceRevisionFileReference_aroundBody12((PublishedResourceFileStoringHandler) obj0,
                (IUser) obj1,
                (IPublishedResource) obj2,
                Conversions.intValue(obj3),
                (JoinPoint) obj4);
    }
}
