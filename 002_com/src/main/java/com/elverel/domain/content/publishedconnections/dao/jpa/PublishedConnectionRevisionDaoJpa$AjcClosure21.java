/*
 * Replays a captured deleteById call whose state holds the DAO, an int and the JoinPoint.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionRevisionDaoJpa$AjcClosure21 extends AroundClosure {
    public PublishedConnectionRevisionDaoJpa$AjcClosure21(Object[] state) {
        super(state);
    }

    /**
     * The body returns a primitive boolean, so Conversions.booleanObject boxes it to fit the
     * Object return of run; the DAO is read from adviceState[0].
     */
    public Object run(Object[] adviceState) {
        return Conversions.booleanObject(PublishedConnectionRevisionDaoJpa.deleteById_aroundBody20((PublishedConnectionRevisionDaoJpa) adviceState[0],
                Conversions.intValue(this.state[1]), (JoinPoint) this.state[2]));
    }
}
