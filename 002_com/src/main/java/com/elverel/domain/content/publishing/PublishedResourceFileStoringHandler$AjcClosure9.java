/*
 * Wraps a call to getResourceVersionTransactional_aroundBody8 as an AspectJ around closure that
 * forwards six stored values, with two handler references first, to that static body.
 */
package com.elverel.domain.content.publishing;

import com.elverel.domain.publishing.IPublishedResource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedResourceFileStoringHandler$AjcClosure9 extends AroundClosure {
    public PublishedResourceFileStoringHandler$AjcClosure9(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        Object obj0 = state[0];
        Object obj1 = state[1];
        Object obj2 = state[2];
        Object obj3 = state[3];
        Object obj4 = state[4];
        // The join point sits last at index 5; run ignores its own arguments, so every value comes
        // from the state fixed at construction.
        Object obj5 = state[5];
        return PublishedResourceFileStoringHandler.getResourceVersionTransactional_aroundBody8((PublishedResourceFileStoringHandler) obj0,
                (PublishedResourceFileStoringHandler) obj1,
                (IPublishedResource) obj2,
                Conversions.intValue(obj3),
                (Integer) obj4,
                (JoinPoint) obj5);
    }
}
