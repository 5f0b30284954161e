/*
 * Replays a captured findById call; the state array holds the DAO, two ints and the JoinPoint, and
 * both ints are unboxed with Conversions.intValue.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionRevisionDaoJpa$AjcClosure5 extends AroundClosure {
    public PublishedConnectionRevisionDaoJpa$AjcClosure5(Object[] state) {
        super(state);
    }

    /**
     * The DAO is read from adviceState[0], so slot 0 of this.state is not used here.
     */
    public Object run(Object[] adviceState) {
        return PublishedConnectionRevisionDaoJpa.findById_aroundBody4((PublishedConnectionRevisionDaoJpa) adviceState[0],
                Conversions.intValue(this.state[1]), Conversions.intValue(this.state[2]), (JoinPoint) this.state[3]);
    }
}
