/*
 * Replays a captured findByLuid call; the state array holds the DAO, an int, a String and the
 * JoinPoint in that order, and run feeds them into the findByLuid body.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionRevisionDaoJpa$AjcClosure3 extends AroundClosure {
    public PublishedConnectionRevisionDaoJpa$AjcClosure3(Object[] state) {
        super(state);
    }

    /**
     * Unlike the other findByLuid closure, this one takes the DAO from this.state[0] and ignores
     * adviceState.
     */
    public Object run(Object[] adviceState) {
        return PublishedConnectionRevisionDaoJpa.findByLuid_aroundBody2((PublishedConnectionRevisionDaoJpa) this.state[0],
                Conversions.intValue(this.state[1]), (String) this.state[2], (JoinPoint) this.state[3]);
    }
}
