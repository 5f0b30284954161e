/*
 * Invokes the findByIdsAndLoadAssociations body when around advice proceeds, pulling the receiver,
 * ids and JoinPoint from stored state.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure109 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure109 (Object[] args) {
        super(args);
    }

    /**
     * Indices 0 through 2 of state must hold the DAO, a Collection and the JoinPoint, in that
     * order.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByIdsAndLoadAssociations_aroundBody108((ProjectDaoJpa)state[0], (Collection) state[1], (JoinPoint) state[2]);
    }
}
