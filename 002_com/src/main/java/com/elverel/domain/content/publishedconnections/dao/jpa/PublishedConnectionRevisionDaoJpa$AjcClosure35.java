/*
 * Replays a captured getStorageUsed call; the state holds the DAO, a raw Set and the JoinPoint.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionDaoJpa$AjcClosure35 extends AroundClosure {
    public PublishedConnectionRevisionDaoJpa$AjcClosure35(Object[] state) {
        super(state);
    }

    /**
     * The Set is cast without an element type, and the DAO comes from this.state[0]; adviceState
     * is ignored.
     */
    public Object run(Object[] adviceState) {
        return PublishedConnectionRevisionDaoJpa.getStorageUsed_aroundBody34((PublishedConnectionRevisionDaoJpa) this.state[0],
                (Set) this.state[1], (JoinPoint) this.state[2]);
    }
}
