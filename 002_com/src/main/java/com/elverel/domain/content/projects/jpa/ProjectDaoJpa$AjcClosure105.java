/*
 * Runs the fetchStructureInfo body for an around advice, using only values held in this closure's
 * state.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure105 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure105 (Object[] args) {
        super(args);
    }

    /**
     * Slot order is DAO, Set, JoinPoint; a value of another type at any of these indices fails its
     * cast with ClassCastException.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.fetchStructureInfo_aroundBody104((ProjectDaoJpa)state[0], (Set) state[1], (JoinPoint) state[2]);
    }
}
