/*
 * Replays a captured listInflightRevisionsByPublishedConnectionLuid call; the state slots hold the
 * DAO, an int, a UUID and the JoinPoint, and run passes them to the matching body.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionRevisionDaoJpa$AjcClosure15 extends AroundClosure {
    public PublishedConnectionRevisionDaoJpa$AjcClosure15(Object[] state) {
        super(state);
    }

    /**
     * Unlike the closure for the same query that reads adviceState, this one takes the DAO from
     * this.state[0] and ignores adviceState.
     */
    public Object run(Object[] adviceState) {
        return PublishedConnectionRevisionDaoJpa.listInflightRevisionsByPublishedConnectionLuid_aroundBody14((PublishedConnectionRevisionDaoJpa) this.state[0],
                Conversions.intValue(this.state[1]), (UUID) this.state[2], (JoinPoint) this.state[3]);
    }
}
