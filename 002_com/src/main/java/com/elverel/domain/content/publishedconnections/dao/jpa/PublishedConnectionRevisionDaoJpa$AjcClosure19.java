/*
 * Replays a captured findActiveRevisionForPublishedConnection call; the state array holds the DAO,
 * two ints and the JoinPoint, and both ints are unboxed with Conversions.intValue.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionRevisionDaoJpa$AjcClosure19 extends AroundClosure {
    public PublishedConnectionRevisionDaoJpa$AjcClosure19(Object[] state) {
        super(state);
    }

    /**
     * The DAO is taken from this.state[0], and adviceState is ignored.
     */
    public Object run(Object[] adviceState) {
        return PublishedConnectionRevisionDaoJpa.findActiveRevisionForPublishedConnection_aroundBody18((PublishedConnectionRevisionDaoJpa) this.state[0],
                Conversions.intValue(this.state[1]), Conversions.intValue(this.state[2]), (JoinPoint) this.state[3]);
    }
}
