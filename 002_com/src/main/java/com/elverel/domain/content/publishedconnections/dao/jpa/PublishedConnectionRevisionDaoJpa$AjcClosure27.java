/*
 * Replays a captured findNonMatchingRowsOfAssetKeyID call; the state holds the DAO, two Integer
 * values and the JoinPoint.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionRevisionDaoJpa$AjcClosure27 extends AroundClosure {
    public PublishedConnectionRevisionDaoJpa$AjcClosure27(Object[] state) {
        super(state);
    }

    /**
     * Both arguments are cast to Integer rather than unboxed, so a null in either slot reaches the
     * body unchanged; the DAO comes from this.state[0].
     */
    public Object run(Object[] adviceState) {
        return PublishedConnectionRevisionDaoJpa.findNonMatchingRowsOfAssetKeyID_aroundBody26((PublishedConnectionRevisionDaoJpa) this.state[0],
                (Integer) this.state[1], (Integer) this.state[2], (JoinPoint) this.state[3]);
    }
}
