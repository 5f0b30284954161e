/*
 * Replays a captured getStorageUsed call; the state holds the DAO, a raw Set and the JoinPoint.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionDaoJpa$AjcClosure33 extends AroundClosure {
    public PublishedConnectionRevisionDaoJpa$AjcClosure33(Object[] state) {
        super(state);
    }

    /**
     * The Set is cast without an element type, and the DAO comes from adviceState[0] rather than
     * this.state.
     */
    public Object run(Object[] adviceState) {
        return PublishedConnectionRevisionDaoJpa.getStorageUsed_aroundBody32((PublishedConnectionRevisionDaoJpa) adviceState[0],
                (Set) this.state[1], (JoinPoint) this.state[2]);
    }
}
