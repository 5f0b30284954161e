/*
 * Runs the findByViewIds body for around advice, using the DAO, List and JoinPoint held in closure
 * state.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure65 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure65 (Object[] args) {
        super(args);
    }

    /**
     * The index order 0, 1, 2 matches the body's parameter order exactly.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByViewIds_aroundBody64((ProjectDaoJpa)state[0], (List) state[1], (JoinPoint) state[2]);
    }
}
