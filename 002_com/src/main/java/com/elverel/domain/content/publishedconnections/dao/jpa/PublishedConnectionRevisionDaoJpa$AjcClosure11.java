/*
 * Replays a captured listInflightRevisionsByPublishedConnectionLuidForUser call; the state slots
 * are the DAO, an int, a UUID, a second int and the JoinPoint, with both ints unboxed through
 * Conversions.intValue.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionRevisionDaoJpa$AjcClosure11 extends AroundClosure {
    public PublishedConnectionRevisionDaoJpa$AjcClosure11(Object[] state) {
        super(state);
    }

    /**
     * The DAO is taken from this.state[0], and adviceState is ignored entirely.
     */
    public Object run(Object[] adviceState) {
        return PublishedConnectionRevisionDaoJpa.listInflightRevisionsByPublishedConnectionLuidForUser_aroundBody10((PublishedConnectionRevisionDaoJpa) this.state[0],
                Conversions.intValue(this.state[1]), (UUID) this.state[2], Conversions.intValue(this.state[3]), (JoinPoint) this.state[4]);
    }
}
