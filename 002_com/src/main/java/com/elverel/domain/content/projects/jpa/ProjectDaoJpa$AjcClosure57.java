/*
 * Runs the findByWorkbookIds body for around advice, reading the DAO, List and JoinPoint from
 * closure state.
 */
package com.elverel.domain.content.projects.jpa;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProjectDaoJpa$AjcClosure57 extends AroundClosure {

    public ProjectDaoJpa$AjcClosure57 (Object[] args) {
        super(args);
    }

    /**
     * The three slots map directly onto the body's parameters, using casts only.
     */
    public Object run(Object[] args) {
        Object[] state = super.state;
        return ProjectDaoJpa.findByWorkbookIds_aroundBody56((ProjectDaoJpa)state[0], (List) state[1], (JoinPoint) state[2]);
    }
}
