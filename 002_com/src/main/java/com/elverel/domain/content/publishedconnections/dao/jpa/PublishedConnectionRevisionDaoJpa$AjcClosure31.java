/*
 * Replays a captured updateEncryptedAttribute call; the state holds the DAO, two
 * EncryptedAttribute values, an Integer and the JoinPoint, in that order.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import com.elverel.domain.user.auth.EncryptedAttribute;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionRevisionDaoJpa$AjcClosure31 extends AroundClosure {
    public PublishedConnectionRevisionDaoJpa$AjcClosure31(Object[] state) {
        super(state);
    }

    /**
     * The boolean result is boxed by Conversions.booleanObject because run returns Object; the DAO
     * is read from this.state[0], and the Integer is passed boxed, so a null survives the cast.
     */
    public Object run(Object[] adviceState) {
        return Conversions.booleanObject(PublishedConnectionRevisionDaoJpa.updateEncryptedAttribute_aroundBody30((PublishedConnectionRevisionDaoJpa) this.state[0],
                (EncryptedAttribute) this.state[1], (EncryptedAttribute) this.state[2], (Integer) this.state[3], (JoinPoint) this.state[4]));
    }
}
