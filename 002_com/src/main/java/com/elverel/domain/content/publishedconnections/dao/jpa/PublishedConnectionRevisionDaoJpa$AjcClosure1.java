/*
 * Replays a captured findByLuid call; the state array holds the DAO, an int, a String and the
 * JoinPoint in that order, and run feeds them into the findByLuid body.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionRevisionDaoJpa$AjcClosure1 extends AroundClosure {
    public PublishedConnectionRevisionDaoJpa$AjcClosure1(Object[] state) {
        super(state);
    }

    /**
     * The DAO is taken from adviceState[0], while the remaining arguments come from this.state;
     * slot 0 of this.state is not read.
     */
    public Object run(Object[] adviceState) {
        return PublishedConnectionRevisionDaoJpa.findByLuid_aroundBody0((PublishedConnectionRevisionDaoJpa) adviceState[0],
                Conversions.intValue(this.state[1]), (String) this.state[2], (JoinPoint) this.state[3]);
    }
}
