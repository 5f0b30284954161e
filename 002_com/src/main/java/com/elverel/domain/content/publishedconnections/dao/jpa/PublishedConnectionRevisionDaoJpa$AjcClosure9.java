/*
 * Replays a captured listInflightRevisionsByPublishedConnectionLuidForUser call; the state slots
 * are the DAO, an int, a UUID, a second int and the JoinPoint, with both ints unboxed via
 * Conversions.intValue.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionRevisionDaoJpa$AjcClosure9 extends AroundClosure {
    public PublishedConnectionRevisionDaoJpa$AjcClosure9(Object[] state) {
        super(state);
    }

    /**
     * The DAO comes from adviceState[0], and this.state[0] is never read.
     */
    public Object run(Object[] adviceState) {
        return PublishedConnectionRevisionDaoJpa.listInflightRevisionsByPublishedConnectionLuidForUser_aroundBody8((PublishedConnectionRevisionDaoJpa) adviceState[0],
                Conversions.intValue(this.state[1]), (UUID) this.state[2], Conversions.intValue(this.state[3]), (JoinPoint) this.state[4]);
    }
}
