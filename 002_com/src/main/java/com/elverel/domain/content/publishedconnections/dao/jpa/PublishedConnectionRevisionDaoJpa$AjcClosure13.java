/*
 * Replays a captured listInflightRevisionsByPublishedConnectionLuid call; the state slots hold the
 * DAO, an int, a UUID and the JoinPoint, and run passes them to the matching body.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.UUID;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishedConnectionRevisionDaoJpa$AjcClosure13 extends AroundClosure {
    public PublishedConnectionRevisionDaoJpa$AjcClosure13(Object[] state) {
        super(state);
    }

    /**
     * The DAO comes from adviceState[0], so whatever object the caller of run supplies there is
     * the one queried; this.state[0] is never read.
     */
    public Object run(Object[] adviceState) {
        return PublishedConnectionRevisionDaoJpa.listInflightRevisionsByPublishedConnectionLuid_aroundBody12((PublishedConnectionRevisionDaoJpa) adviceState[0],
                Conversions.intValue(this.state[1]), (UUID) this.state[2], (JoinPoint) this.state[3]);
    }
}
