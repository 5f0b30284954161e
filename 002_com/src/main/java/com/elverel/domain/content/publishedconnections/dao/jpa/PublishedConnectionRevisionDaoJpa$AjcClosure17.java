/*
 * Replays a captured findActiveRevisionForPublishedConnection call; the state array holds the DAO,
 * two ints and the JoinPoint, and both ints are unboxed with Conversions.intValue.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionRevisionDaoJpa$AjcClosure17 extends AroundClosure {
    public PublishedConnectionRevisionDaoJpa$AjcClosure17(Object[] state) {
        super(state);
    }

    /**
     * The DAO is read from adviceState[0], and only slots 1 to 3 of this.state are used.
     */
    public Object run(Object[] adviceState) {
        return PublishedConnectionRevisionDaoJpa.findActiveRevisionForPublishedConnection_aroundBody16((PublishedConnectionRevisionDaoJpa) adviceState[0],
                Conversions.intValue(this.state[1]), Conversions.intValue(this.state[2]), (JoinPoint) this.state[3]);
    }
}
